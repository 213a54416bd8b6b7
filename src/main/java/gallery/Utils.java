/*
 * Shared helpers: an MD5 hex digest that names cached image files, a loader that fills
 * GalleryItems with asset URLs and ad entries, and a counter that decides when an ad is due.
 */
package gallery;

import android.content.Context;

import com.aj.developer.rakshabandhan.gif.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static int adCounter;
    public static int adInterval = 5;

    /**
     * Returns lowercase 32-character hex of the MD5 of s's default-charset bytes, or s unchanged
     * if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            String temp;
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking keeps negative bytes positive, e.g. -1 becomes "ff"; the loop pads
                // 0x0a's "a" to "0a".
                temp = Integer.toHexString(0xFF & aMessageDigest);
                while (temp.length() < 2)
                    temp = "0" + temp;
                hexString.append(temp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Appends to GalleryItems.items without clearing it, so a second call adds another full set.
     */
    public static void loadItems(Context context) {
        String album = context.getString(R.string.album);
        String extension = context.getString(R.string.ct);
        int countTotal = context.getResources().getInteger(R.integer.count);
        String[] urls = new String[countTotal];
        for (int count = 0; count < urls.length; count++) {
            // With count 3 this yields album_0, album_1 and album_2 inside the album asset folder.
            urls[count] = "file:///android_asset/" + album + "/album_" + count + "." + extension;
        }
        GalleryItem item;
        int counter = 0;
        for (String url : urls) {
            item = new GalleryItem(0);
            item.thumbnailUrl = url;
            item.cacheKey = url;
            item.imageUrl = url;
            // Insert an ad entry so that every adInterval-th position is an ad
            if (((counter + 1) % adInterval) == 0) {
                // After an ad the counter restarts at 0 and is incremented to 1, so with
                // adInterval 5 ads land at 4, 9, 14: four images, an ad, four images.
                counter = 0;
                GalleryItem adItem = new GalleryItem(1);
                GalleryItems.items.add(adItem);
            }
            GalleryItems.items.add(item);
            counter++;
        }
    }

    public static boolean shouldShowAd(Context context) {
        int cutoff = Integer.parseInt(context.getString(R.string.click_cutoff));
        adCounter++;
        // True on every cutoff-th call, e.g. calls 3, 6 and 9 for cutoff 3; the static count is
        // shared by all callers.
        return adCounter % cutoff == 0;
    }
}

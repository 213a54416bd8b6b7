/*
 * Supplies pages for a ViewPager, one per entry in the shared GalleryItems list. Each page is a
 * single ImageView that Glide fills from the entry's imageUrl. Each time a page is instantiated,
 * two PagerImageSaveTask instances also start; they download the image and thumbnail URLs and copy
 * them into the cache's images folder under the MD5 of each URL. That is the same naming
 * GalleryAdapter looks up, so viewing a page can fill the grid's cache. The ImageView itself is
 * the page key, which is why isViewFromObject compares by identity and destroyItem removes it
 * directly.
 */
package gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.aj.developer.rakshabandhan.gif.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Ad entries count as pages too.
        return GalleryItems.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        // Only the text "true", in any letter case, stretches the image to fill the page; other
        // values keep the default scale type.
        if (Boolean.parseBoolean(context.getString(R.string.fit))) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        container.addView(imageView, 0);
        // Unlike the grid, pages never read the disk copy and always load imageUrl through Glide.
        Glide.with(context).load(GalleryItems.items.get(position).imageUrl)
                .thumbnail(Glide.with(context).load(R.drawable.placeholder))
                .into(imageView);
        // Runs on every instantiation, including revisits after destroyItem, so a page's files can
        // be downloaded and copied again.
        new PagerImageSaveTask(context).execute(new String[]{GalleryItems.items.get(position).imageUrl});
        new PagerImageSaveTask(context).execute(new String[]{GalleryItems.items.get(position).thumbnailUrl});
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    /**
     * Same download-then-copy steps as GridImageSaveTask, writing to the same folder under the
     * same names.
     */
    class PagerImageSaveTask extends AsyncTask {
        private final Context context;
        private String url;

        public PagerImageSaveTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object file) {
            saveToCache((File) file);
        }

        protected File downloadImage(String... params) {
            String imageUrl = params[0];
            url = imageUrl;
            try {
                return Glide
                        .with(context)
                        .downloadOnly()
                        .load(imageUrl)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception e) {
                Log.w("SHARE", "Sharing " + imageUrl + " failed", e);
                return null;
            }
        }

        protected void saveToCache(File targetFile) {
            if (targetFile == null) {
                return;
            }
            byte[] buf = new byte[500 * 1024];
            try (InputStream inputStream = new FileInputStream(targetFile)) {
                File imageDirectory = new File(context.getCacheDir(), "images");
                if (!imageDirectory.exists())
                    imageDirectory.mkdirs();
                // MD5 of the downloaded URL, matching the name GalleryAdapter derives from
                // cacheKey.
                File target = new File(imageDirectory, Utils.md5(url) + "." + context.getString(R.string.ct));
                try (FileOutputStream outputStream = new FileOutputStream(target)) {
                    int count;
                    while ((count = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, count);
                    }
                } catch (Exception e) {
                    // A partial file would be loaded as the cached image on later binds.
                    target.delete();
                    throw e;
                }
                target.setReadable(true, false);
            } catch (Exception e) {
                Log.w("SHARE", "Saving " + url + " failed", e);
            }
        }
    }
}

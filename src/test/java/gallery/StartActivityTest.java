/*
 * Launches a fresh StartActivity for each test after Host.reset and checks the album grid. The
 * tests cover the item list with ad rows, span sizes, square image cells and stub banners. They
 * also check that grid images are cached under their MD5 names and read back from the cache, that
 * taps open ClickActivity at the tapped position while counting toward ads, and the menu's privacy
 * and share intents.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aj.developer.rakshabandhan.gif.R;
import com.facebook.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private StartActivity activity;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        // Reset comes before the build so the activity fills the cleared item list itself.
        Host.reset();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        grid = activity.findViewById(R.id.rv_grid);
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Uses the same naming as ClickActivityTest: the item's imageUrl MD5 plus ".png" under the
     * cache's images folder.
     */
    private File cached(int position) {
        return new File(activity.getCacheDir(), "images/" + Utils.md5(GalleryItems.items.get(position).imageUrl) + ".png");
    }

    /**
     * findViewHolderForAdapterPosition gives null for positions not laid out, so only on-screen
     * positions may be passed here.
     */
    private View cell(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launchShowsTheAlbumGridWithAdRowsAndBanners() throws Exception {
        assertEquals("Gallery", ((Toolbar) activity.findViewById(R.id.detail_toolbar)).getTitle());
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // 14 items are twelve images and two ad rows.
        assertEquals(14, adapter.getItemCount());
        int images = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // An ad row follows every four images: images at 0–3, ad at 4, images at 5–8, ad at 9,
            // images at 10–13.
            boolean ad = i == 4 || i == 9;
            GalleryItem item = GalleryItems.items.get(i);
            assertEquals(ad ? 1 : 0, item.viewType);
            assertEquals(ad ? adapter.adViewType : adapter.itemViewType, adapter.getItemViewType(i));
            assertEquals(ad ? 2 : 1, spans.getSpanSize(i));
            if (!ad) {
                // The counter advances only on images, so item 5 is album_4 and item 10 is
                // album_8.
                assertEquals("file:///android_asset/album/album_" + images++ + ".png", item.imageUrl);
            }
        }
        View image = cell(0);
        assertTrue(image instanceof MyImageView);
        assertTrue(image.getWidth() > 0);
        assertEquals(image.getWidth(), image.getHeight());
        // Cell 4 is the first ad row, and its container holds the stub AdView.
        assertTrue(((ViewGroup) cell(4).findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) activity.findViewById(R.id.fbbc)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void gridImagesAreCachedAndLoadedFromTheCacheNextTime() throws Exception {
        // Waits for cells on both sides of the first ad row, so every cell written here,
        // ad-adjacent ones too, goes through the cache.
        Host.waitFor(() -> cached(0).exists() && cached(1).exists() && cached(5).exists());
        // Put the orange album_1 under album_0's cache name: a new bind of cell 0 must show it.
        try (InputStream orange = activity.getAssets().open("album/album_1.png")) {
            Files.copy(orange, cached(0).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        grid.getAdapter().notifyItemChanged(0);
        // Polls because the load is asynchronous. An orange pixel at (0,0) proves the cached file
        // was decoded, not the album_0 asset.
        Host.waitFor(() -> {
            ImageView image = (ImageView) cell(0);
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(255, 165, 0);
        });
    }

    @Test
    public void tappingAnImageOpensItsDetailPageEvenOnTheCutoffTap() {
        // Position 5 is the third tap, the one on which shouldShowAd is true; with the stub
        // interstitial never loaded, the detail page must still open.
        for (int position : new int[]{0, 3, 5}) {
            cell(position).performClick();
            // Taking the intent from the queue means each loop iteration sees only its own tap's
            // intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ClickActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("currentPosition", -1));
        }
        // Each tap calls shouldShowAd once, and the counter is not reset on the third call.
        assertEquals(3, Utils.adCounter);
    }

    @Test
    public void menuOpensThePrivacyPageAndSharesTheAppLink() {
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://example.com/privacy", about.getDataString());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the prefix is checked; the package id after it is not.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }
}

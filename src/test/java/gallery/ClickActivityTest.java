/*
 * Drives ClickActivity under Robolectric with native graphics. Each test opens the activity at a
 * pager position through the "currentPosition" extra, then taps a button. It then pumps the main
 * looper through Host until the app's background work shows up, and checks the chooser intent that
 * was started, the latest toast or the WallpaperManager shadow's bitmaps. The expected file is the
 * item's imageUrl MD5 plus ".png" under the cache's images folder, and it is reached through the
 * gallery.fileprovider content URI.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.aj.developer.rakshabandhan.gif.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClickActivityTest {
    private ClickActivity activity;
    private ViewPager pager;

    /**
     * Both annotations are needed. Before, it clears what a test in another class left behind;
     * after, it drains this test's queued tasks before Glide and the static state are reset.
     */
    @Before
    @After
    public void reset() throws Exception {
        Host.reset();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the pager is looked
     * up only after the layout exists.
     */
    private void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClickActivity.class)
                .putExtra("currentPosition", position);
        activity = Robolectric.buildActivity(ClickActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.view_pager);
    }

    /**
     * This relies on GalleryItems.items having been filled by the opened activity; reset cleared
     * it, so calling this before open fails.
     */
    private String name(int position) {
        return Utils.md5(GalleryItems.items.get(position).imageUrl) + ".png";
    }

    private File cached(int position) {
        return new File(activity.getCacheDir(), "images/" + name(position));
    }

    /** Waits for the chooser that the tapped button starts and returns the intent it wraps. */
    private Intent chosen(String title) throws Exception {
        // Polls because the chooser may be started from work that finishes later.
        // getNextStartedActivity then removes it from the queue, so each started intent is checked
        // once.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Checks that Share sends the file the app wrote to its cache, not a remote URL.
     */
    private void assertSharesImage(int position) throws Exception {
        Intent send = chosen("Share");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://gallery.fileprovider/images/" + name(position)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(cached(position).exists());
    }

    /**
     * Drags from 90% to 10% of the width in eight 10% moves, 10 ms apart, lifting at 90 ms. On a
     * 480 px pager, x goes from 432 to 48, a leftward fling to the next page.
     */
    private void swipeLeft() {
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            x -= pager.getWidth() * 0.1f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pagerShowsTheTappedImageSwipesAndActsOnTheImageShown() throws Exception {
        open(2);
        assertEquals(2, pager.getCurrentItem());
        // Lets the opening page finish its load before the swipe changes pages.
        Host.waitFor(() -> cached(2).exists());
        swipeLeft();
        // After the swipe the Share tap must act on page 3, the page now shown, not the tapped
        // page 2.
        assertEquals(3, pager.getCurrentItem());
        activity.findViewById(R.id.share).performClick();
        assertSharesImage(3);
        // The Up item finishes the activity rather than starting StartActivity again.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheImageFileOnACacheHitAndAfterADownload() throws Exception {
        open(0);
        Host.waitFor(() -> cached(0).exists());
        activity.findViewById(R.id.share).performClick();
        assertSharesImage(0);
        // Page 2 is not made until it is shown, so its file is not cached yet when Share is tapped.
        pager.setCurrentItem(2, false);
        // A miss here means the second tap takes the download path, not the cache hit of page 0.
        assertFalse(cached(2).exists());
        activity.findViewById(R.id.share).performClick();
        assertSharesImage(2);
    }

    @Test
    public void setAsOpensTheChooserOnACacheHitAndMissAndTellsOfAnAdPage() throws Exception {
        open(0);
        Host.waitFor(() -> cached(0).exists());
        activity.findViewById(R.id.makeProfile).performClick();
        Intent attach = chosen("Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://gallery.fileprovider/images/" + name(0)), attach.getData());

        pager.setCurrentItem(2, false);
        assertFalse(cached(2).exists());
        activity.findViewById(R.id.makeProfile).performClick();
        assertEquals(Uri.parse("content://gallery.fileprovider/images/" + name(2)), chosen("Set as").getData());

        // Position 4 is an ad row in the item list, so the page has no image to hand over.
        pager.setCurrentItem(4, false);
        activity.findViewById(R.id.makeProfile).performClick();
        Host.waitFor(() -> "Error in performing this action".equals(ShadowToast.getTextOfLatestToast()));
        // Null means nothing was started after the two choosers already taken from the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockScreenAndWallpaperAreSetToTheScaledImage() throws Exception {
        // Item 1 is album_1, the orange image, which the pixel check below relies on.
        open(1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // The screen size is the size the app is expected to scale the chosen image to.
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);

        activity.findViewById(R.id.makeLS).performClick();
        Host.waitFor(() -> "Lockscreen has been set.".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap lock = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK);
        assertEquals(display.widthPixels, lock.getWidth());
        assertEquals(display.heightPixels, lock.getHeight());
        assertEquals(Color.rgb(255, 165, 0), lock.getPixel(0, 0));
        // Setting the lock screen must leave the home wallpaper unset.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.makeWP).performClick();
        Host.waitFor(() -> "Wallpaper has been set.".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap home = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(home);
        assertEquals(display.widthPixels, home.getWidth());
        assertEquals(display.heightPixels, home.getHeight());
    }
}

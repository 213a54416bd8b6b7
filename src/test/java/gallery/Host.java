/*
 * Shared by the test classes. waitFor pumps the paused main looper until a condition holds. reset
 * drains the app's serial AsyncTask queue and then clears the static state, so one test's work
 * cannot leak into the next.
 */
package gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background threads work; resets the app's static state. */
final class Host {
    /**
     * Checks the condition before each round, so it returns at once if it already holds. The limit
     * is 200 rounds of idle plus a 50 ms sleep, about 10 s, after which the final assert fails the
     * test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The item list, the ad counter, Glide and FileProvider's roots outlive a test. The app's
     * tasks run one after another: let those still queued finish before Glide goes away.
     */
    static void reset() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after
        // every task queued before it.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitFor(() -> drained.getCount() == 0);
        GalleryItems.items.clear();
        Utils.adCounter = 0;
        Glide.tearDown();
        // sCache keeps path roots per authority. Cleared, it is rebuilt from the next test's
        // context and cache directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}

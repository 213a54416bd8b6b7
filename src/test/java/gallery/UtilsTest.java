/*
 * Checks Utils' ad cadence and md5 helper, which need no activity, only the application context.
 */
package gallery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void shouldShowAdIsTrueOnEveryCutoffthCall() {
        // adCounter is static, so it is zeroed here and again at the end to keep other tests in
        // the same JVM unaffected.
        Utils.adCounter = 0;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            shown.append(Utils.shouldShowAd(RuntimeEnvironment.getApplication()) ? 'y' : 'n');
        }
        // Calls 1 to 6 give false, false, true, false, false, true: true on the third and sixth
        // calls.
        assertEquals("nnynny", shown.toString());
        Utils.adCounter = 0;
    }

    @Test
    public void md5IsThirtyTwoHexCharactersWithLeadingZeros() {
        // This digest begins with a zero digit, which must be kept as a leading 0 for the result
        // to have 32 characters.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }
}

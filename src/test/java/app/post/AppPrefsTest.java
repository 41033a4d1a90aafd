/*
 * Checks that the registered flag reads false in fresh storage and again after a save followed by
 * a clear, and that clearing also removes the stored id.
 */
package app.post;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The premium flag, stored encoded under "DeviceId". */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void absentOrClearedFlagIsFalse() {
        assertFalse(AppPrefs.isDeviceRegistered(context));

        // Saving true first makes the later false come from the clear, not from empty storage.
        AppPrefs.saveDeviceId(context, true);
        AppPrefs.clearDeviceId(context);
        assertFalse(AppPrefs.isDeviceRegistered(context));
        assertFalse(AppPrefs.hasDeviceId(context));
    }
}

package launch;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Starts the app as Android would, under Robolectric. Run by name (README), not by the test run.
 */
public class AppLauncher {
    @Test
    public void start() {
        fail("SplashActivity does not compile yet, so the app cannot be started");
    }
}

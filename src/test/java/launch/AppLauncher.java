/*
 * Prints and captures the screen the app reaches from a cold start. It uses AppTest.startHome for
 * the launch and AppTest.texts for the listing.
 */
package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;

import util.LayoutConfig;

/**
 * Starts the app as Android would, under Robolectric, and shows where it gets to. Run by name
 * (README), not by the test run: as an AppTest it starts the content-server stand-in and points
 * ServerConfig at it; it launches SplashActivity, lets the splash time pass, follows the Intent it
 * started, waits for the catalog, then prints the resumed activity and its texts and writes
 * target/screens/start.png.
 */
public class AppLauncher extends AppTest {
    @Test
    public void start() throws Exception {
        Activity home = AppTest.startHome();
        // startHome only returns once status has left 0, so the value printed is the catalog's
        // result.
        System.out.println("Resumed activity: " + home.getClass().getName() + " (catalog status " + LayoutConfig.status + ")");
        View root = home.getWindow().getDecorView();
        for (String text : texts(root)) {
            System.out.println("  text: " + text);
        }
        // The decor view is laid out on AppTest's w360dp-h640dp screen, and drawing it into a
        // bitmap relies on AppTest's native graphics mode.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the test's working directory, and mkdirs creates target/screens
        // when it is missing.
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

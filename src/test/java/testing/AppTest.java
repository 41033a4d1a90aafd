package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SplashActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ServerConfig;
import session.UserSession;
import util.LayoutConfig;

/** Shared set-up for tests that run the app as the launcher does (and for the launcher). */
public final class AppTest {
    private AppTest() {
    }

    /** Starts the content-server stand-in and points the app's one server setting at it. */
    public static ContentServer startServer() throws IOException {
        ContentServer server = ContentServer.start();
        ServerConfig.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Clears what lives in static fields across tests: the database, sign-in, session, catalog. */
    public static void resetData() {
        FirebaseDatabase.resetForTests();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
        UserSession.session = null;
        UserSession.config = null;
        UserSession.pendingPost = null;
        LayoutConfig.catalog = null;
        LayoutConfig.status = 0;
    }

    /** Runs what the main looper has now, and what that posts. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets main-looper time pass (delayed posts, animations). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time, for work on other threads (HTTP, background tasks) to reach the UI. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Starts the app at its launcher activity and follows the splash to the home screen, loaded. */
    public static MainActivity startHome() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> LayoutConfig.status != 0);
        idleFor(500);
        return home;
    }

    /** A photo as a camera would leave it: a JPEG with a blue background and a yellow square. */
    public static File photo(Context context, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        File file = new File(context.getExternalFilesDir(null), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}

/*
 * Lets app-level tests reach each state the same way. Before each test, static data is reset and
 * the content server started, and startHome walks from the splash to a loaded home screen. Helpers
 * then tap views, find views and texts, pick list rows, write photos and packs to disk, and write
 * or read the Firebase database. Robolectric advances the main looper only when idle or idleFor is
 * called, so each helper that acts ends by idling. waitFor is the only helper that also spends
 * real time, for other threads.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.post.PostRepository;
import app.post.UserRepository;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SplashActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerConfig;
import session.UserSession;
import util.AppUtils;
import util.LayoutConfig;

/**
 * Shared set-up for tests that run the app as the launcher does (and for the launcher). A test class
 * that extends it runs under Robolectric on a phone-sized screen that draws, each test on fresh
 * static data with the content server up, stopped after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    /** The content-server stand-in of the running test. */
    protected ContentServer server;

    @Before
    public void startServerOnFreshData() throws IOException {
        resetData();
        server = startServer();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, passed or failed, so no server outlives its test.
        server.stop();
    }

    /** Starts the content-server stand-in and points the app's one server setting at it. */
    public static ContentServer startServer() throws IOException {
        ContentServer server = ContentServer.start();
        // This is set before any activity starts, so the app's requests go to this server.
        ServerConfig.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Clears what lives in static fields across tests: the database, sign-in, session, catalog. */
    public static void resetData() {
        BillingClient.resetForTests();
        FirebaseDatabase.resetForTests();
        // FirebaseAuth.getInstance below needs a default app, so one is initialized again after
        // the database reset.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
        UserSession.session = null;
        UserSession.config = null;
        UserSession.pendingPost = null;
        LayoutConfig.catalog = null;
        // A status of 0 means no catalog yet, and startHome waits for it to change.
        LayoutConfig.status = 0;
    }

    /** Runs what the main looper has now, and what that posts. */
    public static void idle() {
        // This runs only the tasks due now, and delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets main-looper time pass (delayed posts, animations). */
    public static void idleFor(long millis) {
        // This moves the looper's clock forward, running in order the posts that fall due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time, for work on other threads (HTTP, background tasks) to reach the UI. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives a 15-second deadline and idles before each check, so results posted to the main
        // looper are handled. For example, a condition met at 50 ms is seen at the check after the
        // third 20 ms sleep, about 60 ms in. Past the deadline it throws AssertionError.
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
        // Two seconds of looper time let the splash's delayed start of the next activity run, so
        // its Intent can be read.
        idleFor(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the start without performing it, so home is built from the recorded
        // Intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // status leaves 0 once the catalog has answered.
        waitFor(() -> LayoutConfig.status != 0);
        // Another 500 ms runs what the catalog's arrival posts.
        idleFor(500);
        return home;
    }

    /** A photo as a camera would leave it: a JPEG with a blue background and a yellow square. */
    public static File photo(Context context, int width, int height) throws IOException {
        // For example, 600 x 400 gives a yellow square from (150, 100) to (450, 300), half the
        // size on each side, with the rest blue.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        // nanoTime in the name gives each call its own file in the app's external files folder.
        File file = new File(context.getExternalFilesDir(null), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A pack as an earlier download left it: its folder (kind "/s/" stickers, "/f/" frames) of two images. */
    public static File downloaded(String kind, String name) throws IOException {
        // getStorageDir decides where the pack lives, and the two 60 x 80 PNGs are fully
        // transparent, since a new ARGB_8888 bitmap is.
        File folder = AppUtils.getStorageDir(RuntimeEnvironment.getApplication(), kind, name);
        for (String file : new String[]{"1.png", "2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, file))) {
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder;
    }

    /** Taps the view id of the activity and runs what that posts. */
    public static void click(Activity activity, int id) {
        // This throws NullPointerException when the id is not among the activity's views.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The first shown view of the type at or below root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth first, a view before its children, in index order. isShown is false
        // inside a hidden parent, so matches there are passed over.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        addTexts(view, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden texts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so they can never be matched by row.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list row that shows the text. */
    public static View row(RecyclerView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text the list shows, to make clear which rows there were.
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** The row at position, laid out in the list so that its clicks reach the screen. */
    public static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout. Measuring and laying out at the list's current size
        // binds the row now, so findViewHolderForAdapterPosition finds it instead of returning
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Another user, as stored by that user's own sign-in. */
    public static User other(String name) {
        User user = new User();
        // The userId is "id-" plus the name, so two calls with one name give the same userId.
        user.userId = "id-" + name;
        user.displayName = name;
        UserRepository.saveUser(user);
        idle();
        return user;
    }

    /** Publishes a photo post as the author's app does, and returns it; each a millisecond later than the last. */
    public static Post publish(User author, String caption, String... tags) throws IOException, InterruptedException {
        Thread.sleep(2);
        File photo = photo(RuntimeEnvironment.getApplication(), 64, 48);
        final List<Post> published = new ArrayList<>();
        // onError throws, so a failed publish fails the test where it happens.
        PostRepository.publishPost(photo, author, caption, Arrays.asList(tags), false, new PostRepository.PostPublishCallback() {
            @Override
            public void onSuccess(Post post) {
                published.add(post);
            }

            @Override
            public void onError() {
                throw new AssertionError("publish failed");
            }
        });
        // Publishing is expected to report back once the looper is idled, and if it has not, the
        // size check fails rather than waiting.
        idle();
        assertEquals(1, published.size());
        return published.get(0);
    }

    /** What the database holds at path, as the type (null when nothing). */
    public static <T> T read(String path, Class<T> type) {
        // The result goes through a list because an anonymous class cannot assign a local
        // variable.
        final List<T> read = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // If no value was delivered, read.get(0) throws IndexOutOfBoundsException, and since
        // onCancelled adds nothing, a cancelled read throws too.
        idle();
        return read.get(0);
    }
}

/*
 * Runs the collage and collection flows from the home screen over a media store. setUp seeds the
 * store with two saved works (blue-and-yellow JPEGs in the app's Pictures folder) and one all-red
 * camera shot dated later. The collage test picks one photo from each album, saves the collage,
 * and checks that the written file holds both colours before following the intent to the share
 * screen. Another test checks that the gallery closes its cursor, and the collection test opens,
 * shares and deletes a saved work. Every test relies on setUp having finished, including
 * startHome, before its first click.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import testing.AppTest;
import testing.MediaStoreProvider;

/** The collage (gallery, then the collage screen) and the collection of saved works, from their home buttons. */
public class GalleryCollageTest extends AppTest {
    /**
     * The application is used for permissions, string resources and registering files with the
     * media store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the app's folder of saved works under Pictures, named by R.string.directory, and it
     * starts with work0.jpg and work1.jpg.
     */
    private File works;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // The provider has to be registered before add is called, because add queries it right
        // after scanning.
        MediaStoreProvider.install();
        // These are granted before the app starts, so storage checks made from the home screen
        // onward pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        works = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.directory));
        works.mkdirs();
        // Two copies of the blue-and-yellow photo become the saved works, so that album's row
        // reads as the folder name followed by " (2)".
        for (int i = 0; i < 2; i++) {
            File saved = new File(works, "work" + i + ".jpg");
            Files.copy(AppTest.photo(app, 600, 400).toPath(), saved.toPath());
            MediaStoreProvider.add(app, saved);
        }
        // A camera photo, red all over, outside the app's folder, taken after the works.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File shot = new File(camera, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The provider stores lastModified / 1000 as date_modified, so a full minute ahead keeps
        // the shot clearly newer than the works, which share about the current second.
        shot.setLastModified(System.currentTimeMillis() + 60000);
        MediaStoreProvider.add(app, shot);
        // The home screen is started last, so everything it loads sees all three photos already
        // indexed.
        home = AppTest.startHome();
    }

    /**
     * Walks the gallery: the list shows albums, tapping one shows its photos in the same list,
     * position 0 selects a photo, and back returns to the albums. Create then starts
     * CollageArtActivity for a result with the chosen ids, and the test builds that activity by
     * hand from the intent.
     */
    @Test
    public void collageOfACameraPhotoAndASavedWorkIsSavedAsOneImageAndOpensTheShareScreen() throws Exception {
        click(home, R.id.rlt_main_collage_btn);
        View gallery = FragmentNavigator.findGalleryFragment(home).getView();
        RecyclerView albums = gallery.findViewById(R.id.rcv_gallery);
        // There are two albums, one for each parent folder of the three indexed files.
        assertEquals(2, albums.getAdapter().getItemCount());

        row(albums, "Camera (1)").performClick();
        // Position 0 of the Camera album is its only photo, the red shot.
        row(albums, 0).performClick();
        gallery.findViewById(R.id.imb_gallery_back).performClick();
        // This runs the back navigation's posted work, so the album rows are there again before
        // the next lookup.
        AppTest.idle();
        row(albums, works.getName() + " (2)").performClick();
        row(albums, 0).performClick();
        gallery.findViewById(R.id.btn_gallery_create).performClick();
        Intent collageIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // There is one id for each selected photo: the red shot and one saved work.
        assertEquals(2, collageIntent.getLongArrayExtra("photo_id_list").length);

        // Robolectric records the start without performing it, so the collage screen is built from
        // the captured intent.
        Activity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent).setup().get();
        collage.findViewById(R.id.btn_collage_save).performClick();

        // The folder holds the two works plus the new collage, and the collage is the only file
        // whose name does not start with "work".
        assertEquals(3, works.list().length);
        File made = works.listFiles((dir, name) -> !name.startsWith("work"))[0];
        Bitmap image = BitmapFactory.decodeFile(made.getPath());
        // Red can only come from the camera shot and blue from a work's background, so both photos
        // made it into the one image.
        assertTrue(holds(image, Color.RED) && holds(image, Color.BLUE));
        // Saving has to start SaveActivity, and the screen built from that intent must show the
        // saved image.
        Intent save = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        Activity saveScreen = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        assertNotNull(((ImageView) saveScreen.findViewById(R.id.imvSaveImage)).getDrawable());
    }

    /**
     * This is registered after setUp's store for the same authority, so QueryRecordingStore
     * answers the gallery's query.
     */
    @Test
    public void galleryClosesItsMediaQuery() {
        Robolectric.setupContentProvider(QueryRecordingStore.class, MediaStore.AUTHORITY);
        click(home, R.id.rlt_main_collage_btn);
        // If no main-thread query ran, last is null and this throws instead of failing the
        // assertion.
        assertTrue(QueryRecordingStore.last.isClosed());
    }

    /** The media store, keeping the cursor it answered last on the main thread (Picasso queries on its own threads). */
    public static class QueryRecordingStore extends MediaStoreProvider {
        /**
         * The field is static, so the test reads it without holding the provider instance, and it
         * is never reset between tests.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Filtering by thread keeps a background query from replacing the gallery's cursor
            // before the check.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                last = cursor;
            }
            return cursor;
        }
    }

    /** Whether a pixel of the image is near the colour (JPEG shifts it a little). */
    private static boolean holds(Bitmap image, int color) {
        // Samples every fourth pixel in both directions and matches when the channel differences
        // sum to under 60. For example, a JPEG red of (250, 4, 2) against (255, 0, 0) sums to 5 +
        // 4 + 2 = 11 and matches, while yellow (255, 255, 0) differs by 255 and does not.
        for (int x = 0; x < image.getWidth(); x += 4) {
            for (int y = 0; y < image.getHeight(); y += 4) {
                int pixel = image.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the collection of the two saved works and the first one full screen. It then shares
     * that work through a chooser, deletes it through the confirm dialog and goes back to a
     * shorter list.
     */
    @Test
    public void collectionListsTheSavedWorksSharesAndDeletesOne() throws Exception {
        click(home, R.id.rlt_main_collection_btn);
        RecyclerView shown = FragmentNavigator.findCollectionFragment(home).getView().findViewById(R.id.rcv_collection);
        assertEquals(2, shown.getAdapter().getItemCount());

        row(shown, 0).performClick();
        // This lets 100 ms of delayed posts run, so the fullscreen fragment exists before it is
        // looked up.
        AppTest.idleFor(100);
        View fullscreen = FragmentNavigator.findFullscreenFragment(home).getView();
        fullscreen.findViewById(R.id.imb_collection_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        fullscreen.findViewById(R.id.imb_collection_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        // Only one file is left, so the work was removed from disk, not just from the list.
        assertEquals(1, works.list().length);

        fullscreen.findViewById(R.id.imb_fullscreen_back).performClick();
        AppTest.idle();
        // After back, the list shows only the remaining work.
        assertEquals(1, shown.getAdapter().getItemCount());
        assertFalse(FragmentNavigator.findFullscreenFragment(home) != null);
    }
}

/*
 * Walks the meme flow from the home screen. First it opens the meme screen's list and downloads a
 * template by tapping it, waiting until neither its download icon nor its loading overlay shows. A
 * second tap brings up a chooser, which is answered with a generated photo added through
 * MediaStoreProvider, and the test then checks the editor intent that follows. The first test goes
 * through the troll entry's sub-list and also builds FrameEditorActivity from that intent. The
 * second test recreates the activity while the picker is open and sends the result to the new
 * instance.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import testing.AppTest;
import testing.MediaStoreProvider;

/** The meme start from the home screen: the troll path, from the content server's list to the editor on a picked photo. */
public class MemeTest extends AppTest {
    /**
     * Application context, used for the external files folder and for adding photos to the media
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any MediaStoreProvider.add call that supplies a picked
        // photo.
        MediaStoreProvider.install();
    }

    /** The home screen's meme button, then the meme screen's list. */
    private static RecyclerView openMemes(MainActivity home) throws InterruptedException {
        home.findViewById(R.id.rlt_main_meme_btn).performClick();
        // The fragment is attached after the click, so the wait polls until the navigator finds
        // it.
        AppTest.waitFor(() -> FragmentNavigator.findMakeMemeFragment(home) != null);
        return FragmentNavigator.findMakeMemeFragment(home).getView().findViewById(R.id.rcv_make_meme_btn);
    }

    /** The first tap downloads a template; it is done once it shows neither download button nor loading. */
    private static void download(RecyclerView list, int position) throws InterruptedException {
        row(list, position).findViewById(R.id.imv_item_make_meme).performClick();
        // Both views are looked up again on every poll, since the row can be rebound while the
        // download runs.
        AppTest.waitFor(() -> row(list, position).findViewById(R.id.imv_item_download).getVisibility() == View.GONE
                && row(list, position).findViewById(R.id.rlt_item_make_meme_loading).getVisibility() == View.GONE);
    }

    @Test
    public void trollTemplateFromTheServersFullListDownloadsThenPicksAPhotoAndOpensTheEditorWithIt() throws Exception {
        MainActivity home = AppTest.startHome();
        RecyclerView memes = openMemes(home);
        // The full list has six entries, and position 1 opens the troll collection of three.
        assertEquals(6, memes.getAdapter().getItemCount());
        row(memes, 1).performClick();
        AppTest.idle();
        RecyclerView trolls = FragmentNavigator.findChooseMemeFragment(home).getView().findViewById(R.id.rcv_collection);
        assertEquals(3, trolls.getAdapter().getItemCount());

        // Once the template is downloaded, a tap picks a photo.
        download(trolls, 2);
        // Downloading position 2 writes troll3.png under s/Troll in the app's external files
        // folder.
        assertTrue(new File(app.getExternalFilesDir(null), "s/Troll/troll3.png").isFile());
        row(trolls, 2).findViewById(R.id.imv_item_make_meme).performClick();
        // With the file present, the same tap starts a chooser for a result instead of another
        // download.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, AppTest.photo(app, 640, 480))));
        Intent editor = shadowOf(home).getNextStartedActivity();

        // The editor intent carries the collection name, the template file name and the path of a
        // copy of the picked photo, which must exist on disk.
        assertEquals("Troll", editor.getStringExtra("selectedSticker"));
        assertEquals("troll3.png", editor.getStringExtra("name"));
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).isFile());
        // The editor built from that intent must not finish straight away.
        assertFalse(Robolectric.buildActivity(FrameEditorActivity.class, editor).setup().get().isFinishing());
    }

    @Test
    public void aTrollTemplateOnTheMemeScreenStaysChosenWhenTheScreenIsRecreatedDuringThePick() throws Exception {
        MainActivity home = AppTest.startHome();
        RecyclerView memes = openMemes(home);
        // Position 4 of the main meme list is a troll template itself, and the final assertion
        // expects troll1.png from it.
        download(memes, 4);
        row(memes, 4).findViewById(R.id.imv_item_make_meme).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();

        // The screen rotates while the gallery is open.
        home.recreate();
        AppTest.idle();
        // The old instance is destroyed, so the resumed MainActivity is found through the
        // lifecycle monitor.
        Activity again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(activity -> activity instanceof MainActivity).findFirst().get();
        // The result reaches the new instance with the old request code, and the chosen template
        // must still be known there for the editor intent to name it.
        shadowOf(again).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, AppTest.photo(app, 640, 480))));

        assertEquals("troll1.png", shadowOf(again).getNextStartedActivity().getStringExtra("name"));
    }
}

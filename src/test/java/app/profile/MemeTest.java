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

import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import testing.AppTest;
import testing.MediaStoreProvider;

/** The meme start from the home screen: templates from the content server, downloaded on first tap, then the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppTest.resetData();
        MediaStoreProvider.install();
        server = AppTest.startServer();
        home = AppTest.startHome();
        home.findViewById(R.id.rlt_main_meme_btn).performClick();
        AppTest.waitFor(() -> FragmentNavigator.findMakeMemeFragment(home) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View tile(View screen, int listId, int position) {
        AppTest.idleFor(100);
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the template, waits until it shows neither its download button nor loading, and taps it again. */
    private static void downloadAndOpen(View screen, int listId, int position, File template) throws Exception {
        tile(screen, listId, position).findViewById(R.id.imv_item_make_meme).performClick();
        AppTest.waitFor(() -> tile(screen, listId, position).findViewById(R.id.imv_item_download).getVisibility() == View.GONE
                && tile(screen, listId, position).findViewById(R.id.rlt_item_make_meme_loading).getVisibility() == View.GONE);
        assertTrue(template.isFile());
        tile(screen, listId, position).findViewById(R.id.imv_item_make_meme).performClick();
    }

    private static Activity editor(Intent intent) {
        assertEquals(FrameEditorActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    @Test
    public void memeTemplateDownloadsOnFirstTapThenOpensInTheEditor() throws Exception {
        View memes = FragmentNavigator.findMakeMemeFragment(home).getView();
        assertEquals(6, ((RecyclerView) memes.findViewById(R.id.rcv_make_meme_btn)).getAdapter().getItemCount());

        File template = new File(app.getExternalFilesDir(null), "meme/meme1.png");
        downloadAndOpen(memes, R.id.rcv_make_meme_btn, 2, template);
        Intent intent = shadowOf(home).getNextStartedActivity();

        assertEquals(template.getAbsolutePath(), intent.getStringExtra("selectedImagePath"));
        assertFalse(editor(intent).isFinishing());
    }

    @Test
    public void trollTemplateFromTheFullListPicksAPhotoThenOpensTheEditorWithIt() throws Exception {
        View memes = FragmentNavigator.findMakeMemeFragment(home).getView();
        tile(memes, R.id.rcv_make_meme_btn, 1).performClick();
        AppTest.idle();
        View trolls = FragmentNavigator.findChooseMemeFragment(home).getView();
        assertEquals(3, ((RecyclerView) trolls.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());

        downloadAndOpen(trolls, R.id.rcv_collection, 2, new File(app.getExternalFilesDir(null), "s/Troll/troll3.png"));
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, AppTest.photo(app, 640, 480))));
        Intent intent = shadowOf(home).getNextStartedActivity();

        assertEquals("Troll", intent.getStringExtra("selectedSticker"));
        assertEquals("troll3.png", intent.getStringExtra("name"));
        assertTrue(new File(intent.getStringExtra("selectedImagePath")).isFile());
        assertFalse(editor(intent).isFinishing());
    }
}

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

/** The meme start from the home screen: the troll path, from the content server's list to the editor on a picked photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        AppTest.resetData();
        MediaStoreProvider.install();
        server = AppTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View tile(View screen, int listId, int position) {
        AppTest.idleFor(100);
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void trollTemplateFromTheServersFullListDownloadsThenPicksAPhotoAndOpensTheEditorWithIt() throws Exception {
        MainActivity home = AppTest.startHome();
        home.findViewById(R.id.rlt_main_meme_btn).performClick();
        AppTest.waitFor(() -> FragmentNavigator.findMakeMemeFragment(home) != null);
        View memes = FragmentNavigator.findMakeMemeFragment(home).getView();
        assertEquals(6, ((RecyclerView) memes.findViewById(R.id.rcv_make_meme_btn)).getAdapter().getItemCount());
        tile(memes, R.id.rcv_make_meme_btn, 1).performClick();
        AppTest.idle();
        View trolls = FragmentNavigator.findChooseMemeFragment(home).getView();
        assertEquals(3, ((RecyclerView) trolls.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());

        // The first tap downloads the template; once it shows neither download button nor loading, a tap picks a photo.
        tile(trolls, R.id.rcv_collection, 2).findViewById(R.id.imv_item_make_meme).performClick();
        AppTest.waitFor(() -> tile(trolls, R.id.rcv_collection, 2).findViewById(R.id.imv_item_download).getVisibility() == View.GONE
                && tile(trolls, R.id.rcv_collection, 2).findViewById(R.id.rlt_item_make_meme_loading).getVisibility() == View.GONE);
        assertTrue(new File(app.getExternalFilesDir(null), "s/Troll/troll3.png").isFile());
        tile(trolls, R.id.rcv_collection, 2).findViewById(R.id.imv_item_make_meme).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(app, AppTest.photo(app, 640, 480))));
        Intent editor = shadowOf(home).getNextStartedActivity();

        assertEquals("Troll", editor.getStringExtra("selectedSticker"));
        assertEquals("troll3.png", editor.getStringExtra("name"));
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).isFile());
        assertFalse(Robolectric.buildActivity(FrameEditorActivity.class, editor).setup().get().isFinishing());
    }
}

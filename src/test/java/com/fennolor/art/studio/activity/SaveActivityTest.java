/*
 * Robolectric tests of the save screen: its share targets, navigation, collection, rating card and
 * full-screen view. openSaveScreen drives the editor through FrameEditorToolsTest to get the real
 * intent the editor starts after saving. It records that intent's image in the image field, which
 * assertSharesImage compares every share against. A test that needs a second visit builds a new
 * SaveActivity from the same intent, since the first one may be finishing. Started intents are
 * read from a queue with next, so clicks and reads must alternate.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.post.AppPrefs;
import app.ui.FragmentNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import cas2.waterfall.photo.editor.R;
import testing.AppTest;

/** The save screen the editor opens after saving, and each of its jobs. */
public class SaveActivityTest extends AppTest {
    /**
     * Set by openSaveScreen or by the test itself before assertSharesImage is called; shares must
     * carry exactly this Uri.
     */
    private Uri image;

    /** Edits a photo, saves it and opens the save screen the editor starts. */
    private SaveActivity openSaveScreen() throws Exception {
        // Uses the intent the editor really starts after saving, so the extras are the ones the
        // save screen gets in use.
        Intent intent = FrameEditorToolsTest.saveScreenOf(FrameEditorToolsTest.openEditor(R.id.rlt_main_edit_btn));
        // The imagePath extra is parsed as a Uri and kept for comparing the share streams.
        image = Uri.parse(intent.getStringExtra("imagePath"));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        AppTest.idle();
        return save;
    }

    private static Intent next(Activity activity) {
        // Each call consumes one queued start, so a click that starts nothing leaves the next read
        // to the following click.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertSharesImage(Intent share, String packageName) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser's inner intent is expected to name no package.
        assertEquals(packageName, share.getPackage());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instantShareFromHomeSharesThePickedPhoto() throws Exception {
        MainActivity home = AppTest.startHome();
        // Storage is granted before the share button, so the pick starts at once without a
        // request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.rlt_main_btn_share_intant);
        // A file Uri of an 800x600 photo is handed back as the gallery result.
        image = Uri.fromFile(AppTest.photo(home, 800, 600));
        shadowOf(home).receiveResult(next(home), Activity.RESULT_OK, new Intent().setData(image));
        // The picked photo makes home start the save screen directly, and that start is built
        // here.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next(home)).setup().get();
        click(save, R.id.share_image_whatsapp);

        Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable()).getBitmap();
        // 800/600 is about 1.333; the shown bitmap must keep that ratio within 0.01, whatever size
        // it is scaled to.
        assertEquals(800 / 600f, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        assertSharesImage(next(save), "com.whatsapp");
    }

    @Test
    public void localPictureIsSharedByItsContentUri() throws Exception {
        // An 80x60 photo is passed as a plain file path.
        File photo = AppTest.photo(RuntimeEnvironment.getApplication(), 80, 60);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("imagePath", photo.getPath())).setup().get();
        click(save, R.id.share_image_whatsapp);

        Uri shared = next(save).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream uses a content Uri even though a file path was given; decoding it to
        // width 80 shows it is the same image.
        assertEquals("content", shared.getScheme());
        try (InputStream in = save.getContentResolver().openInputStream(shared)) {
            assertEquals(80, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void eachShareTargetIsHandedTheImage() throws Exception {
        SaveActivity save = openSaveScreen();
        click(save, R.id.share_image_whatsapp);
        Intent whatsapp = next(save);
        click(save, R.id.share_image_facebook);
        Intent facebook = next(save);
        click(save, R.id.share_image_instagram);
        Intent instagram = next(save);
        click(save, R.id.share_image_more);
        Intent more = next(save);
        click(save, R.id.share_image_twitter);
        // With no app installed for this target, the click shows a toast and starts nothing.
        assertEquals(save.getString(R.string.save_image_no_twitter_app), ShadowToast.getTextOfLatestToast());
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = save.getString(R.string.twitter_package);
        // The package is installed under the name from the resources, so the second click shares.
        shadowOf(save.getPackageManager()).installPackage(twitterApp);
        click(save, R.id.share_image_twitter);
        Intent twitter = next(save);

        assertSharesImage(whatsapp, "com.whatsapp");
        assertSharesImage(facebook, "com.facebook.katana");
        assertSharesImage(instagram, "com.instagram.android");
        // The text passed with this share is the intent's twitter_message extra.
        assertEquals(save.getIntent().getStringExtra("twitter_message"), instagram.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        // The more button wraps the send intent in a chooser.
        assertSharesImage(more.getParcelableExtra(Intent.EXTRA_INTENT), null);
        assertSharesImage(twitter, "com.twitter.android");
    }

    @Test
    public void homeAndEditMoreReturnToTheHomeScreen() throws Exception {
        SaveActivity save = openSaveScreen();
        click(save, R.id.menu_home);
        Intent home = next(save);
        // The home button finishes the save screen.
        assertTrue(save.isFinishing());

        // Rebuilt from the same intent because the first screen is finishing.
        SaveActivity again = Robolectric.buildActivity(SaveActivity.class, save.getIntent()).setup().get();
        click(again, R.id.ll_save_social_edit_more);
        Intent editMore = next(again);

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(home.getBooleanExtra("openButton", false));
        assertEquals(MainActivity.class.getName(), editMore.getComponent().getClassName());
        // Edit more differs from home only by setting openButton true.
        assertTrue(editMore.getBooleanExtra("openButton", false));
    }

    @Test
    public void collectionOpensAndBackClosesIt() throws Exception {
        SaveActivity save = openSaveScreen();
        click(save, R.id.ll_save_social_gallery);
        View collection = save.findViewById(R.id.rcv_collection);
        assertTrue(collection.isShown());

        save.onBackPressed();
        AppTest.idle();
        assertFalse(save.isFinishing());
        // Passes if the collection fragment is either removed or hidden.
        assertTrue(FragmentNavigator.findCollectionFragment(save) == null || !FragmentNavigator.findCollectionFragment(save).isVisible());
    }

    @Test
    public void ratingCardShowsOnTheThirdSaveAndOpensTheStore() throws Exception {
        // With the counter preset to 1, the first screen built here hides the card and the next
        // one from the same intent shows it, which the test name counts as the third save.
        AppPrefs.setSaveImage(RuntimeEnvironment.getApplication(), 1);
        SaveActivity save = openSaveScreen();
        View card = save.findViewById(R.id.ll_save_help_rating);
        assertFalse(card.isShown());

        SaveActivity third = Robolectric.buildActivity(SaveActivity.class, save.getIntent()).setup().get();
        card = third.findViewById(R.id.ll_save_help_rating);
        assertTrue(card.isShown());
        click(third, R.id.txt_save_social_rating);

        assertEquals(Uri.parse("market://details?id=" + third.getPackageName()), next(third).getData());
        // The rating click hides the card and records that it stays hidden.
        assertFalse(card.isShown());
        assertTrue(AppPrefs.isRatingHidden(third));
    }

    @Test
    public void fullScreenShowsTheImageAndBackClosesIt() throws Exception {
        SaveActivity save = openSaveScreen();
        click(save, R.id.btn_freestyle);
        ViewPager pager = find(save.findViewById(R.id.fml_save_fullscreen), ViewPager.class);
        assertNotNull(pager);
        // The full-screen pager holds a single page, the saved image.
        assertEquals(1, pager.getAdapter().getCount());

        save.onBackPressed();
        AppTest.idle();
        assertFalse(save.isFinishing());
        // Back removes the pager without finishing the activity.
        assertTrue(find(save.findViewById(R.id.fml_save_fullscreen), ViewPager.class) == null);
    }
}

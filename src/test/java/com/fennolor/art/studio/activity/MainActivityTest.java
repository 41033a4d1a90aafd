/*
 * Robolectric tests that drive the home screen and check the intents it starts, the visibility of
 * its views, its toasts and its popups. Each test starts the home screen, either through the
 * launcher's splash or through AppTest.startHome, and then clicks its buttons. The helpers pick,
 * allowStorage and clickAndGrant answer the gallery pick and the system permission screen by
 * feeding results back through the activity's shadow. Each helper reads the next queued start, so
 * it must run straight after the click that caused that start. Permission state lives on the
 * shared Application's shadow, so a test grants or denies storage before it clicks.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.post.AppPrefs;
import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testing.AppTest;
import testing.MediaStoreProvider;
import util.LayoutConfig;

/** The home screen's jobs, from the launcher's start. */
public class MainActivityTest extends AppTest {
    /**
     * Both storage permissions are requested together; the name and result arrays built in
     * allowStorage must line up with this array index by index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This is the same Application the activities run under, so permissions set on its shadow and
     * broadcasts recorded on it are the ones the home screen sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that pick can register photos through MediaStoreProvider.add.
        MediaStoreProvider.install();
    }

    /** Answers the gallery the pick opened with a photo, and returns what the home screen started next. */
    private Intent pick(MainActivity home, int requestCode) throws Exception {
        // Takes the next queued start-for-result, which must be the gallery pick, so nothing may
        // be started between the click and this call; every caller here expects request code 123.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent picker = started.intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Registers a 640x480 photo file as a media store row, which gives a content Uri that the
        // gallery result can carry.
        Uri photo = MediaStoreProvider.add(app, AppTest.photo(app, 640, 480));
        // Delivering RESULT_OK with the Uri as data runs the activity's result handling, whose
        // follow-up start is returned, for example the editor.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Answers the system's permission screen as the user allowing storage. */
    private void allowStorage(MainActivity home) {
        // The permission request is recorded as a start-for-result; reading it here also removes
        // it from the queue.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Grants before the result is delivered, so any check the callback makes finds the
        // permissions held.
        shadowOf(app).grantPermissions(STORAGE);
        // The names and results arrays are parallel: two permissions paired with two GRANTED
        // codes.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // Lets work posted by the grant callback run before the caller inspects what was started.
        AppTest.idle();
    }

    /** Clicks the button, lets the system ask for storage and grant it, and returns what the grant started. */
    private Intent clickAndGrant(MainActivity home, int buttonId) {
        // Denying first makes the click go through the request path instead of running the action
        // at once.
        shadowOf(app).denyPermissions(STORAGE);
        home.findViewById(buttonId).performClick();
        allowStorage(home);
        // Returns the start the grant triggered; for actions that only show a fragment this may be
        // null.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void splashOpensHomeAfterTwoSecondsAndHomeFillsThePackListsFromOneCatalogBroadcast() throws Exception {
        // setup() takes the splash through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms nothing has started yet; the next 100 ms reach 2000 ms, when the splash
        // starts home and finishes.
        AppTest.idleFor(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppTest.idleFor(100);
        assertTrue(splash.isFinishing());
        // Builds home from the intent the splash started, so home receives the same extras the
        // launcher path gives it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // LayoutConfig.status leaving 0 marks the catalog load as done; idle() then lets the UI
        // updates it posted run.
        AppTest.waitFor(() -> LayoutConfig.status != 0);
        AppTest.idle();

        // The served catalog gives four sticker packs and three frame packs.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rcv_main_sticker_list)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rcv_main_frame_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rcv_main_frame_list).getVisibility());
        // Counts every broadcast with this action sent on the application; exactly one shows that
        // both lists were filled from a single response.
        long broadcasts = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.photo.frame.PROCESS_RESPONSE".equals(i.getAction())).count();
        assertEquals(1, broadcasts);
    }

    @Test
    public void withoutTheServerTheListsStayHiddenAndTheShopWaits() throws Exception {
        // With the server stopped the catalog never arrives, so the lists stay hidden and the shop
        // has no data.
        server.stop();
        MainActivity home = AppTest.startHome();

        assertEquals(View.GONE, home.findViewById(R.id.rcv_main_sticker_list).getVisibility());
        // With no data, the shop click shows the wait toast and starts nothing.
        home.findViewById(R.id.imb_main_shop).performClick();
        assertEquals(home.getString(R.string.wait_for_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheNoConnectionNoticeShows() throws Exception {
        // A null active network is how the shadow reports no connection.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity home = AppTest.startHome();

        assertEquals(View.VISIBLE, home.findViewById(R.id.lav_main_no_internet_connect).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_main_no_internet_connect).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rcv_main_sticker_list).getVisibility());
    }

    @Test
    public void cameraResultOpensTheEditorWithThePhoto() throws Exception {
        // Storage is granted up front, so the camera click starts the capture directly without a
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity home = AppTest.startHome();

        home.findViewById(R.id.rlt_main_camera_btn).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes an 800x600 photo into the external files directory under the last path
        // segment of the Uri that the capture intent names.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(AppTest.photo(app, 800, 600).toPath(), new File(app.getExternalFilesDir(null), output.getLastPathSegment()).toPath());
        // The result carries no data, because a capture result is read from the output file.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must be told to read from a file, and the path it gets must name an existing
        // file.
        assertTrue(editor.getBooleanExtra("fromFile", false));
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).isFile());
    }

    @Test
    public void favouriteOpensTheEditorWithItsBuiltInFrame() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity home = AppTest.startHome();

        RecyclerView favourites = home.findViewById(R.id.rcv_main_favorite_list);
        // Position 1 of the favourites opens the gallery with request code 123 before the editor.
        favourites.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = pick(home, 123);

        // A built-in frame is sent as pack "_default_frame", resource 1 and type 0.
        assertEquals("_default_frame", editor.getStringExtra("selectedPackFrame"));
        assertEquals(1, editor.getIntExtra("selectedFrameRes", -1));
        assertEquals(0, editor.getIntExtra("selectedFrameType", -1));
    }

    @Test
    public void readyPackOpensTheEditorWithItAndOneToDownloadOpensThePreviewToDownloadAndUse() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Circles and Classic are set up before home starts, so clicking their rows goes straight
        // to the gallery pick.
        downloaded("/s/", "Circles");
        downloaded("/f/", "Classic");
        MainActivity home = AppTest.startHome();

        row(home.findViewById(R.id.rcv_main_sticker_list), "Circles").performClick();
        assertEquals("Circles", pick(home, 123).getStringExtra("selectedSticker"));

        row(home.findViewById(R.id.rcv_main_frame_list), "Classic").performClick();
        Intent editor = pick(home, 123);
        assertEquals("Classic", editor.getStringExtra("selectedPackFrame"));
        // Type 2 marks a frame from a pack, while a built-in frame sends type 0.
        assertEquals(2, editor.getIntExtra("selectedFrameType", -1));

        // Stars is not set up, so its row opens the preview fragment instead of the gallery.
        row(home.findViewById(R.id.rcv_main_sticker_list), "Stars").performClick();
        AppTest.idle();
        View preview = FragmentNavigator.findPreviewThumbnailFragment(home).getView().findViewWithTag("preview2");
        TextView download = preview.findViewById(R.id.txt_preview_download);
        // The first click starts the download; once the label reads USE, the second click goes to
        // the gallery pick.
        preview.findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        AppTest.waitFor(() -> "USE".contentEquals(download.getText()));
        preview.findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        assertEquals("Stars", pick(home, 123).getStringExtra("selectedSticker"));
    }

    @Test
    public void shopButtonStartsTheStickerShopForResult() throws Exception {
        MainActivity home = AppTest.startHome();

        home.findViewById(R.id.imb_main_shop).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(home).getNextStartedActivityForResult();

        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The shop is started with request code 2911.
        assertEquals(2911, shop.requestCode);
        // The default true makes this fail if the extra is missing, not only if it is set to true.
        assertFalse(shop.intent.getBooleanExtra("is_frame_shop", true));
    }

    @Test
    public void rateAndFacebookOpenTheirPages() throws Exception {
        MainActivity home = AppTest.startHome();

        home.findViewById(R.id.imb_main_rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link uses the market scheme with the app's package id.
        assertEquals("market://details?id=cas2.waterfall.photo.editor", rate.getDataString());

        home.findViewById(R.id.imb_main_fb_page).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/ExamplePage", page.getDataString());
    }

    @Test
    public void tabsSwitchBetweenHomeFeedLeaderBoardAndProfile() throws Exception {
        MainActivity home = AppTest.startHome();

        click(home, R.id.btn_main_feed);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
        assertNotNull(FragmentNavigator.findFeedFragment(home));

        click(home, R.id.btn_main_leader_board);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
        // The leader board tab hides the feed with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_feeds_fragment).getVisibility());

        click(home, R.id.btn_main_profile);
        assertNotNull(FragmentNavigator.findRegisterFragment(home));

        home.findViewById(R.id.btn_main_home).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.vie_main_home_selected).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
    }

    @Test
    public void firstRunShowsTheCameraTutorial() throws Exception {
        MainActivity home = AppTest.startHome();
        // The tutorial popup is posted with a delay that falls within the first second.
        AppTest.idleFor(1000);

        PopupWindow tutorial = shadowOf(app).getLatestPopupWindow();
        assertTrue(tutorial.isShowing());
        assertTrue(texts(tutorial.getContentView()).contains(home.getString(R.string.tutorial_select_camera_title)));
    }

    @Test
    public void backClosesTheOpenScreenThenLeavesOnASecondPress() throws Exception {
        MainActivity home = AppTest.startHome();
        row(home.findViewById(R.id.rcv_main_sticker_list), "Stars").performClick();
        AppTest.idle();

        // The first back closes the open preview, the second only shows the press-again toast, and
        // the third finishes the activity.
        home.onBackPressed();
        AppTest.idle();
        assertNull(FragmentNavigator.findPreviewThumbnailFragment(home));

        home.onBackPressed();
        assertEquals(home.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rationaleDialogLeadsToTheRequestAndTheGrantRunsTheAction() throws Exception {
        MainActivity home = AppTest.startHome();
        // With a rationale due, the click shows a dialog first and starts nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        home.findViewById(R.id.rlt_main_edit_btn).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The positive button leads to the permission request, which allowStorage answers; the
        // edit action then opens the gallery and then the editor.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        allowStorage(home);

        assertEquals(FrameEditorActivity.class.getName(), pick(home, 123).getComponent().getClassName());
    }

    @Test
    public void cameraCollageAndCollectionRunOnceStorageIsGranted() throws Exception {
        MainActivity home = AppTest.startHome();

        // After each grant, camera starts the capture, while collage and collection show their
        // fragments.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, clickAndGrant(home, R.id.rlt_main_camera_btn).getAction());
        clickAndGrant(home, R.id.rlt_main_collage_btn);
        assertTrue(FragmentNavigator.findGalleryFragment(home).isVisible());
        clickAndGrant(home, R.id.rlt_main_collection_btn);
        assertTrue(FragmentNavigator.findCollectionFragment(home).isVisible());
    }

    @Test
    public void premiumRequestsNoAdAndHidesTheAdContainers() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The store reports a subscription; the app's own billing check turns premium on.
        BillingClient.addTestPurchase(new Purchase("{\"packageName\":\"" + app.getPackageName()
                + "\",\"productIds\":[\"remove_ad_weekly\"],\"purchaseToken\":\"token\"}"));
        AppTest.startHome();
        // The first start registers the device, which the premium check below relies on.
        assertTrue(AppPrefs.isDeviceRegistered(app));
        // Clearing the banner means any non-null value seen later comes from a new ad request.
        AdManager.banner = null;

        // A second home is built after premium is recorded, so its start-up runs with premium on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.idle();
        // Opening the collection exposes its sponsored container, so that container's visibility
        // can be checked.
        click(home, R.id.rlt_main_collection_btn);

        // The banner is still null, so no ad was requested.
        assertNull(AdManager.banner);
        assertEquals(View.GONE, home.findViewById(R.id.rlt_main_ads_native).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) home.findViewById(R.id.ll_main_sponsored)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_collection_sponsored).getVisibility());
    }
}

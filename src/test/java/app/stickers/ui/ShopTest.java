/*
 * Drives the sticker and frame shops through Robolectric the way a user would. A home-screen list
 * is tapped, the Intent it starts is kept in shopIntent, and that Intent is used to build
 * ShopActivity. Each tab is tapped and its RecyclerView is laid out by hand before its rows are
 * read. A shop's result is passed back by handing its result code and Intent to the caller's
 * shadow receiveResult, and the photo pick that follows is answered to build FrameEditorActivity.
 * Packs that a test needs already on disk are created with downloaded before home starts.
 */
package app.stickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cas2.waterfall.photo.editor.R;
import catalog.StickerCatalog;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pager.TabPagerAdapter;
import testing.AppTest;
import util.AppUtils;
import util.LayoutConfig;

/**
 * The sticker and frame shops as the home screen's "More" tiles and the editor's shop button open
 * them: tabs, preview, download, use and remove, and the editor's sticker tabs that follow.
 */
public class ShopTest extends AppTest {
    /**
     * The current test's home activity. openShop and pickPhotoIntoEditor read its shadow's started
     * activities, so each test assigns it before calling them.
     */
    private MainActivity home;
    /**
     * The Intent the last shop was started with, kept so that the shop's result can be delivered
     * back against it through receiveResult.
     */
    private Intent shopIntent;

    @Before
    public void setUp() throws IOException {
        // Grants both storage permissions on the application shadow before each test, so every
        // activity built later already has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsTheCatalogPacksPerTab() throws Exception {
        home = AppTest.startHome();
        ShopActivity shop = openShop(R.id.rcv_main_sticker_list);

        assertEquals("Sticker Shop", ((TextView) shop.findViewById(R.id.txt_fragment_shop_header)).getText().toString());
        // Tab titles are read straight from the strip's children (textId 0). The trailing spaces
        // are part of the expected titles.
        assertEquals(Arrays.asList("All ", "New ", "Basic", "Fun", "Premium", "Downloaded "), texts(tabStrip(shop), 0));
        // Tab 0 lists every catalog pack. The action text shows that the third pack needs a video
        // before it can be downloaded.
        RecyclerView all = rows(shop, 0);
        assertEquals(Arrays.asList("Circles", "Party Hats", "Stars"), texts(all, R.id.txt_item_sticker_title));
        assertEquals(Arrays.asList("DOWNLOAD", "DOWNLOAD", "WATCH VIDEO TO DOWNLOAD"), texts(all, R.id.txt_item_sticker_action));
        // Tabs 1, 2 and 4 each hold one pack. Tab 3 is not checked.
        assertEquals(Arrays.asList("Party Hats"), texts(rows(shop, 1), R.id.txt_item_sticker_title));
        assertEquals(Arrays.asList("Circles"), texts(rows(shop, 2), R.id.txt_item_sticker_title));
        assertEquals(Arrays.asList("Stars"), texts(rows(shop, 4), R.id.txt_item_sticker_title));
        // A fresh test has nothing downloaded, so the Downloaded tab has no rows and the
        // empty_view beside the list in the same page is visible.
        RecyclerView downloaded = rows(shop, 5);
        assertEquals(0, downloaded.getChildCount());
        assertEquals(View.VISIBLE, ((View) downloaded.getParent()).findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void downloadsALockedPackAtOnceAndUseOpensTheEditorOnIt() throws Exception {
        home = AppTest.startHome();
        ShopActivity shop = openShop(R.id.rcv_main_sticker_list);
        // Tapping the second row's action opens the preview pager. Its page is tagged "preview1",
        // matching the tapped position; the third row gives "preview2" later.
        rows(shop, 0).getChildAt(1).findViewById(R.id.txt_item_sticker_action).performClick();
        AppTest.idle();
        View preview = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview1");
        View bar = preview.findViewById(R.id.ll_full_screen_navigation_bar);
        TextView action = preview.findViewById(R.id.txt_preview_download);
        assertEquals("Party Hats", ((TextView) preview.findViewById(R.id.txt_preview_sticker_title)).getText().toString());

        // The first tap on the bar starts the download, which finishes off the main thread.
        // waitFor therefore polls until the label reads USE.
        bar.performClick();
        AppTest.waitFor(() -> action.getText().toString().equals("USE"));
        // The pack is unpacked into its own folder under "/s/". The names are sorted because
        // File.list gives no order.
        String[] stickers = AppUtils.getStorageDir(shop, "/s/", "Party Hats").list();
        Arrays.sort(stickers);
        assertEquals(Arrays.asList("1.png", "2.png", "3.png"), Arrays.asList(stickers));
        assertEquals(Arrays.asList("Party Hats"), texts(rows(shop, 5), R.id.txt_item_sticker_title));

        // The second tap on the same bar uses the pack, which finishes the shop with a result.
        bar.performClick();
        assertTrue(shop.isFinishing());
        // The shop and home are built separately, so the shop's result is handed to home through
        // its shadow. Home then starts the photo pick that pickPhotoIntoEditor answers.
        shadowOf(home).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        AppTest.idle();
        FrameEditorActivity editor = pickPhotoIntoEditor();
        assertEquals("Party Hats", editor.getIntent().getStringExtra("selectedSticker"));
        ViewPager tabs = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        // The editor's sticker pager opens on the pack that was just used, with the built-in
        // "Shapes" tab right after it. The pack shows its three stickers.
        assertEquals("Party Hats", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        assertEquals("Shapes", tabs.getAdapter().getPageTitle(tabs.getCurrentItem() + 1));
        assertEquals(3, stickersShown(editor, tabs.getCurrentItem()));
    }

    @Test
    public void removingADownloadedPackDeletesIt() throws Exception {
        // The pack is put on disk before home starts, so the shop lists it as already downloaded.
        File circles = downloaded("/s/", "Circles");
        home = AppTest.startHome();
        ShopActivity shop = openShop(R.id.rcv_main_sticker_list);
        RecyclerView rows = rows(shop, 5);
        assertEquals(Arrays.asList("Circles"), texts(rows, R.id.txt_item_sticker_title));
        assertEquals(Arrays.asList("USE"), texts(rows, R.id.txt_item_sticker_action));

        // The remove button deletes the pack's folder. The list is read again through rows, which
        // taps the tab a second time.
        rows.getChildAt(0).findViewById(R.id.imb_item_sticker_remove).performClick();
        AppTest.idle();
        assertFalse(circles.exists());
        assertEquals(Arrays.asList("DOWNLOAD"), texts(rows(shop, 5), R.id.txt_item_sticker_action));
    }

    @Test
    public void usingADownloadedFramePackOpensTheEditorWithThatFrame() throws Exception {
        downloaded("/f/", "Classic");
        home = AppTest.startHome();
        // The frame list's tile opens the same ShopActivity, but with the "Frame Shop" header.
        ShopActivity shop = openShop(R.id.rcv_main_frame_list);
        assertEquals("Frame Shop", ((TextView) shop.findViewById(R.id.txt_fragment_shop_header)).getText().toString());
        RecyclerView rows = rows(shop, 0);
        assertEquals(Arrays.asList("Classic", "Rainbow"), texts(rows, R.id.txt_item_sticker_title));

        // Tapping a row of an already downloaded frame pack uses it straight away, without a
        // preview. The shop's result then reaches the editor as the selectedPackFrame and
        // selectedFrameType extras.
        rows.getChildAt(0).performClick();
        shadowOf(home).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        AppTest.idle();
        FrameEditorActivity editor = pickPhotoIntoEditor();
        assertEquals("Classic", editor.getIntent().getStringExtra("selectedPackFrame"));
        assertEquals(2, editor.getIntent().getIntExtra("selectedFrameType", -1));
    }

    @Test
    public void headerBackClosesTheShopMadeAgain() throws Exception {
        home = AppTest.startHome();
        openShop(R.id.rcv_main_sticker_list);
        // A second shop is built from the same Intent and then recreated, as on a configuration
        // change. The header's back button must still finish the new instance.
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup();
        shop.recreate();
        AppTest.idle();

        click(shop.get(), R.id.imb_shop_fragment_header_back);
        assertTrue(shop.get().isFinishing());
    }

    @Test
    public void theEditorsStickerTabsShowDownloadedAndBuiltInPacksAndTheOneUsedFromTheShop() throws Exception {
        downloaded("/s/", "Circles");
        home = AppTest.startHome();
        click(home, R.id.rlt_main_edit_btn);
        FrameEditorActivity editor = pickPhotoIntoEditor();
        editor.findViewById(R.id.button_pip_sticker).performClick();
        ViewPager tabs = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        // Downloaded packs come before the built-in ones in the editor: Circles is at 0 and Shapes
        // at 1.
        assertEquals("Circles", tabs.getAdapter().getPageTitle(0));
        assertEquals("Shapes", tabs.getAdapter().getPageTitle(1));

        editor.findViewById(R.id.rlt_fragment_sticker_shop).performClick();
        // When the shop is opened from the editor, its Intent comes from the editor's shadow, so
        // the result goes back to the editor.
        shopIntent = shadowOf(editor).getNextStartedActivity();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        AppTest.idle();
        // The third row (Stars) is previewed as "preview2". The first bar tap downloads it,
        // waitFor polls until its folder is valid, and the second tap uses it.
        rows(shop, 0).getChildAt(2).performClick();
        AppTest.idle();
        View bar = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview2").findViewById(R.id.ll_full_screen_navigation_bar);
        bar.performClick();
        AppTest.waitFor(() -> AppUtils.isValidDir(AppUtils.getStorageDir(shop, "/s/", "Stars")));
        bar.performClick();
        shadowOf(editor).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        AppTest.idleFor(100);
        // After the result arrives, the pager is on the newly used pack, which shows its three
        // stickers.
        assertEquals("Stars", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        assertEquals(3, stickersShown(editor, tabs.getCurrentItem()));
    }

    @Test
    public void aSecondShopInTheSameActivityShowsItsOwnPacks() throws Exception {
        home = AppTest.startHome();
        ShopActivity shop = openShop(R.id.rcv_main_sticker_list);
        StickerCatalog catalog = LayoutConfig.catalog;
        // The shop's fragment is replaced by a new StickerShopFragment built from the catalog
        // lists with true as its first argument. commitNow attaches it before the rows are read,
        // and tab 0 then lists the frame packs rather than the sticker packs.
        shop.getSupportFragmentManager().beginTransaction().replace(R.id.fml_shop_fragment_container, StickerShopFragment.newInstance(true,
                new ArrayList<>(catalog.getFrames()), new ArrayList<>(catalog.getStickers()), new ArrayList<>(catalog.getFrameTypes()))).commitNow();
        AppTest.idle();
        assertEquals(Arrays.asList("Classic", "Rainbow"), texts(rows(shop, 0), R.id.txt_item_sticker_title));
    }

    @Test
    public void theEditorsStickerTabsShowAfterTheEditorIsRecreatedAndAPageWithoutArgumentsIsEmpty() throws Exception {
        downloaded("/s/", "Circles");
        home = AppTest.startHome();
        click(home, R.id.rlt_main_edit_btn);
        // Home's pick is answered directly here, so the editor can be built from the next Intent
        // and recreated.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTest.photo(home, 400, 300))));
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.recreate();
        AppTest.idle();
        FrameEditorActivity editor = controller.get();
        ViewPager tabs = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        // After recreation, page 0's view is attached to the pager itself and shows the two
        // stickers of the downloaded pack.
        assertEquals(tabs, ((TabPagerAdapter) tabs.getAdapter()).getPage(0).getView().getParent());
        assertEquals(2, stickersShown(editor, 0));

        // A page fragment made without arguments is added to a container. Its list adapter reports
        // zero items instead of failing.
        StickerFramePageFragment empty = new StickerFramePageFragment();
        editor.getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, empty).commitNow();
        assertEquals(0, ((RecyclerView) empty.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Needs home to be set and its last started activity to be the photo pick. It answers the pick
     * with a 400x300 photo and builds the editor from the Intent home starts next.
     */
    private FrameEditorActivity pickPhotoIntoEditor() throws IOException {
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.fromFile(AppTest.photo(home, 400, 300));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        AppTest.idle();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTest.idle();
        return editor;
    }

    private ShopActivity openShop(int listId) {
        RecyclerView list = home.findViewById(listId);
        // Clicks the list's last child, then keeps the Intent home starts as shopIntent for the
        // shop's later result.
        list.getChildAt(list.getChildCount() - 1).performClick();
        shopIntent = shadowOf(home).getNextStartedActivity();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        AppTest.idle();
        return shop;
    }

    private static ViewGroup tabStrip(ShopActivity shop) {
        // The tab views are the first child of the stl view, one per tab in order, so a child's
        // index is its tab position.
        return (ViewGroup) ((ViewGroup) shop.findViewById(R.id.stl_fragment_sticker_shop)).getChildAt(0);
    }

    /** Taps the tab as the user would and returns the list of the page it shows, laid out now. */
    private static RecyclerView rows(ShopActivity shop, int tab) {
        tabStrip(shop).getChildAt(tab).performClick();
        AppTest.idle();
        ViewPager pager = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        View page = ((TabPagerAdapter) pager.getAdapter()).getPage(tab).getView();
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        // The list is measured and laid out at an exact 720x1280. RecyclerView only creates its
        // row views during layout, so without this getChildCount would be 0 even with data.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        return rows;
    }

    /** The stickers on the editor's sticker tab at position. */
    private static int stickersShown(FrameEditorActivity editor, int position) {
        ViewPager tabs = editor.findViewById(R.id.vpg_fragment_sticker_frame);
        View page = ((TabPagerAdapter) tabs.getAdapter()).getPage(position).getView();
        // Counts adapter items rather than laid-out children, so the page needs no layout first.
        return ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The text of each child's textId view, or of each child itself when textId is 0. */
    private static List<String> texts(ViewGroup parent, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child that is not a TextView, or a missing textId view, makes the cast or getText
            // throw. For example, texts(tabStrip(shop), 0) gives ["All ", "New ", ...].
            TextView text = textId == 0 ? (TextView) child : (TextView) child.findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}

/*
 * Opens FrameEditorActivity from the home screen on a generated photo and exercises each tool with
 * clicks, hand-built MotionEvents and seek bars. Most tests then save and decode the image handed
 * to SaveActivity. Pixel checks map screen points to saved pixels through photoOnScreen, which is
 * the photo's bitmap rectangle under editor.imageMatrix. The assertions expect a photo that is
 * yellow at its centre and blue at its edges. download fetches packs through StickerDownloader and
 * waits on its callback. saveScreen carries the last save Intent from save to the assertions that
 * read its extras.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilterAdapter;
import app.adapters.StickerAdapter;
import app.download.StickerDownloader;
import catalog.StickerCatalog;

import com.fennolor.art.studio.fragment.blur.BlurDrawView;
import com.fennolor.art.studio.sticker.StickerEraserView;
import com.fennolor.art.studio.sticker.StickerItemView;
import com.fennolor.art.studio.textsticker.TextStickerListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cas2.waterfall.photo.editor.R;
import testing.AppTest;
import util.AppUtils;

/** Each tool of the frame editor, opened as the home screen opens it on a photo. */
public class FrameEditorToolsTest extends AppTest {
    /**
     * Set by save. Tests then read its imagePath, is_save_image and saveMessage extras.
     */
    private Intent saveScreen;

    /** Home, a home button that picks a photo, the picked photo (800x600), the editor it opens. */
    static FrameEditorActivity openEditor(int homeButton) throws Exception {
        MainActivity home = AppTest.startHome();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(homeButton).performClick();
        AppTest.idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        File photo = AppTest.photo(home, 800, 600);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTest.idle();
        return editor;
    }

    /** Taps save and returns the save screen's Intent, which the editor starts when the image is written. */
    static Intent saveScreenOf(FrameEditorActivity editor) throws Exception {
        click(editor, R.id.button_save_pip_image);
        // The image is written asynchronously, so this polls until the editor has started an
        // activity, then checks that it is SaveActivity.
        AppTest.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Saves and reads the image the save screen was handed. */
    private Bitmap save(FrameEditorActivity editor) throws Exception {
        saveScreen = saveScreenOf(editor);
        // The imagePath extra is a URI string, read back through the content resolver.
        try (InputStream in = editor.getContentResolver().openInputStream(Uri.parse(saveScreen.getStringExtra("imagePath")))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The saved pixel under a screen point, given the on-screen rectangle the image shows. */
    private static int savedPixel(Bitmap saved, RectF shown, float x, float y) {
        // Scales each offset by its own axis. For example, with shown.left 0, shown.width 720 and
        // a saved width of 800, screen x 360 gives pixel 360*800/720 = 400.
        return saved.getPixel((int) ((x - shown.left) * saved.getWidth() / shown.width()),
                (int) ((y - shown.top) * saved.getHeight() / shown.height()));
    }

    /** Where the photo shows on screen. */
    private static RectF photoOnScreen(FrameEditorActivity editor) {
        // mapRect returns the bounding box of the mapped rectangle. After a quarter turn its width
        // and height therefore swap, which the rotate test relies on.
        RectF shown = new RectF(0, 0, editor.originalBitmap.getWidth(), editor.originalBitmap.getHeight());
        editor.imageMatrix.mapRect(shown);
        return shown;
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel must differ by less than 24, and alpha is ignored. For example,
        // 0xFFFFFF00 against 0xFFF0F010 passes with differences of 15, 15 and 16.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /**
     * Counts pixels whose three channels are all above 220 in rows top up to, but not including,
     * bottom. The text tests use this to find captions.
     */
    private static int countWhite(Bitmap bitmap, int top, int bottom) {
        int white = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 220 && Color.green(pixel) > 220 && Color.blue(pixel) > 220) {
                    white++;
                }
            }
        }
        return white;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event with metaState 0. It is recycled after dispatch because obtain takes
        // it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A two-finger event: the first pointer at a, the second at b. */
    private static void twoFingerTouch(View view, int action, float ax, float ay, float bx, float by) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = ax;
        coords[0].y = ay;
        coords[1].x = bx;
        coords[1].y = by;
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays come metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers 200 px apart about (cx, cy) spread to 300 px. */
    private static void spread(View preview, float cx, float cy) {
        touch(preview, MotionEvent.ACTION_DOWN, cx - 100, cy);
        // The pointer index 1 is shifted into the action, so the second pointer is the one going
        // down.
        twoFingerTouch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // Each move widens the gap by 10 px on each side. After five moves the fingers are at cx ±
        // 150, a span of 300 against 200, or 1.5 times. No up event is sent; the caller ends the
        // gesture.
        for (int i = 1; i <= 5; i++) {
            twoFingerTouch(preview, MotionEvent.ACTION_MOVE, cx - 100 - 10 * i, cy, cx + 100 + 10 * i, cy);
        }
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // A single midpoint move sits between down and up. The idle afterwards lets any posted
        // work finish.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        AppTest.idle();
    }

    /** Unpacks a pack from the content server as the shop's download does. */
    private static void download(FragmentActivity activity, String name, boolean frame) throws Exception {
        String sub = frame ? "/f/" : "/s/";
        // The archive path is the sub folder's storage dir plus name + ".dat". The URL is the
        // catalog base path, then "/libs/frames/" or "/libs/codes/", then name + ".io".
        File archive = new File(AppUtils.getStorageDir(activity, sub, ""), name + ".dat");
        final List<String> extracted = new ArrayList<>();
        new StickerDownloader(activity).download(activity,
                StickerCatalog.getBasePath(activity) + (frame ? "/libs/frames/" : "/libs/codes/") + name + ".io",
                archive.getAbsolutePath(), name, name, new StickerDownloader.Callback() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onFailed() {
                        extracted.add("failed");
                    }

                    @Override
                    public void onCompleted(List<String> paths) {
                        extracted.addAll(paths);
                    }
                }, frame);
        // Polls until the callback has recorded either the extracted paths or "failed". A first
        // entry other than "failed" means the download completed.
        AppTest.waitFor(() -> !extracted.isEmpty());
        assertNotEquals("failed", extracted.get(0));
    }

    /** Taps the first sticker of the sticker tab's shown page. */
    private static StickerItemView tapSticker(FrameEditorActivity editor) {
        // The sticker button is clicked only when the flipper is not already on child 3, the panel
        // that button shows.
        if (editor.toolFlipper.getDisplayedChild() != 3) {
            click(editor, R.id.button_pip_sticker);
        }
        RecyclerView grid = find(editor.findViewById(R.id.fml_sticker_shop_container), RecyclerView.class);
        assertTrue(grid.getAdapter() instanceof StickerAdapter);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTest.idle();
        FrameLayout stickers = editor.findViewById(R.id.sticker_view_container);
        // The last child of the container is taken to be the sticker just added.
        return (StickerItemView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void saveWritesThePhotoToTheGalleryAndOpensTheSaveScreen() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        RectF shown = photoOnScreen(editor);
        Bitmap saved = save(editor);

        // The saved file's name comes from the URI's last segment and is looked for in Pictures
        // under the app's directory string.
        String path = Uri.parse(saveScreen.getStringExtra("imagePath")).getLastPathSegment();
        assertTrue(path.endsWith(".jpg"));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                editor.getString(R.string.directory));
        assertTrue(new File(gallery, path).isFile());
        // With no frame, the saved image keeps the photo's 4:3 shape.
        assertEquals(800 / 600f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
        assertColor(Color.YELLOW, savedPixel(saved, shown, shown.centerX(), shown.centerY()));
        assertColor(Color.BLUE, savedPixel(saved, shown, shown.left + 5, shown.top + 5));
        assertTrue(saveScreen.getBooleanExtra("is_save_image", false));
    }

    @Test
    public void builtInFrameIsDrawnAroundThePhoto() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_frame_btn);
        // The frame button opens the editor with flipper child 1 shown, the pattern panel.
        assertEquals(1, editor.toolFlipper.getDisplayedChild());
        RecyclerView patterns = editor.findViewById(R.id.recyclerView_pattern);
        // The pattern at position 1 is expected to draw frame_01, which is decoded below for
        // comparison.
        patterns.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTest.idle();
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_01);
        Bitmap saved = save(editor);

        // The saved image takes the frame's shape. Frame pixel (2, 2) is scaled to saved size; for
        // example, a 1000-px-wide frame saved at 500 px gives x = 1. The photo still shows at the
        // centre.
        assertEquals(frame.getWidth() / (float) frame.getHeight(), saved.getWidth() / (float) saved.getHeight(), 0.01f);
        assertColor(frame.getPixel(2, 2), saved.getPixel(2 * saved.getWidth() / frame.getWidth(), 2 * saved.getHeight() / frame.getHeight()));
        assertColor(Color.YELLOW, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void frameFromADownloadedPackIsUsedWhenTheShopReturns() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_frame_btn);
        click(editor, R.id.button_collage_pattern_download);
        Intent shop = shadowOf(editor).getNextStartedActivity();
        // The shop is opened as a frame shop. The pack is then downloaded directly, and the shop's
        // result is built by hand with the extras it would send.
        assertTrue(shop.getBooleanExtra("is_frame_shop", false));
        download(editor, "Rainbow", true);
        shadowOf(editor).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "Rainbow").putExtra("is_download_completed", true));
        AppTest.idle();
        // The frame drawn is compared against the pack's 1.png.
        Bitmap frame = BitmapFactory.decodeFile(new File(AppUtils.getStorageDir(editor, "/f/", "Rainbow"), "1.png").getPath());
        Bitmap saved = save(editor);

        assertEquals(frame.getWidth() / (float) frame.getHeight(), saved.getWidth() / (float) saved.getHeight(), 0.01f);
        assertColor(frame.getPixel(2, 2), saved.getPixel(2 * saved.getWidth() / frame.getWidth(), 2 * saved.getHeight() / frame.getHeight()));
    }

    @Test
    public void overlayIsLaidOverThePhoto() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_frame_overlay);
        RecyclerView overlays = editor.findViewById(R.id.rcv_frame_overlay_list);
        overlays.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTest.idle();
        int overlay = BitmapFactory.decodeResource(editor.getResources(), R.drawable.overlay_01).getPixel(0, 0);
        // The photo is pure blue under that point, so each channel should be overlay·a + photo·(1
        // − a). For example, with a = 0.5 and overlay red 200, red is 100 and blue is overlay
        // blue/2 + 127.
        float a = Color.alpha(overlay) / 255f;
        RectF shown = photoOnScreen(editor);
        Bitmap saved = save(editor);

        // The overlay's colour at its alpha over the photo's blue.
        assertColor(Color.rgb((int) (Color.red(overlay) * a), (int) (Color.green(overlay) * a), (int) (Color.blue(overlay) * a + 255 * (1 - a))),
                savedPixel(saved, shown, shown.left + 5, shown.top + 5));
    }

    @Test
    public void builtInStickerTapAddsAStickerThatIsSaved() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        StickerItemView sticker = tapSticker(editor);
        AppTest.idle();
        FrameLayout container = editor.findViewById(R.id.sticker_view_container);
        float[] centre = {0, 0};
        // The matrix image of (0, 0) is used as the sticker's on-screen centre and is compared
        // with the bitmap's middle pixel.
        sticker.getStickerData().getMatrix().mapPoints(centre);
        int expected = sticker.stickerBitmap.getPixel(sticker.stickerBitmap.getWidth() / 2, sticker.stickerBitmap.getHeight() / 2);
        RectF shown = photoOnScreen(editor);
        Bitmap saved = save(editor);

        assertEquals(1, container.getChildCount());
        assertColor(expected, savedPixel(saved, shown, centre[0], centre[1]));
    }

    @Test
    public void stickerFromADownloadedPackIsAdded() throws Exception {
        // The pack is downloaded through a throwaway activity before home exists, so the editor
        // finds it on disk. It lists first, so its 1.png is the first sticker shown.
        download(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "Circles", false);
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        StickerItemView sticker = tapSticker(editor);

        Bitmap expected = BitmapFactory.decodeFile(new File(AppUtils.getStorageDir(editor, "/s/", "Circles"), "1.png").getPath());
        assertTrue(expected.sameAs(sticker.stickerBitmap));
    }

    @Test
    public void textIsTypedAndSaved() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_text);
        EditText input = editor.findViewById(R.id.edt_text_sticker);
        input.setText("HELLO");
        click(editor, R.id.btn_text_sticker_done);
        FrameLayout container = editor.findViewById(R.id.sticker_view_container);
        Bitmap saved = save(editor);

        assertEquals("HELLO", ((TextStickerListener) container.getChildAt(0)).getTextData().text);
        // Relies on the typed text being drawn near-white, giving more than 50 such pixels.
        assertTrue(countWhite(saved, 0, saved.getHeight()) > 50);
    }

    @Test
    public void memeTemplateOpensWithTopAndBottomCaptions() throws Exception {
        MainActivity home = AppTest.startHome();
        click(home, R.id.rlt_main_meme_btn);
        // The meme fragment loads its templates asynchronously, so this waits until its list
        // exists.
        AppTest.waitFor(() -> find(home.findViewById(R.id.fml_main_make_meme_fragment), RecyclerView.class) != null);
        RecyclerView templates = find(home.findViewById(R.id.fml_main_make_meme_fragment), RecyclerView.class);
        // The first template: a tap downloads it, the next opens the editor on it.
        templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imv_item_make_meme).performClick();
        // The download has finished once both the download icon and the loading overlay are
        // hidden. Only then does a second tap open the editor.
        AppTest.waitFor(() -> !templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imv_item_download).isShown()
                && !templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlt_item_make_meme_loading).isShown());
        templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imv_item_make_meme).performClick();
        AppTest.idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, next).setup().get();
        AppTest.idle();
        FrameLayout container = editor.findViewById(R.id.sticker_view_container);
        Bitmap saved = save(editor);

        assertEquals("TOP TEXT", ((TextStickerListener) container.getChildAt(0)).getTextData().text);
        assertEquals("BOTTOM TEXT", ((TextStickerListener) container.getChildAt(1)).getTextData().text);
        assertEquals("#meme", saveScreen.getStringExtra("saveMessage"));
        // The top caption lands in the top third of the saved image and the bottom caption in the
        // bottom third.
        assertTrue(countWhite(saved, 0, saved.getHeight() / 3) > 50);
        assertTrue(countWhite(saved, saved.getHeight() * 2 / 3, saved.getHeight()) > 50);
    }

    @Test
    public void adjustAppliesTheChosenFilter() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_adj);
        RecyclerView filters = editor.findViewById(R.id.rcv_effect_filter);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(editor, R.id.btn_effect_apply);
        RectF shown = photoOnScreen(editor);
        Bitmap saved = save(editor);

        int centre = savedPixel(saved, shown, shown.centerX(), shown.centerY());
        // Yellow has red 255 and blue 0. After the filter at position 1 is applied, the centre's
        // red and blue must be within 24 of each other. Applying also hides the filter list.
        assertEquals(Color.red(centre), Color.blue(centre), 24);
        assertFalse(editor.findViewById(R.id.rcv_effect_filter).isShown());
    }

    @Test
    public void aFilterSelectedInAScrolledListIsTheOneHighlighted() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_adj);
        RecyclerView filters = editor.findViewById(R.id.rcv_effect_filter);
        // Scrolling and then laying out at 100x100 creates the holder for position 5.
        // selectItem(5) must then give that holder the red_main background.
        filters.scrollToPosition(5);
        filters.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 100, 100);
        ((FilterAdapter) filters.getAdapter()).selectItem(5);
        assertEquals(editor.getColor(R.color.red_main), ((ColorDrawable) filters.findViewHolderForAdapterPosition(5).itemView.getBackground()).getColor());
    }

    @Test
    public void rotateTurnsThePhotoAndFlipMirrorsIt() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_layout);
        RectF before = photoOnScreen(editor);
        click(editor, R.id.button_straighten_rotate_right);
        RectF turned = photoOnScreen(editor);
        // A right turn swaps the photo's on-screen width and height within 1 px. A left turn
        // undoes it, a horizontal flip makes the x scale negative, and nocrop_center makes it
        // positive again.
        assertEquals(before.width(), turned.height(), 1);
        assertEquals(before.height(), turned.width(), 1);
        click(editor, R.id.button_straighten_rotate_left);
        click(editor, R.id.button_straighten_flip_horizontal);
        float[] values = new float[9];
        editor.imageMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);
        click(editor, R.id.nocrop_center);
        editor.imageMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 0);
    }

    @Test
    public void cropCutsThePhotoToTheDraggedRectangle() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_crop);
        FrameLayout cropHolder = editor.findViewById(R.id.fl_crop_view);
        View cropView = cropHolder.getChildAt(0);
        // The 800x600 photo is fitted into the crop view by the smaller ratio and centred. For
        // example, a 1080x1080 view gives scale 1.35, left 0 and top (1080 − 810)/2 = 135.
        // Dragging the corner 200 by 100 photo pixels should leave a 600x500 crop.
        float scale = Math.min(cropView.getWidth() / 800f, cropView.getHeight() / 600f);
        float left = (cropView.getWidth() - 800 * scale) / 2;
        float top = (cropView.getHeight() - 600 * scale) / 2;
        stroke(cropView, left, top, left + 200 * scale, top + 100 * scale);
        click(editor, R.id.btn_crop_apply);

        assertEquals(600, editor.originalBitmap.getWidth(), 2);
        assertEquals(500, editor.originalBitmap.getHeight(), 2);
    }

    @Test
    public void blurBrushBlursThePhotoUnderTheStroke() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_pip_blur);
        BlurDrawView brush = find(editor.findViewById(R.id.blur_fragment_container), BlurDrawView.class);
        AppTest.idle();
        // The photo is shown at the screen's width: the yellow square's left edge is at a quarter.
        float edgeX = brush.getWidth() / 4f;
        Bitmap before = editor.originalBitmap;
        // A full-height stroke down the square's left edge.
        stroke(brush, edgeX, 0, edgeX, brush.getHeight());
        click(editor, R.id.btnSave);

        // Just left of the square's edge the photo was blue; blurred, the yellow bleeds in.
        Bitmap after = editor.originalBitmap;
        // 3 px left of the edge in the blurred bitmap. The before pixel is found by size ratio
        // because the two bitmaps need not be the same size. It was blue (red < 24) and now has
        // red above 40, while the corner at (2, 2) is unchanged.
        int x = after.getWidth() / 4 - 3;
        int y = after.getHeight() / 2;
        assertTrue(Color.red(before.getPixel(x * before.getWidth() / after.getWidth(), y * before.getHeight() / after.getHeight())) < 24);
        assertTrue(Color.red(after.getPixel(x, y)) > 40);
        assertColor(before.getPixel(2, 2), after.getPixel(2, 2));
        // Its panels went with it: the editor is made again (as on rotation) without them.
        editor.recreate();
        AppTest.idle();
    }

    @Test
    public void cropAndBlurOpenWhenTheEditorIsMadeAgainStillApply() throws Exception {
        // The editor is rebuilt from the Intent of one opened normally. Crop, and then blur, are
        // opened and the editor is recreated; applying each must still remove its tagged fragment.
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class,
                openEditor(R.id.rlt_main_edit_btn).getIntent()).setup();
        click(controller.get(), R.id.button_pip_crop);
        controller.recreate();
        AppTest.idle();
        click(controller.get(), R.id.btn_crop_apply);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("crop_fragment"));

        click(controller.get(), R.id.button_pip_blur);
        controller.recreate();
        AppTest.idle();
        click(controller.get(), R.id.btnSave);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("blur_fragment"));
    }

    @Test
    public void blendMakesThePhotoSeeThroughAndSavesAPng() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_frame_btn);
        RecyclerView patterns = editor.findViewById(R.id.recyclerView_pattern);
        patterns.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(editor, R.id.button_pip_blender);
        ((SeekBar) editor.findViewById(R.id.skb_pip_background)).setProgress(128);
        Bitmap saved = save(editor);

        assertTrue(saveScreen.getStringExtra("imagePath").endsWith(".png"));
        assertEquals(128, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 4);
    }

    @Test
    public void stickerEditPanelErasesUndoesRedoesAndSetsTransparency() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        StickerItemView sticker = tapSticker(editor);
        assertTrue(editor.findViewById(R.id.fl_sticker_edit).isShown());
        click(editor, R.id.btn_sticker_eraser);
        StickerEraserView eraser = find(editor.findViewById(R.id.fl_eraser_sticker), StickerEraserView.class);
        click(editor, R.id.btn_sticker_eraser_size);
        // The size dialog's SeekBar is found in the latest dialog's decor view and confirmed with
        // the positive button. The stroke width then equals the progress of 30.
        SeekBar size = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        size.setProgress(30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(30, eraser.getStrokeWidth(), 0);

        float[] centre = {0, 0};
        sticker.getStickerData().getMatrix().mapPoints(centre);
        int middleX = sticker.stickerBitmap.getWidth() / 2;
        int middleY = sticker.stickerBitmap.getHeight() / 2;
        // A 40-px stroke across the centre clears the middle pixel. Undo restores it from
        // stickerBitmap, which still holds the original until done is pressed.
        stroke(eraser, centre[0] - 20, centre[1], centre[0] + 20, centre[1]);
        assertTrue(editor.findViewById(R.id.btn_eraser_undo).isEnabled());
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(middleX, middleY)));
        click(editor, R.id.btn_eraser_undo);
        assertEquals(sticker.stickerBitmap.getPixel(middleX, middleY), eraser.getSourceBitmap().getPixel(middleX, middleY));
        click(editor, R.id.btn_eraser_redo);
        click(editor, R.id.btn_sticker_eraser_hardness);
        // Hardness takes effect on setProgress alone, with no confirm click, as blur radius 20.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(20);
        assertEquals(20, eraser.getBlurRadius(), 0);
        click(editor, R.id.btn_eraser_sticker_done);
        // Done copies the erased source into the sticker itself.
        assertEquals(0, Color.alpha(sticker.stickerBitmap.getPixel(middleX, middleY)));

        click(editor, R.id.btn_sticker_transparent);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        click(editor, R.id.btn_transparent_sticker_done);
        // Opacity progress 100 becomes the sticker's bitmap alpha, and the edit options show again
        // afterwards.
        assertEquals(100, sticker.getBitmapAlpha());
        assertTrue(editor.findViewById(R.id.ll_sticker_edit_option).isShown());
    }

    @Test
    public void dragPinchAndTwistMoveTheFramedPhoto() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_frame_btn);
        RecyclerView patterns = editor.findViewById(R.id.recyclerView_pattern);
        patterns.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTest.idle();
        View preview = editor.pipView;
        // frameBounds is copied, so later changes to it do not move the reference. A 30-px drag
        // from the frame's centre moves the photo's left edge by 30.
        RectF frame = new RectF(editor.pipView.frameBounds);
        RectF start = photoOnScreen(editor);
        stroke(preview, frame.centerX(), frame.centerY(), frame.centerX() + 30, frame.centerY());
        RectF dragged = photoOnScreen(editor);
        assertEquals(start.left + 30, dragged.left, 1);

        float cx = frame.centerX();
        float cy = frame.centerY();
        spread(preview, cx, cy);
        // The second pointer lifts first, then the first, ending the pinch before the photo is
        // measured.
        twoFingerTouch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy);
        touch(preview, MotionEvent.ACTION_UP, cx - 150, cy);
        RectF pinched = photoOnScreen(editor);
        assertTrue(pinched.width() > dragged.width() * 1.15f);

        // Two fingers turning 45 degrees about the centre.
        touch(preview, MotionEvent.ACTION_DOWN, cx - 100, cy);
        twoFingerTouch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        for (int degrees = 15; degrees <= 45; degrees += 15) {
            float dx = (float) (100 * Math.cos(Math.toRadians(degrees)));
            float dy = (float) (100 * Math.sin(Math.toRadians(degrees)));
            twoFingerTouch(preview, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        float[] values = new float[9];
        editor.imageMatrix.getValues(values);
        // atan2 of MSKEW_Y over MSCALE_X gives the rotation angle whatever the uniform scale, here
        // 45 ± 1.
        assertEquals(45, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 1);

        // On to 3 degrees short of a right angle, where it snaps.
        for (int degrees : new int[]{60, 75, 87}) {
            float dx = (float) (100 * Math.cos(Math.toRadians(degrees)));
            float dy = (float) (100 * Math.sin(Math.toRadians(degrees)));
            twoFingerTouch(preview, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        editor.imageMatrix.getValues(values);
        assertEquals(90, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.1);
    }

    @Test
    public void pinchWithoutAFrameZoomsThePhotoAboutItsCentre() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        View preview = editor.pipView;
        RectF start = photoOnScreen(editor);
        float cx = start.centerX();
        float cy = start.centerY();
        spread(preview, cx, cy);
        RectF pinched = photoOnScreen(editor);
        assertTrue(pinched.width() > start.width() * 1.15f);
        // With no frame, the pinch keeps the photo's centre fixed within 1 px.
        assertEquals(cx, pinched.centerX(), 1);
        assertEquals(cy, pinched.centerY(), 1);
    }

    @Test
    public void discardAsksAndClosesTheEditor() throws Exception {
        FrameEditorActivity editor = openEditor(R.id.rlt_main_edit_btn);
        click(editor, R.id.button_cancel_pip_image);
        // Cancel only shows the confirm dialog. The editor finishes after the positive button is
        // pressed.
        assertFalse(editor.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertTrue(editor.isFinishing());
    }
}

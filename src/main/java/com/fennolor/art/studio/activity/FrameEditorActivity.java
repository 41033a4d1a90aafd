/*
 * Runs a photo editor that puts a decoded photo under a chosen frame pattern, lets the user move,
 * pinch, rotate, flip, crop, blur and filter it, adds image and text stickers, and exports the
 * result. onCreate decodes the photo into originalBitmap and measures the screen before it builds
 * the inner FramePreviewView, because the view's layout reads those fields, and only then creates
 * the tool pages and fragments. Pattern choices arrive through PatternSelectListener, which
 * installs a pattern with a matching black mask and re-lays out the view. Fragment and slider
 * callbacks replace originalBitmap or processedBitmap and ask for a redraw. SaveImageTask redraws
 * everything into an export bitmap and routes the saved file by action code.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StickerGridAdapter;
import analytics.Analytics;
import bitmaps.BitmapLoader;
import blur.BlurOptions;
import blur.BlurProcessor;
import cache.OverlayCache;
import cas2.waterfall.photo.editor.R;
import crop.CropFragment;
import fragments.EffectFragment;
import fragments.OverlayFragment;
import app.stickers.ui.StickerFrameFragment;
import gesture.RotateGestureDetector;
import loader.StickerImageLoader;
import model.FrameData;
import pattern.PatternManager;
import app.post.AppPrefs;
import app.post.TutorialHelper;
import task.BackgroundTask;
import util.AlertDialogs;
import util.AppUtils;
import util.LayoutConfig;

import com.fennolor.art.studio.fragment.blur.BlurEraserFragment;
import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerEraserView;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerItemView;
import com.fennolor.art.studio.sticker.StickerOverlayHelper;
import com.fennolor.art.studio.sticker.StickerSliderDialog;
import com.fennolor.art.studio.textsticker.TextMatrix;
import com.fennolor.art.studio.textsticker.TextSticker;
import com.fennolor.art.studio.textsticker.TextStickerEvent;
import com.fennolor.art.studio.textsticker.TextStickerListener;
import com.fennolor.art.studio.textsticker.TextStickerManager;
import com.fennolor.art.studio.textsticker.TextStickerView;
import com.google.android.gms.ads.AdSize;
import com.photo.frame.ads.AdBannerHelper;

import java.util.List;

/**
 * Footer tabs 0–5 (overlay, frame, tool, sticker, blend, blur) map one-to-one onto ViewFlipper
 * children 0–5, and child 7 means no tool page is open. Image stickers arrive through
 * onStickerSelected as the StickerClickListener, and text stickers are added through
 * textStickerManager. Both kinds are children of stickerContainer, which sits above the preview
 * and is re-projected whenever the photo's matrix changes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity
        implements StickerClickListener {

    /**
     * Indexed by tab number. selectTab paints the selected button with its white icon and puts the
     * previous one back to the matching PINK_ICONS entry, so both arrays must keep the same order
     * as footerButtons.
     */
    private static final int[] WHITE_ICONS = {
            R.drawable.ic_overlay_white,
            R.drawable.ic_frame_white,
            R.drawable.ic_tool_white,
            R.drawable.ic_sticker_white,
            R.drawable.ic_blend_white,
            R.drawable.ic_blur_white
    };

    /** Pink versions for unselected tabs. */
    private static final int[] PINK_ICONS = {
            R.drawable.ic_overlay,
            R.drawable.ic_frame_pink,
            R.drawable.ic_tool_pink,
            R.drawable.ic_sticker_pink,
            R.drawable.ic_blend_pink,
            R.drawable.collage_blur_pink
    };

    /**
     * Built in onCreate once the screen size and photo are known. Most tools reach the photo
     * through it, and it stays null if onCreate finished early on a decode failure.
     */
    FramePreviewView pipView;
    RelativeLayout pipMainLayout;
    Context context = this;
    /**
     * Decoded photo at the base of every render. Crop and blur-save replace it, the filter
     * fragment takes it as its source, and onDestroy recycles it.
     */
    Bitmap originalBitmap;
    /**
     * Filtered, blurred or effect-applied version of the photo. Whenever it is set and not
     * recycled, drawing, crop and blur use it in place of originalBitmap, because photoMode is 2.
     */
    Bitmap processedBitmap;
    /**
     * Smart banner height in pixels. resetLayout subtracts it from the usable height and adds half
     * of it to the vertical centre, which pushes the content down by half the banner.
     */
    private float adHeight;
    /**
     * Measured by a one-shot layout listener. It is 0 until the first layout pass, and until then
     * resetLayout reserves header_height for the footer instead.
     */
    private int footerHeight;
    /**
     * Action codes for SaveImageTask: 3 opens the save screen, 4 shows a toast and finishes, and 5
     * shares the image. Any other code only dismisses the progress dialog.
     */
    int saveQuitAction = 4;
    int shareAction = 5;
    int saveAction = 3;
    FragmentActivity fragmentActivity = this;
    FrameLayout stickerContainer;
    TextStickerManager textStickerManager;
    private FrameLayout stickerEditLayout;
    private FrameLayout eraserLayout;
    private LinearLayout stickerOptionLayout;
    private LinearLayout eraserOptionLayout;
    private LinearLayout transparentOptionLayout;
    private SeekBar stickerOpacitySeekBar;
    /**
     * 140 dp converted to pixels in onCreate. updateBounds subtracts it from screenHeight to get
     * availableHeight; at density 2.0 it is 280 px.
     */
    float bottomMargin;

    private int selectedButtonId;
    private StickerItemView currentSticker;
    private StickerEraserView eraserView;

    /**
     * Modes 0 and 2 make drawing, crop and blur prefer processedBitmap. Nothing in this class
     * assigns another value.
     */
    int photoMode = 2;
    /**
     * Maps photo pixels to screen pixels. resetLayout creates it on first use, and drags, pinches,
     * rotations and flips post-multiply it. getCombinedMatrix copies it for the text stickers.
     */
    Matrix imageMatrix;
    /**
     * Maps the pattern bitmap to the screen with the layout scale and offset. resetLayout rebuilds
     * it on every call.
     */
    Matrix overlayMatrix;
    /**
     * Applies the same scale and offset as overlayMatrix, but to the black mask. getScaleCenter
     * and frameBounds come from it, so pinches pivot on the frame's centre.
     */
    Matrix baseMatrix;
    /**
     * Reused buffer returned by getCombinedMatrix. Every call hands back the same instance, so a
     * caller must not hold it across another call.
     */
    Matrix combinedMatrix = new Matrix();
    Matrix extraMatrix = new Matrix();
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * -1 means there is no frame: the view draws the bare photo, export crops to the photo, and
     * touch gestures are not handled. setFrameBitmaps stores a non-negative index only together
     * with a non-null pattern and mask.
     */
    int selectedFrameIndex = -1;
    int textContainerId = R.id.pip_text_view_fragment_container;

    ViewFlipper toolFlipper;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    StickerOverlayHelper stickerHelper;
    /**
     * Index of the highlighted footer tab, or -1 when none is highlighted. selectTab reads it to
     * un-highlight the previous tab.
     */
    private int selectedTab = -1;
    /**
     * Filled by selectTab on first use with the six footer buttons, in the same order as the icon
     * arrays.
     */
    Button[] footerButtons;
    private RecyclerView patternRecycler;
    private RecyclerView colorRecycler;
    private LinearLayout colorContainer;
    private LinearLayout patternContainer;
    private LinearLayout transparentPhotoLayout;
    private TextView transparentFrameText;
    private TextView blurValueText;
    private OverlayFragment filterFragment;
    private CropFragment cropFragment;
    private BlurEraserFragment blurFragment;
    private EffectFragment effectFragment;
    private StickerFrameFragment shopFragment;

    private FrameData frameData;
    private int imageOrientationValue;
    /**
     * Opaque black mask the size of overlayBitmap, drawn under the photo. Because the photo paint
     * uses SRC_IN, the photo shows only inside this rectangle.
     */
    Bitmap frameBitmap;
    Bitmap overlayBitmap;
    /**
     * Decoded on the first sticker pick and then shared by every StickerItemView.
     */
    Bitmap removeIcon;
    Bitmap scaleIcon;

    /**
     * setupPatternAdapter replaces it at startup and again after a frame download. onDestroy
     * recycles its cachedBitmap.
     */
    private PatternManager patternManager;
    /**
     * Null when OverlayCache holds no overlay items. In that case the overlay button is never made
     * visible here and no overlay can be preselected.
     */
    private StickerGridAdapter overlayAdapter = null;

    /**
     * Activity creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        bottomMargin = 140.0F * (this.getResources().getDisplayMetrics().density);

        // Get selected image
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because they are read without a null check.
        // selectedImagePath, orientationImage and fromFile decide how the photo is decoded.
        String selectedImagePath = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");
        imageOrientationValue = extras.getInt("orientationImage");
        boolean isFile = getIntent().getExtras().getBoolean("fromFile");
        originalBitmap = loadBitmap(selectedImagePath, imageOrientationValue, isFile);

        /* Upscale small images */
        if (originalBitmap != null && originalBitmap.getWidth() < 500) {
            originalBitmap =  AppUtils.enlargeBitmap(originalBitmap);
        }

        // On a failed decode the activity shows an error and finishes before any view, fragment or
        // listener is set up, so nothing below runs.
        if (originalBitmap == null) {
            Toast toast = Toast.makeText(
                    context,
                    this.getString(R.string.save_image_lib_loading_error_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            this.finish();
            return;
        } else {
            onBitmapReady(originalBitmap);
        }
        WindowManager windowManager = getWindowManager();
        // Get screen width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        pipMainLayout = findViewById(R.id.layout_pip_main);
        // Set before the view is created, because resetLayout subtracts it from the usable height.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // Constructed after originalBitmap, the screen size and adHeight are set. footerHeight is
        // still 0 here, so the first layout reserves header_height for the footer.
        pipView = new FramePreviewView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        pipMainLayout.addView(pipView, layoutParams);

        toolFlipper = findViewById(R.id.pip_view_flipper);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // Creates the filter fragment with the current photo. Its callback later fills
        // processedBitmap and redraws the preview.
        initFilterFragment();
        FrameLayout adsSponsoredLayout = findViewById(R.id.ll_frame_sponsored);

        // Registered devices get no banner; all others load one into the sponsored layout.
        if (AppPrefs.isDeviceRegistered(this)) {
            adsSponsoredLayout.setVisibility(View.GONE);
        } else {
            AdBannerHelper.loadBanner(this, adsSponsoredLayout, 1);

        }
        patternRecycler = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorContainer = findViewById(R.id.color_container);


        patternRecycler.setLayoutManager(patternLayoutManager);
        // Creates the patternManager field. colorContainer must be found first because it is
        // passed in.
        setupPatternAdapter();
        patternRecycler.setAdapter(this.patternManager.adapter);
        patternRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorManager = new LinearLayoutManager(context);
        colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorManager);

        // Sticker and text children are drawn over the preview. The hierarchy listener hooks each
        // added child's touch-up, so its data records the current photo matrix.
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());
        LinearLayoutManager overlayLayoutManager = null;
        List<StickerItem> overlayList = OverlayCache.overlayItems;
        // Also decides which footer child's width the tutorial scroll below uses.
        boolean hasOverlays = (overlayList != null && overlayList.size() > 0);

        if (hasOverlays) {
            findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);

            overlayAdapter = new StickerGridAdapter(overlayList, this, R.layout.item_overlay_pattern);
            overlayAdapter.setSelectable(false);
            overlayAdapter.setSingleSelect(true);
            overlayAdapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {

                @Override
                public void onItemClick(StickerItem resItem, int position) {
                    // Tapping the overlay that is already selected does nothing, so the filter
                    // renders again only when the choice changes.
                    if (overlayAdapter.getSelectedPosition() != position) {
                        filterFragment.setOverlay(true, resItem.drawableId);
                        filterFragment.refresh();
                        overlayAdapter.setSelectedPosition(position);
                    }
                }
            });
            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            RecyclerView overlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            overlayRecycler.setAdapter(overlayAdapter);

            SeekBar opacitySeek = findViewById(R.id.skb_frame_overlay_transparent);
            AppUtils.tintSeekBar(this, opacitySeek);

            // Opacity goes to the filter only when the thumb is released, so a drag causes one
            // render instead of one per progress step.
            opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    filterFragment.setOpacity(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });
        }

        FrameLayout fragmentContainer = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams shopParams = fragmentContainer.getLayoutParams();
        float itemHeight = this.getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        int statusHeight = AppUtils.getStatusBarHeight(this);
        // Leaves room for two and a half grid rows plus the shop header and the status bar. With
        // 100 px items, a 50 px header and a 24 px status bar: 200 + 50 + 50 + 24 = 324 px.
        shopParams.height = (int) (itemHeight * 2 + itemHeight / 2 + this.getResources().getDimension(R.dimen.height_header_sticker_frame) + statusHeight);
        shopParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fragmentContainer.setLayoutParams(shopParams);

        toolFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        final HorizontalScrollView footer = findViewById(R.id.pip_footer);
        // Records the footer's height on the first layout pass and then unregisters itself. The
        // removal method was renamed at Jelly Bean, which is why there are two calls.
        footer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        footerHeight = footer.getHeight();
                    }
                });
        footer.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();

        // The text editor container is raised last so it stays above the footer, header and
        // decoration layers raised before it.
        findViewById(textContainerId).bringToFront();

        // Restore
        textStickerManager = new TextStickerManager();

        stickerHelper = new StickerOverlayHelper();
        // After recreation, text stickers are rebuilt into stickerContainer and
        // stickerHelper.removeStickerFragment is run on the same container.
        if (savedInstanceState != null) {
            if (textStickerManager != null) {
                textStickerManager.restoreTextStickers(fragmentActivity, stickerContainer, textContainerId);
            }

            if (stickerHelper != null) {
                stickerHelper.removeStickerFragment(fragmentActivity, stickerContainer);
            }
        }


        // The foreground, background, blur and sticker-opacity bars all share seekBarListener,
        // which tells them apart by view id.
        SeekBar foregroundSeek = findViewById(R.id.skb_pip_foreground);
        foregroundSeek.setOnSeekBarChangeListener(seekBarListener);
        foregroundSeek.getProgressDrawable().setColorFilter(ContextCompat.getColor(
                this, R.color.red_main), PorterDuff.Mode.SRC_IN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            foregroundSeek.getThumb().setColorFilter(ContextCompat.getColor(
                    this, R.color.red_main), PorterDuff.Mode.SRC_IN);
        }

        SeekBar backgroundSeek = findViewById(R.id.skb_pip_background);
        backgroundSeek.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.tintSeekBar(this, backgroundSeek);

        SeekBar blurSeekBar = findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.tintSeekBar(this, blurSeekBar);

        transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        transparentFrameText = findViewById(R.id.txt_frame_transparent_frame);
        blurValueText = findViewById(R.id.pip_blur_text_view);
        frameData = new FrameData();
        showShopFragment();
        // The effect fragment is added hidden here and shown later by showEffectEditor.
        showEffectFragment();
        // A crop or blur tool found again after recreation gets its listener and photo back
        // before its view is made.
        if (getSupportFragmentManager().findFragmentByTag("crop_fragment") != null) {
            showCropFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("blur_fragment") != null) {
            showBlurFragment();
        }

        // Meme mode hides the frame button. When no sticker was passed, it adds top and bottom
        // placeholder captions, then closes the tool page by showing page 7.
        boolean meme = extras.getBoolean("meme", false);

        if (meme) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            String sticker = extras.getString("selectedSticker", null);
            if (TextUtils.isEmpty(sticker)) {
                addMemeText("TOP TEXT", true);
                addMemeText("BOTTOM TEXT", false);
            }

            setToolPage(7);
        }
        else {
            // A named sticker opens a tool tab. The default-overlay name opens the overlay tab and
            // preselects the overlay at selectedStickerPos when that index is inside the list; any
            // other name opens the sticker tab.
            String selectedSticker = extras.getString("selectedSticker", null);
            if (selectedSticker != null && !selectedSticker.equals("")) {
                if (selectedSticker.equals("_default_overlay")) {
                    setToolPage(0);
                    if (overlayAdapter != null) {
                        int selectedOverlayPos = extras.getInt("selectedStickerPos", -1);

                        // Example: with three overlays, position 2 is applied and scrolled into
                        // view, while position 3 or -1 leaves the overlay unchanged.
                        if (selectedOverlayPos >= 0
                                && overlayList != null
                                && overlayList.size() > selectedOverlayPos) {
                            StickerItem stickerItem = overlayList
                                    .get(selectedOverlayPos);

                            filterFragment.setOverlay(true,
                                    stickerItem.drawableId);
                            filterFragment.refresh();
                            overlayAdapter.setSelectedPosition(selectedOverlayPos);

                            // overlayLayoutManager is non-null whenever overlayAdapter is, since
                            // both are created together.
                            if (overlayLayoutManager != null) {
                                overlayLayoutManager.scrollToPosition(selectedOverlayPos);
                            }
                        }
                    }
                }
                else {
                    setToolPage(3);
                }

                // If the color list is showing, the pattern list replaces it.
                if (colorContainer.getVisibility() == View.VISIBLE) {
                    showPatternContainer();
                }
            }
            else {
                // Frame type 0 loads a pack frame by resource, 2 loads a downloaded frame by pack
                // name, and -2 closes the tools in the transparent state. Any other value selects
                // frame selectedFrameIndex, which is -1 here.
                int frameType = extras.getInt("selectedFrameType", -1);
                String pack = extras.getString("selectedPackFrame", null);

                if (frameType == 0) {
                    this.patternManager.loadPackFrame(pack, extras.getInt("selectedFrameRes", 0));
                    selectPipButton();
                }
                else if (frameType == 2) {
                    this.patternManager.loadDownloadedFrame(pack);
                    selectPipButton();
                }
                else if (frameType == -2) {
                    setToolPage(7);
                    if (colorContainer.getVisibility() == View.VISIBLE) {
                        showPatternContainer();
                    }

                    setTransparentState(true);
                }
                else {
                    this.patternManager.selectFrame(selectedFrameIndex, 0);
                    selectPipButton();
                }
            }
        }
        // On a counted editor open, once the sticker-tab tutorial has been seen, the footer
        // scrolls right by one child's width at 500 ms and back to the start at 1500 ms. That
        // child is index 0 when overlays exist and index 1 otherwise.
        boolean tutorialShown = AppPrefs.isTutorialStickerTabShown(this);
        if (AppPrefs.tryIncrementOpenEditor(this) && tutorialShown) {
            final LinearLayout targetView = findViewById(R.id.square_footer_inner_container);

            footer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    footer.scrollTo(targetView
                            .getChildAt(hasOverlays ? 0 : 1)
                            .getMeasuredWidth(), 0);
                }
            }, 500);

            footer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    footer.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 1500);
        }

        // First run only: one second after startup a tutorial points at the sticker tab, and the
        // flag is saved so it does not show again.
        if (!tutorialShown) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialHelper.showTutorial(
                            FrameEditorActivity.this,
                            findViewById(R.id.button_pip_sticker),
                            getString(R.string.tutorial_select_sticker_tab_title),
                            getString(R.string.tutorial_select_sticker_tab),
                            true
                    );
                    AppPrefs.setTutorialStickerTabShown(FrameEditorActivity.this, true);
                }
            }, 1000);
        }

        // Must run before any sticker enters edit mode or back is pressed, because those paths use
        // the layouts found here.
        eraserLayoutHolderInit();
        stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.tintSeekBar(this, stickerOpacitySeekBar);

        stickerOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Highlights one footer tab and clears the previous one. Indexes 0–5 select a tab. Any other
     * value, such as the -1 sent for page 7, only clears the old highlight and is then stored as
     * selectedTab.
     */
    private void selectTab(int tabIndex) {
        if (footerButtons == null) {
            footerButtons = new Button[6];
            footerButtons[0] = findViewById(R.id.button_frame_overlay);
            footerButtons[1] = findViewById(R.id.button_pip);
            footerButtons[2] = findViewById(R.id.button_pip_layout);
            footerButtons[3] = findViewById(R.id.button_pip_sticker);
            footerButtons[4] = findViewById(R.id.button_pip_blender);
            footerButtons[5] = findViewById(R.id.button_pip_blur);
        }

        // Deselect previous tab.
        if (selectedTab >= 0) {
            // Only values from -1 to 5 are ever stored, so a non-negative selectedTab is always a
            // valid button index.
            Button prev = footerButtons[selectedTab];
            prev.setBackgroundResource(R.drawable.collage_footer_button);
            prev.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, PINK_ICONS[selectedTab]),
                    null,
                    null);
            prev.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        // Select new tab.
        if (tabIndex >= 0 && tabIndex < WHITE_ICONS.length) {
            footerButtons[tabIndex].setBackgroundResource(R.color.red_main);
            footerButtons[tabIndex].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, WHITE_ICONS[tabIndex]),
                    null,
                    null);
            footerButtons[tabIndex].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        }

        selectedTab = tabIndex;
    }


    /**
     * Adds a caption in the impact.ttf font, placed relative to the laid-out photo. textHeight
     * simplifies to the text's bound height plus two paddings. A top caption therefore lands at
     * offsetY + bound height + padding/2, and a bottom caption at offsetY + scaledHeight −
     * padding/2. Example: a 1080 px wide screen gives padding ≈ 77; with offsetY 300 and text 60
     * px tall, the top caption's y is about 398.
     */
    private void addMemeText(String text, boolean top) {
        TextSticker sticker = new TextSticker(getResources().getDimension(R.dimen.frame_make_meme));
        sticker.setFont("fonts/impact.ttf", this);
        sticker.text = text;
        float y = pipView.offsetY;
        float padding = ((float) getResources().getDisplayMetrics().widthPixels) / 14;

        Rect bound = new Rect();
        sticker.paint.getTextBounds(sticker.text, 0, sticker.text.length(), bound);
        float textHeight = y + padding - (y - bound.height() - padding);
        if (top) {
            y += textHeight - ((3 * padding) / 2);
        }
        else {
            y += pipView.scaledHeight - (padding / 2);
        }
        textStickerManager.addTextSticker(fragmentActivity, stickerContainer, sticker,
                textContainerId, -1.0f, y);
    }

    /**
     * Load image from a file path or a content uri.
     */
    private Bitmap loadBitmap(String path, int orientation, boolean isFile) {
        // Paths flagged fromFile are decoded from the file system, and all others are parsed as a
        // content URI. Both calls pass the orientation and 1500 to BitmapLoader.
        if (isFile) {
            return BitmapLoader.decodeFile(path, orientation, 1500);
        }
        else {
            return BitmapLoader.decodeUri(this, Uri.parse(path), orientation, 1500);
        }
    }

    /**
     * Make the frame and its overlay.
     */
    private void setFrameBitmaps(int selectedFrameIndex, Bitmap pattern, Bitmap mask) {
        // Negative indexes are clamped to 0 before being stored, so a real pattern always leaves
        // selectedFrameIndex at 0 or above.
        if (selectedFrameIndex < 0) {
            selectedFrameIndex = 0;
        }

        // A missing pattern or mask falls back to the no-frame layout. The current bitmaps stay in
        // their fields.
        if (pattern == null || mask == null) {
            this.selectedFrameIndex = -1;
            if (pipView != null) {
                pipView.resetLayout();
                pipView.invalidate();
            }
            return;
        }

        // Update and invalidate.
        this.selectedFrameIndex = selectedFrameIndex;

        // From here on the activity owns the pattern and the mask. The previous pair is recycled
        // before replacement, so callers must not keep using bitmaps they handed in earlier.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }

        // The chosen pattern is stored in overlayBitmap and drawn on top with foregroundPaint. The
        // black mask is stored in frameBitmap and drawn under the photo.
        overlayBitmap = pattern;

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }

        frameBitmap = mask;

        // resetLayout rebuilds all matrices for the new frame size before the redraw.
        if (pipView != null) {
            pipView.resetLayout();
            pipView.invalidate();
        }


        AppUtils.trackFrameUsage(context);
    }

    /**
     * Confirm discard.
     */
    private void confirmDiscard() {
        // The positive answer finishes the activity and drops all edits.
        AlertDialogs.showConfirmDialog(
                this,
                null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true,
                true,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Set transparent state.
     */
    private void setTransparentState(boolean isTransparent) {
        // True means no frame: the transparent-photo controls are hidden and the label reads
        // transparent_photo. False shows the controls with the transparent_frame label.
        if (isTransparent) {
            transparentPhotoLayout.setVisibility(View.GONE);
            transparentFrameText.setText(getString(R.string.transparent_photo));
        }
        else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
            transparentFrameText.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Finish the sticker erasing.
     */
    private void finishEraser(boolean isSaveChange) {
        // Does nothing unless an eraser session is open, so callers such as myClickHandler can
        // call it unconditionally. Saving swaps the erased bitmap into the sticker. Either way the
        // sticker's alpha is restored from the eraser, which undoes the 0 that startEraser set.
        if (eraserView == null) {
            return;
        }

        if (isSaveChange) {
            currentSticker.stickerBitmap = eraserView.getSourceBitmap();
        }

        currentSticker.setBitmapAlpha(eraserView.getBitmapAlpha());

        // Finish editing.
        eraserLayout.removeView(eraserView);
        eraserView = null;
        eraserOptionLayout.setVisibility(View.GONE);
        stickerOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Start sticker erasing.
     */
    private void startEraser() {
        // Needs currentSticker, which onEditModeEntered sets. The sticker is hidden at alpha 0
        // while the eraser view is on top. Undo and redo start disabled until eraserStageListener
        // enables them.
        eraserView = new StickerEraserView(this, currentSticker);
        eraserView.setUndoRedoStageChangeListener(eraserStageListener);
        eraserLayout.addView(eraserView);
        currentSticker.setBitmapAlpha(0);

        // Update options.
        eraserOptionLayout.setVisibility(View.VISIBLE);
        stickerOptionLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.pip_header).bringToFront();
    }

    /**
     * Hide the color list and show the pattern list.
     */
    private void showPatternContainer() {
        // colorContainer is looked up again if it is missing. patternContainer comes from
        // setupPatternAdapter, which must have run first.
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }

        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for a null URI. Otherwise it opens SaveActivity with the image, folder name,
     * hashtag and ad flags. Any saveMessage from the launching intent is forwarded, and a
     * non-empty one also sets analytics user flags.
     */
    private void startSaveActivity(Uri resultUriSave) {
        if (resultUriSave != null) {
            Intent intentSave = new Intent(context, SaveActivity.class);
            intentSave.putExtra("imagePath", resultUriSave.toString());
            intentSave.putExtra("is_save_image", true);
            intentSave.putExtra("folder",
                    getString(R.string.directory));
            intentSave.putExtra("twitter_message",
                    getString(R.string.hashtag_twitter) + " ");
            intentSave.putExtra("should_show_ads", !AppPrefs.isDeviceRegistered(context));

            if (getIntent() != null && getIntent().getExtras() != null) {
                intentSave.putExtra("saveMessage", getIntent().getExtras().getString("saveMessage"));

                if (!TextUtils.isEmpty(getIntent().getExtras().getString("saveMessage"))) {
                    Analytics.setUserFlags(this, false, true, false);
                }
            }

            intentSave.putExtra("show_inter_ad", true);

            startActivity(intentSave);
        }
    }

    /**
     * Select the frame tab.
     */
    private void selectPipButton() {
        // Recording the frame button as selected makes a second tap on it close the tool page in
        // myClickHandler.
        selectedButtonId = R.id.button_pip;
        setToolPage(1);
    }

    /**
     * Show the tool page of the given index; 7 hides the tools.
     */
    void setToolPage(int index) {
        // Returns at once while the flipper does not exist yet, and updates the tab highlight even
        // when the page is already showing. Slide direction depends on the current page. Page 0
        // always enters from the left. Page 1 enters from the right only when leaving page 0.
        // Pages 2–5 enter from the left only when coming from page 7. Page 7 always enters from
        // the right. Example: going from page 0 to 3 slides in from the right. Any other index
        // changes nothing.
        if (toolFlipper == null) {
            return;
        }

        int pageIndex = toolFlipper.getDisplayedChild();
        if (index == 0) {
            selectTab(0);
            if (pageIndex == 0) return;
            toolFlipper.setInAnimation(slideInLeft);
            toolFlipper.setOutAnimation(slideOutRight);
            toolFlipper.setDisplayedChild(0);
        }
        else if (index == 1) {
            selectTab(1);
            if (pageIndex == 1) return;
            if (pageIndex == 0) {
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
            }
            else {
                toolFlipper.setInAnimation(slideInLeft);
                toolFlipper.setOutAnimation(slideOutRight);
            }
            toolFlipper.setDisplayedChild(1);
        }
        else if (index == 2) {
            selectTab(2);
            if (pageIndex == 2) return;
            if (pageIndex == 7) {
                toolFlipper.setInAnimation(slideInLeft);
                toolFlipper.setOutAnimation(slideOutRight);
            }
            else {
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
            }
            toolFlipper.setDisplayedChild(2);
        }
        else if (index == 3) {
            selectTab(3);
            if (pageIndex == 3) return;
            if (pageIndex == 7) {
                toolFlipper.setInAnimation(slideInLeft);
                toolFlipper.setOutAnimation(slideOutRight);
            }
            else {
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
            }
            toolFlipper.setDisplayedChild(3);
        }
        else if (index == 4) {
            selectTab(4);
            if (pageIndex == 4) return;
            if (pageIndex == 7) {
                toolFlipper.setInAnimation(slideInLeft);
                toolFlipper.setOutAnimation(slideOutRight);
            }
            else {
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
            }
            toolFlipper.setDisplayedChild(4);
        }
        else if (index == 5) {
            selectTab(5);
            if (pageIndex == 5) return;
            if (pageIndex == 7) {
                toolFlipper.setInAnimation(slideInLeft);
                toolFlipper.setOutAnimation(slideOutRight);
            }
            else {
                toolFlipper.setInAnimation(slideInRight);
                toolFlipper.setOutAnimation(slideOutLeft);
            }
            toolFlipper.setDisplayedChild(5);
        }
        else if (index == 7) {
            selectTab(-1);
            if (pageIndex == 7) return;
            toolFlipper.setInAnimation(slideInRight);
            toolFlipper.setOutAnimation(slideOutLeft);
            toolFlipper.setDisplayedChild(7);
        }

    }

    /**
     * Show / hide effect fragment.
     */
    void toggleEffectFragment(boolean show) {
        // A transaction runs only when the visibility would actually change, and it allows state
        // loss so it can run after the state has been saved. The container is raised on every
        // call.
        if (show && effectFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(effectFragment)
                    .commitAllowingStateLoss();
        }

        if (!show && effectFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(effectFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Created only once; later calls keep the existing fragment. Its ready callback stores each
     * rendered bitmap in processedBitmap and posts a redraw.
     */
    private void initFilterFragment() {
        if (filterFragment == null) {
            filterFragment = new OverlayFragment();
            filterFragment.setSourceBitmap(originalBitmap);

            filterFragment.setAutoSize(true);
            filterFragment.setHostActivity(this);
            filterFragment
                    .setOnBitmapReadyListener(new OverlayFragment.OnBitmapReadyListener() {

                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            processedBitmap = bitmap;
                            pipView.postInvalidate();
                        }
                    });
        }
    }

    /**
     * The instance found by tag and a new instance get the same listener and the same source
     * choice: processedBitmap when it is set and not recycled (photoMode 0 or 2), otherwise
     * originalBitmap. Only a new instance is added under the crop_fragment tag, with the launching
     * intent's extras as its arguments.
     */
    void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                if (photoMode == 0
                        || photoMode == 2) {
                    cropFragment.setBitmap(processedBitmap);
                }
                else {
                    cropFragment.setBitmap(originalBitmap);
                }
            }
            else {
                cropFragment.setBitmap(originalBitmap);
            }

            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container,
                    cropFragment, "crop_fragment").commitAllowingStateLoss();
        }
        else {
            cropFragment.setCropListener(cropListener);
            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                if (photoMode == 0
                        || photoMode == 2) {
                    cropFragment.setBitmap(processedBitmap);
                }
                else {
                    cropFragment.setBitmap(originalBitmap);
                }
            }
            else {
                cropFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Uses the same lookup and source choice as showCropFragment, under the blur_fragment tag. The
     * source goes to setSourceBitmap and the action listener is blurListener.
     */
    private void showBlurFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();
        blurFragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");

        if (blurFragment == null) {
            blurFragment = BlurEraserFragment.newInstance("blur");
            blurFragment.setActionListener(blurListener);
            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                if (photoMode == 0
                        || photoMode == 2) {
                    blurFragment.setSourceBitmap(processedBitmap);
                }
                else {
                    blurFragment.setSourceBitmap(originalBitmap);
                }
            }
            else {
                blurFragment.setSourceBitmap(originalBitmap);
            }

            blurFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container,
                    blurFragment, "blur_fragment").commitAllowingStateLoss();
        }
        else {
            blurFragment.setActionListener(blurListener);
            if (processedBitmap != null && !processedBitmap.isRecycled()) {
                if (photoMode == 0
                        || photoMode == 2) {
                    blurFragment.setSourceBitmap(processedBitmap);
                }
                else {
                    blurFragment.setSourceBitmap(originalBitmap);
                }
            }
            else {
                blurFragment.setSourceBitmap(originalBitmap);
            }
        }
    }

    /**
     * Runs once per activity instance. An instance restored under FULL_FRAGMENT gets the current
     * photo and frame data straight away, while a new one gets the intent extras and is added.
     * Either way it is then hidden, and transaction exceptions are swallowed so startup continues.
     */
    void showEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (EffectFragment) getSupportFragmentManager()
                    .findFragmentByTag("FULL_FRAGMENT");

            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container,
                            effectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            }
            else {
                effectFragment.setFrameData(originalBitmap, frameData);
            }

            try {
                getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
            } catch (Exception ex) {
            }


            // Applying stores the effect output in processedBitmap, passes the returned frame data
            // to pipView.setFrameData and hides the fragment. Cancelling only hides it and
            // redraws.
            effectFragment.setEffectListener(new EffectFragment.EffectListener() {

                @Override
                public void onEffectCancelled() {
                    toggleEffectFragment(false);
                    pipView.postInvalidate();
                }

                @Override
                public void onEffectApplied(Bitmap effectBitmap, FrameData data) {
                    processedBitmap = effectBitmap;
                    pipView.setFrameData(data);
                    pipView.postInvalidate();
                    getSupportFragmentManager().beginTransaction()
                            .hide(effectFragment).commitAllowingStateLoss();
                    pipView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Adds the sticker shop once and reuses an instance already registered under ShopFragmentTab.
     * It uses a plain commit, so it must run before state is saved, as it does from onCreate.
     */
    void showShopFragment() {
        if (shopFragment == null) {
            shopFragment = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = new StickerFrameFragment();
                shopFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container,
                        shopFragment,
                        "ShopFragmentTab").commit();
            }
        }
    }

    /**
     * Deselects every image sticker in the container, then selects the given one.
     * onStickerSelected calls this before adding the new view, so the loop never deselects it.
     */
    void selectSticker(StickerItemView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View stickerImageView = stickerContainer.getChildAt(i);

                if (stickerImageView != null && stickerImageView instanceof StickerItemView) {
                    ((StickerItemView) stickerImageView).setViewSelected(false);
                }
            }
        }

        stickerView.setViewSelected(true);
    }

    /**
     * Update decoration
     */
    void applyMatrixToTexts(Matrix matrix) {
        // Re-projects the text stickers that have a fixed matrix: each view gets its own stored
        // matrix post-multiplied by combinedMatrix. The field is used rather than the parameter,
        // and the two match because every caller here passes getCombinedMatrix(). Children without
        // a fixed matrix are left as they are, and a null argument skips the pass.
        if (matrix != null) {
            // update decoration view if existed
            if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
                int decorateCount = stickerContainer.getChildCount();
                for (int i = 0; i < decorateCount; i++) {
                    TextStickerView textView = (TextStickerView) stickerContainer.getChildAt(i);
                    TextStickerEvent stkData = textView.getData();
                    TextMatrix mat = stkData.getFixedMatrix();
                    if (mat != null) {
                        // start with fixed matrix
                        textView.setMatrix(mat);
                        // add additional matrix
                        TextMatrix outputMatrix = new TextMatrix(stkData.getMatrix());
                        outputMatrix.postConcat(combinedMatrix);
                        textView.setMatrix(outputMatrix);
                        // finally invalidate view
                        textView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Click handler for the layout's buttons. Any open eraser session is discarded and the current
     * sticker deselected first. Tapping the button that opened the visible tool closes it. Text,
     * adjustment, crop and blur open their own editors; they close the tool page and clear
     * selectedButtonId, so the next tab tap always opens its page.
     */
    public void myClickHandler(View view) {
        finishEraser(false);
        if (currentSticker != null) {
            currentSticker.setViewSelected(false);
        }

        int id = view.getId();
        if (selectedButtonId == id) {
            // Hide toolbar.
            setToolPage(7);
            selectedButtonId = -1;
        }
        else if (id == R.id.button_frame_overlay) {
            setToolPage(0);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-Overlay");
        }
        else if (id == R.id.button_pip_sticker) {
            setToolPage(3);
            selectedButtonId = id;

            if (!AppPrefs.isTutorialStickerShown(this)) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getStickerView may return null. In that case neither the tutorial nor
                        // its shown flag is set, and a later tap on the sticker tab tries again.
                        View stickerView = shopFragment.getStickerView(0, 6);
                        if (stickerView != null) {
                            TutorialHelper.showTutorial(
                                    FrameEditorActivity.this,
                                    stickerView,
                                    getString(R.string.tutorial_select_sticker_title),
                                    getString(R.string.tutorial_select_sticker),
                                    true
                            );
                            AppPrefs.setTutorialStickerShown(FrameEditorActivity.this, true);
                        }
                    }
                }, 1000);
            }

            Analytics.logEvent(this, "Frame-Sticker");
        }
        else if (id == R.id.button_pip_text) {
            setToolPage(7);
            if (textStickerManager != null) {
                textStickerManager.showTextEditor(fragmentActivity, stickerContainer, textContainerId);
            }

            selectedButtonId = -1;
            Analytics.logEvent(this, "Frame-Text");
        }
        else if (id == R.id.button_pip_adj) {
            setToolPage(7);
            showEffectEditor();
            selectedButtonId = -1;
            Analytics.logEvent(this, "Frame-Adjustment");
        }
        else if (id == R.id.button_pip) {
            setToolPage(1);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-FrameBtn");
        }
        else if (id == R.id.button_save_pip_image) {
            saveImage(saveAction);
        }
        else if (id == R.id.button_cancel_pip_image) {
            confirmDiscard();
        }
        else if (id == R.id.button_pip_layout) {
            setToolPage(2);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-Tool");
        }
        else if (id == R.id.button_straighten_rotate_left) {
            // transformImage codes: 3 rotates by −90°, 2 by +90°, 4 flips horizontally, 5 flips
            // vertically, and 0 re-lays out from scratch.
            pipView.transformImage(3);
        }
        else if (id == R.id.button_straighten_rotate_right) {
            pipView.transformImage(2);
        }
        else if (id == R.id.button_straighten_flip_horizontal) {
            pipView.transformImage(4);
        }
        else if (id == R.id.button_straighten_flip_vertical) {
            pipView.transformImage(5);
        }
        else if (id == R.id.nocrop_center) {
            pipView.transformImage(0);
        }
        else if (id == R.id.button_pip_crop) {
            setToolPage(7);
            showCropFragment();
            selectedButtonId = -1;
            Analytics.logEvent(this, "Frame-Crop");
        }
        else if (id == R.id.button_pip_blur) {
            setToolPage(7);
            showBlurFragment();
            selectedButtonId = -1;
            Analytics.logEvent(this, "Frame-Blur");
        }
        else if (id == R.id.button_pip_blender) {
            setToolPage(4);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-Transparent");
        }
        else if (id == R.id.button_collage_pattern_download) {
            // The frame shop opens only with a network connection and a loaded catalog that lists
            // frames. Its result comes back under request code 2312.
            if (AppUtils.isNetworkAvailable(this)) {
                if (LayoutConfig.catalog != null
                        && LayoutConfig.catalog.getFrames() != null) {
                    Analytics.logEvent(this, "Frame-FrameShop");
                    Intent shopIntent = new Intent(this, ShopActivity.class);
                    shopIntent.putExtra("is_frame_shop", true);
                    startActivityForResult(shopIntent, 2312);
                }
                else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            }

            else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.rlt_fragment_sticker_shop) {
            // The sticker shop needs the same network and catalog checks, here for stickers, and
            // returns under request code 2311.
            if (AppUtils.isNetworkAvailable(this)) {
                if (LayoutConfig.catalog != null
                        && LayoutConfig.catalog.getStickers() != null) {
                    Analytics.logEvent(this, "Frame-StickerShop");
                    Intent shopIntent = new Intent(this, ShopActivity.class);
                    shopIntent.putExtra("is_frame_shop", false);
                    startActivityForResult(shopIntent, 2311);
                }
                else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            }

            else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.hide_color_container) {
            showPatternContainer();
        }
        else if (effectFragment != null && effectFragment.isVisible()) {
            effectFragment.myClickHandler(view);
        }
    }

    /**
     * Returns an opaque black bitmap the size of the source, used as the mask under the photo.
     * drawContent paints the photo over it with SRC_IN, so the photo fills the mask rectangle and
     * the background slider's alpha on the mask carries through to the photo.
     */
    public Bitmap createBlackBackground(Bitmap source) {
        Bitmap destination = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destination);
        canvas.drawColor(Color.BLACK);
        return destination;
    }

    @Override
    public void onAdjustProgress(int progress) {
    }

    @Override
    public void onFontSelected(String fontName) {
    }

    /**
     * Results are handled only with RESULT_OK and data. The sticker shop reloads and selects
     * stickers; the frame shop rebuilds the patterns and loads the chosen downloaded frame.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the sticker shop, a finished download reloads the shop's stickers and a returned
        // sticker name is selected in it.
        if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if (downloadCompleted) {
                    if (shopFragment != null) {
                        shopFragment.reloadStickers();

                    }
                }

                String useSticker = data.getStringExtra("is_use_sticker");
                if (useSticker != null && !useSticker.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.selectSticker(useSticker);
                    }
                }
            }
        }

        else if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if (downloadCompleted) {
                    // A finished frame download builds a new PatternManager, so its adapter must
                    // be attached to the recycler again.
                    setupPatternAdapter();
                    patternRecycler.setAdapter(patternManager.adapter);
                    patternManager.adapter.notifyDataSetChanged();
                }

                // The frame shop returns its choice under the same is_use_sticker key as the
                // sticker shop. selectedFrameIndex is cleared before the downloaded frame is
                // loaded.
                String useFrame = data.getStringExtra("is_use_sticker");
                if (useFrame != null && !useFrame.equals("")) {
                    selectedFrameIndex = -1;
                    patternManager.loadDownloadedFrame(useFrame);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first unwinds the sticker edit panel by one level: the transparency panel returns
        // to the options, an eraser session is discarded, or the options deselect the sticker. The
        // press goes no further while that panel is shown.
        if (eraserLayout.isShown()) {
            if (transparentOptionLayout.isShown()) {
                stickerOptionLayout.setVisibility(View.VISIBLE);
                transparentOptionLayout.setVisibility(View.GONE);
            }
            else if (eraserOptionLayout.isShown()) {
                finishEraser(false);
            }
            else if (stickerOptionLayout.isShown()) {
                if (currentSticker != null) {
                    currentSticker.setViewSelected(false);
                }
            }

            return;
        }

        // Create if null
        if (stickerHelper == null) {
            stickerHelper = new StickerOverlayHelper();
        }

        if (textStickerManager == null) {
            textStickerManager = new TextStickerManager();
        }

        // After that, the first open layer in this order takes the press: crop, blur, text editor,
        // effect, color list, tool page, then text-sticker and sticker-helper handling. A true
        // result from TextStickerManager.hasTextStickers also takes it, so the discard dialog
        // appears only when none of these apply.
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.closeFragment();
        }
        else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.notifyDone();
        }
        else if (textStickerManager != null && textStickerManager.dismissTextEditor(fragmentActivity)) {
        }
        else if (effectFragment != null && effectFragment.isVisible()) {
            // The effect fragment handles back first and is hidden only when it does not take the
            // press itself.
            if (!effectFragment.handleBackPressed()) {
                toggleEffectFragment(false);
            }
        }
        else if (toolFlipper.getDisplayedChild() == 1 && colorContainer.getVisibility() == View.VISIBLE) {
            showPatternContainer();
        }
        else if (toolFlipper.getDisplayedChild() != 7) {
            setToolPage(7);
            selectedButtonId = -1;
        }
        else if (textStickerManager != null && textStickerManager.handleBackPressed(fragmentActivity)) {
        }
        else if (stickerHelper != null && stickerHelper.handleBackPressed()) {

        }
        else if (textStickerManager != null && stickerContainer != null && TextStickerManager.hasTextStickers(stickerContainer)) {
        }
        else {
            confirmDiscard();
        }
    }



    @Override
    public void onDestroy() {
        // Recycles the frame, pattern and photo bitmaps and the pattern manager's cached bitmap.
        // drawContent also checks isRecycled before each draw.
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }

        frameBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }

        overlayBitmap = null;
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }

        originalBitmap = null;

        if (this.patternManager != null) {
            if (this.patternManager.cachedBitmap != null) {
                patternManager.cachedBitmap.recycle();
            }
        }

        super.onDestroy();
    }

    /**
     * In onCreate this runs before colorRecycler is looked up, so the null branch finds it and
     * gives it a horizontal layout manager here; onCreate then sets another one. Each call makes a
     * new PatternManager wired to patternContainer, colorContainer and PatternSelectListener.
     * Without OverlayCache.patternData, the frame and blend buttons are hidden and no patterns are
     * loaded.
     */
    void setupPatternAdapter() {
        if (colorRecycler == null) {
            colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager colorManager = new LinearLayoutManager(
                    context);
            colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(colorManager);
        }

        int normalColor = getResources().getColor(R.color.white_fa);
        int selectedColor = getResources().getColor(R.color.red_main);
        patternContainer = findViewById(R.id.pattern_container);
        this.patternManager = new PatternManager(
                this,
                new PatternSelectListener(),
                patternContainer,
                colorContainer,
                colorRecycler,
                normalColor,
                selectedColor);


        if (OverlayCache.patternData == null) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
        }
        else {
            this.patternManager.refresh(this, normalColor, selectedColor, true);
        }
    }

    /**
     * Blur runs only when the thumb is released, because each call blurs the whole photo. The
     * radius is progress / 4, clamped to 0–25. Example: progress 60 gives 15, while progress 120
     * gives 30, which is clamped to 25.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();

            if (id == R.id.pip_blur_seek_bar) {
                float radius = progress / 4.0f;
                if (radius > 25.0f) {
                    radius = 25.0f;
                }

                if (radius < 0.0f) {
                    radius = 0.0f;
                }

                blurValueText.setText("" + ((int) radius));
                pipView.applyBlur((int) radius);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // The opacity bars act on every step. Sticker opacity goes to the current sticker.
        // Background alpha goes to the mask paint and, through SRC_IN, to the framed photo.
        // Foreground alpha goes to the pattern, or to the photo itself when there is no frame.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (currentSticker != null) {
                    currentSticker.setBitmapAlpha(progress);
                }
            }
            else if (seekBar.getId() == R.id.skb_pip_background) {
                pipView.backgroundPaint.setAlpha(progress);
                pipView.postInvalidate();
            }
            else if (seekBar.getId() == R.id.skb_pip_foreground) {
                pipView.foregroundPaint.setAlpha(progress);

                pipView.postInvalidate();
            }
        }
    };

    public void onBitmapReady(Bitmap bitmap) {
    }

    /**
     * Crop coordinates arrive in photo pixels and go to cropImage, which clamps the end corner.
     * The fragment's bitmap reference is cleared before removal, and both outcomes remove the
     * fragment with a plain commit.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {

        @Override
        public void onCropCancelled() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCropApplied(int startX, int startY, int endX, int endY) {
            pipView.cropImage(startX, startY, endX, endY);
            cropFragment.setBitmap(null);

            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

    };


    /**
     * Saving makes the blurred output the new base photo through setBaseBitmap, which also re-lays
     * out the view. Closing only removes the fragment.
     */
    BlurEraserFragment.OnBlurActionListener blurListener = new BlurEraserFragment.OnBlurActionListener() {
        @Override
        public void onSave(Bitmap source) {
            pipView.setBaseBitmap(source);
            blurFragment.setSourceBitmap(null);

            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }

        @Override
        public void onClose(boolean isModified) {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }
    };

    /**
     * Passes the current photo and frame data on every call, so the fragment works on the latest
     * crop or blur.
     */
    public void showEffectEditor() {
        effectFragment.setFrameData(originalBitmap, frameData);
        toggleEffectFragment(true);
    }

    /**
     * The size and hardness dialogs use eraserView, so they only work while an eraser session is
     * open. The opacity panel preloads its bar with the sticker's alpha; when that changes the
     * bar's value, the resulting callback writes the same alpha back.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sticker_eraser:
                startEraser();
                break;
            case R.id.btn_sticker_eraser_size:
                StickerSliderDialog.show(this, StickerSliderDialog.SliderType.SIZE, (int) eraserView.getStrokeWidth(), new StickerSliderDialog.ValueListener() {

                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setStrokeWidth(value);
                    }
                });
                break;
            case R.id.btn_sticker_eraser_hardness:
                StickerSliderDialog.show(this, StickerSliderDialog.SliderType.HARDNESS, (int) eraserView.getBlurRadius(), new StickerSliderDialog.ValueListener() {

                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setBlurRadius(value);
                    }
                });
                break;
            case R.id.btn_sticker_transparent:
                stickerOptionLayout.setVisibility(View.GONE);
                transparentOptionLayout.setVisibility(View.VISIBLE);
                stickerOpacitySeekBar.setProgress(currentSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                transparentOptionLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                finishEraser(true);
                break;
            default:
                break;
        }
    }

    /**
     * A null bitmap clears the frame and switches to the transparent-photo state. Otherwise the
     * pattern is paired with a black mask of its size. The other three callbacks are empty.
     */
    class PatternSelectListener implements PatternManager.PatternListener {

        @Override
        public void onPatternSelected(int index, Bitmap bitmap) {
            if (bitmap == null) {
                setFrameBitmaps(index, null, null);
                setTransparentState(true);
            }

            else {
                setFrameBitmaps(index, bitmap, createBlackBackground(bitmap));
                setTransparentState(false);
            }
        }

        @Override
        public void onPatternPreview(Bitmap pattern) {
        }

        @Override
        public void onPatternLoading(int previousIndex) {
        }

        @Override
        public void onPatternCleared() {
        }
    }

    /**
     * Creates any helper or container that is missing, then restores the text stickers from the
     * bundle into stickerContainer. It runs after onCreate, which already built these objects on
     * the normal path.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (textStickerManager == null) {
            textStickerManager = new TextStickerManager();
        }

        if (stickerHelper == null) {
            stickerHelper = new StickerOverlayHelper();
        }

        if (stickerContainer == null) {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }

        if (textStickerManager != null) {
            textStickerManager.restoreState(
                    fragmentActivity,
                    savedInstanceState,
                    stickerContainer,
                    textContainerId,
                    null);
        }
    }

    /**
     * Text stickers are written into the bundle before super saves the view hierarchy state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (textStickerManager != null) {
            textStickerManager.saveState(savedInstanceState, stickerContainer, null);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * extraMatrix is reset to identity just before being concatenated, so the result always equals
     * imageMatrix. The returned object is the shared combinedMatrix field.
     */
    Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        extraMatrix.reset();
        combinedMatrix.set(imageMatrix);
        combinedMatrix.postConcat(extraMatrix);
        return combinedMatrix;
    }

    /**
     * Starts the export task and logs normal and save-and-quit saves; shareAction is not logged.
     */
    public void saveImage(int action) {
        new SaveImageTask().execute(action);
        if (action == saveAction) {
            Analytics.logEvent(this, "Frame-SaveNormal");
        }
        else if (action == saveQuitAction) {
            Analytics.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Opens the save screen from the interstitial helper's callback and passes along whether the
     * device is registered.
     */
    void saveWithAd(final Uri uri) {
        AdBannerHelper.showInterstitial(this, () -> startSaveActivity(uri), AppPrefs.isDeviceRegistered(this));
    }

    /**
     * Exports off the main thread, then acts on the code: 4 shows a toast and finishes, 5 shares
     * to Instagram, 3 opens the save screen. params[0] must be an Integer.
     */
    private class SaveImageTask extends BackgroundTask<Object, Object, Object> {

        ProgressDialog progressDialog;
        /**
         * Stays 0 when no parameters arrive, in which case onPostExecute only dismisses the
         * dialog.
         */
        int action = 0;
        Uri savedUri = null;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                this.action = (Integer) (params[0]);
            }

            // savedUri is passed on unchanged, and startSaveActivity does nothing when it is null.
            savedUri = pipView.exportImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Errors while dismissing the dialog are swallowed, so the action below still runs
                // if the dialog's window is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }

            if (action == saveQuitAction) {
                super.onPostExecute(result);

                Toast toast = Toast.makeText(context,
                        String.format(getString(R.string.save_image_message), getString(R.string.directory)),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();

            }
            else if (action == shareAction) {
                // The intent is limited to a single app package and grants read permission on
                // Android N and later. If no activity takes it, an error toast shows and the
                // normal save flow runs instead.
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, savedUri);
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");

                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    saveWithAd(savedUri);
                }

            }
            else if (action == saveAction) {
                saveWithAd(savedUri);
            }

        }

        @Override
        protected void onPreExecute() {
            // Any earlier dialog reference is dropped and a new dialog is shown; onPostExecute
            // cancels it.
            if (progressDialog != null) {
                progressDialog = null;
            }

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }

    }

    /**
     * Every view added to stickerContainer gets a touch-up listener. On touch-up the sticker's
     * data receives the current combined matrix, which equals imageMatrix.
     */
    class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((TextStickerView) child).setOnDecorateViewTouchUp(new DecorateTouchListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        class DecorateTouchListener implements TextStickerView.OnDecorateViewTouchUpListener {

            @Override
            public void onDecorateTouchUp(TextStickerEvent data) {
                data.applyMatrix(getCombinedMatrix());
            }

        }
    }

    /**
     * The remove and scale icons are decoded once and shared by all stickers. Source type 0 loads
     * from resources by drawableId and 2 from imageUrl; any other type adds nothing.
     */
    @Override
    public void onStickerSelected(StickerItem resItem, int position) {
        // Both icons are decoded only once and then shared. The loaders receive -1, and each new
        // view is selected before it is added.
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
        }

        if (scaleIcon == null) {
            scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
        }

        if (resItem.getSourceType() == 0) {
            Bitmap stickerBitmap = StickerImageLoader.loadFromResources(getResources(),
                    resItem.drawableId, -1);

            if (stickerBitmap != null) {
                StickerItemView decoration = new StickerItemView(this, stickerBitmap, null,
                        removeIcon, scaleIcon,
                        resItem.drawableId, null);
                decoration.setTextAndStickerSelectedListener(StickerOverlayHelper.createLayoutListener(
                        stickerContainer));
                decoration.setStickerViewEditModeListener(stickerEditListener);
                selectSticker(decoration);
                stickerContainer.addView(decoration);
            }

            else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }

        else if (resItem.getSourceType() == 2) {
            Bitmap stickerBitmap = StickerImageLoader.loadFromFile(resItem.imageUrl, -1);

            if (stickerBitmap != null) {
                StickerItemView decoration = new StickerItemView(this, stickerBitmap, null,
                        removeIcon, scaleIcon,
                        resItem.drawableId, resItem.imageUrl);
                decoration.setTextAndStickerSelectedListener(StickerOverlayHelper.createLayoutListener(
                        stickerContainer));
                decoration.setStickerViewEditModeListener(stickerEditListener);
                selectSticker(decoration);
                stickerContainer.addView(decoration);
            }
            else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Mirrors the eraser view's undo and redo availability onto the two buttons.
     */
    private StickerEraserView.UndoRedoStageChangeListener eraserStageListener = new StickerEraserView.UndoRedoStageChangeListener() {

        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }
    };

    /**
     * Entering edit mode closes the tool page, clears the footer selection and shows the sticker
     * options. The view it passes becomes currentSticker for the eraser and opacity tools. Leaving
     * edit mode clears currentSticker and hides the panel.
     */
    private StickerItemView.EditModeListener stickerEditListener = new StickerItemView.EditModeListener() {

        @Override
        public void onEditModeExited(StickerItemView decoration) {
            currentSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
        }

        @Override
        public void onEditModeEntered(StickerItemView decoration) {
            setToolPage(7);
            selectedButtonId = -1;
            currentSticker = decoration;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerOptionLayout.setVisibility(View.VISIBLE);
            eraserOptionLayout.setVisibility(View.GONE);
            transparentOptionLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }
    };

    private void eraserLayoutHolderInit() {
        stickerEditLayout = findViewById(R.id.fl_sticker_edit);
        eraserLayout = findViewById(R.id.fl_eraser_sticker);
        stickerOptionLayout = findViewById(R.id.ll_sticker_edit_option);
        eraserOptionLayout = findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptionLayout = findViewById(R.id.ll_sticker_edit_transparent);
    }

    /**
     * Renders the framed photo and applies drag, pinch and rotate gestures to imageMatrix, reading
     * bitmaps, matrices and screen size straight from the activity. resetLayout sets the layout
     * scale and offsets that drawing, export and gestures depend on. exportImage repeats the same
     * drawing into an off-screen bitmap.
     */
    class FramePreviewView extends View {

        /**
         * Photo size in pixels. It is set in the constructor and after a crop or a base-bitmap
         * change, and it gives the photo's centre and guide lines.
         */
        float imageWidth;
        float imageHeight;
        /**
         * Set by updateBounds: the full screen width, and the screen height minus bottomMargin.
         */
        float availableWidth;
        float availableHeight;
        /**
         * Top-left corner of the laid-out content on screen. resetLayout computes it and export
         * uses it to crop to that area.
         */
        float offsetX;
        float offsetY;

        /**
         * Passed to AppUtils.getTargetSize; the returned size becomes the export bitmap's longer
         * side.
         */
        int exportSize = 1280;

        /**
         * Vertical room left for content after padding, banner, header and footer. resetLayout
         * sets it and fitsHeight compares against it.
         */
        private float maxHeight;
        float screenWidthValue;
        /**
         * Layout scale of the pattern, or of the photo when there is no pattern. overlayMatrix and
         * baseMatrix share it.
         */
        private float scale;
        private float scaledHeight;

        private float translateX;
        private float translateY;
        private float fitScale;

        float lastTouchX;
        float lastTouchY;

        /**
         * The photo's screen rectangle and its unmapped bounds, refreshed by updateMatrices on
         * each drag or pinch.
         */
        RectF displayRect = new RectF();
        RectF originalRect = new RectF();

        /**
         * The pointer whose movement drags the photo. It passes to the remaining finger when this
         * one lifts.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        RectF frameBounds = new RectF();
        /**
         * foregroundPaint draws the pattern, or the bare photo when there is no frame.
         * overlayPaint draws the photo onto the mask and gets SRC_IN in the constructor.
         * backgroundPaint draws the mask. The sliders change the foreground and background alphas.
         */
        Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] basePoints = new float[2];

        RectF clipRect = new RectF();

        /**
         * Set on each touch-down, and moves are ignored while it is true. It starts true, so no
         * drag can happen before the first touch-down.
         */
        boolean touchOutsideFrame = true;


        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] centerPoints = new float[2];
        PointF centerPoint = new PointF();
        Path verticalGuideTransformed = new Path();
        Path horizontalGuideTransformed = new Path();
        /**
         * True while a rotation is held on a right angle. The dashed centre guides are drawn only
         * then, and lifting a finger clears it.
         */
        boolean snapped = false;

        private ScaleGestureDetector scaleDetector;
        private RotateGestureDetector rotateDetector;

        // Temporary data used to control the picture
        private RectF imageBounds = new RectF();
        /**
         * Angle already applied in the current rotate gesture. It is reset to 0 when a pointer
         * lifts, so the next gesture starts from zero.
         */
        float rotation = 0.0f;

        /**
         * Snap window in degrees: within 4° of a right angle, the photo is pulled onto that angle.
         */
        float snapThreshold = 4.0f;


        RotateGestureDetector.OnRotateListener rotateListener = new RotateGestureDetector.OnRotateListener() {

            @Override
            public void onRotate(RotateGestureDetector detector) {
                // Treated as the total turn since the gesture began. Each callback rotates by the
                // change from the angle applied so far, rotation − angle.
                float angle = detector.getAngleDelta();

                // getRotation reports the matrix angle with the opposite sign to postRotate,
                // rounded to whole degrees. The tests below therefore check the angle the photo
                // would have after this step.
                float basicRotation = getRotation(imageMatrix);
                // Image is at a right angle: keep it there while the rotation stays small
                if (basicRotation == 0 || basicRotation == 90.0f || basicRotation == 180.0f || basicRotation == -180.0f || basicRotation == -90.0f) {
                    // Example: the photo is upright (0), nothing has been applied yet and the
                    // detector reads 3°. Since |0 − 3| < 4, no rotation happens and the guides
                    // show.
                    if (Math.abs(rotation - angle) < snapThreshold) {
                        snapped = true;
                        return;
                    }
                }

                // snapping
                // 1. Test 0 degrees
                if (Math.abs((basicRotation - rotation + angle)) < snapThreshold) {
                    // Example: basicRotation −10, rotation 0 and detector 12 give a would-be angle
                    // of 2, within 4 of 0. angle becomes 10, so the photo turns by −10 and lands
                    // exactly on 0.
                    angle = rotation - basicRotation;
                    snapped = true;
                }
                else {
                    // 2. test 90 degrees
                    if (Math.abs((90.0f - (basicRotation - rotation + angle))) < snapThreshold) {
                        angle = rotation + 90.0f - basicRotation;
                        snapped = true;
                    }
                    else {
                        // 3. test 180 degrees
                        if (Math.abs((180.0f - (basicRotation - rotation + angle))) < snapThreshold) {
                            angle = rotation + 180.0f - basicRotation;
                            snapped = true;
                        }
                        else {
                            // 4. test -180 degrees
                            if (Math.abs((-180.0f - (basicRotation - rotation + angle))) < snapThreshold) {
                                angle = rotation - 180.0f - basicRotation;
                                snapped = true;
                            }
                            else {
                                // 5. test -90 degrees
                                if (Math.abs((-90.0f - (basicRotation - rotation + angle))) < snapThreshold) {
                                    angle = rotation - 90.0f - basicRotation;
                                    snapped = true;
                                }
                                else {
                                    snapped = false;
                                }
                            }
                        }
                    }
                }

                // The pivot is the photo's own centre mapped to the screen, so the photo turns in
                // place.
                PointF center = getCenterPoint();
                imageMatrix.postRotate(rotation - angle, center.x, center.y);
                rotation = angle;

                invalidate();
            }
        };


        Paint guidePaint = new Paint();
        public int blurRadius = 0;
        private int totalRotation = 0;
        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();

        /**
         * updateBounds and resetLayout run before imageWidth and imageHeight are set, so the guide
         * paths are rebuilt at the end once the size is known. Guide dashes are a fortieth of the
         * screen width and the stroke is a sixth of a dash: 1080 px gives 27 px dashes and a 4.5
         * px stroke, with 5 px used whenever a value comes out at 0 or below.
         */
        public FramePreviewView(Context context) {
            super(context);
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            screenWidthValue = screenWidth;
            updateBounds();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            rotateDetector = new RotateGestureDetector(rotateListener);
            imageBounds.set(0.0f, 0.0f, imageWidth, imageHeight);
            float dashLength = (screenWidth / 40.0f);
            if (dashLength <= 0) {
                dashLength = 5.0f;
            }
            float guideStrokeWidth = dashLength / 6.0f;

            if (guideStrokeWidth <= 0) {
                guideStrokeWidth = 5.0f;
            }
            guidePaint.setStrokeWidth(guideStrokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuidePaths();
        }

        /**
         * Refreshes the photo's screen rectangle and re-projects the text stickers after a drag or
         * pinch.
         */
        private void updateMatrices() {
            displayRect.set(0.0f, 0.0f, originalBitmap.getWidth(),
                    originalBitmap.getHeight());
            imageMatrix.mapRect(displayRect);

            originalRect.set(0.0f, 0.0f, originalBitmap.getWidth(),
                    originalBitmap.getHeight());
            applyMatrixToTexts(getCombinedMatrix());
        }

        /**
         * With a frame it draws the mask, then the photo clipped to it, then the pattern on top.
         * Without a frame it draws only the photo, with foregroundPaint. In both cases
         * processedBitmap is drawn when present (photoMode 0 or 2), otherwise originalBitmap.
         */
        private void drawContent(Canvas canvas) {
            if (selectedFrameIndex != -1) {
                clipRect.set(0.0f, 0.0f, screenWidth, screenHeight);

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // The off-screen layer isolates the SRC_IN step, so the photo is clipped to
                    // the mask alone rather than to whatever the canvas already holds. Everything
                    // outside the mask stays transparent.
                    int saveLayer = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);

                    canvas.drawBitmap(frameBitmap, baseMatrix, backgroundPaint);
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        if (processedBitmap != null
                                && !processedBitmap.isRecycled()) {
                            if (photoMode == 0
                                    || photoMode == 2) {


                                canvas.drawBitmap(processedBitmap, imageMatrix, overlayPaint);
                            }
                            else {
                                canvas.drawBitmap(originalBitmap, imageMatrix, overlayPaint);
                            }
                        }
                        else {
                            canvas.drawBitmap(originalBitmap, imageMatrix, overlayPaint);
                        }
                    }

                    canvas.restoreToCount(saveLayer);
                }

                // The pattern is drawn after the layer is restored, so it sits above the photo and
                // is not clipped.
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, overlayMatrix, foregroundPaint);
                }
            }
            else {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    if (processedBitmap != null
                            && !processedBitmap.isRecycled()) {
                        if (photoMode == 0
                                || photoMode == 2) {
                            canvas.drawBitmap(processedBitmap, imageMatrix, foregroundPaint);
                        }

                        else {
                            canvas.drawBitmap(originalBitmap, imageMatrix, foregroundPaint);
                        }
                    }
                    else  {
                        canvas.drawBitmap(originalBitmap, imageMatrix, foregroundPaint);
                    }
                }
            }

            // The guides are defined in photo pixels and mapped through imageMatrix, so they
            // follow the photo's centre lines as it turns.
            if (snapped) {
                verticalGuide.transform(imageMatrix, verticalGuideTransformed);
                horizontalGuide.transform(imageMatrix, horizontalGuideTransformed);
                canvas.drawPath(verticalGuideTransformed, guidePaint);
                canvas.drawPath(horizontalGuideTransformed, guidePaint);
            }
        }

        /**
         * Draws the preview again into a bitmap whose longer side equals the target size, covering
         * only the laid-out area. The canvas matrix shifts by the layout offset and then scales by
         * minScale, so everything drawn with screen-space matrices lands in the export. Example: a
         * 1080×810 shown area with a target of 1280 gives minScale ≈ 1.185 and a 1280×960 bitmap.
         */
        private Uri exportImage() {
            int compressSize = AppUtils.getTargetSize(context, exportSize);

            float offsetXLocal = 0.0f;
            float offsetYLocal = 0.0f;
            float contentWidth = 0.0f;
            float contentHeight = 0.0f;
            float contentScale = 0.0f;
            float minScale = 0.0f;
            Bitmap result = null;
            Canvas c = null;

            // Without a frame, the photo's on-screen fit is computed again as in resetLayout and
            // becomes the export area.
            if (selectedFrameIndex == -1) {
                contentWidth = originalBitmap.getWidth();
                contentHeight = originalBitmap.getHeight();

                if (fitsHeight(originalBitmap)) {
                    contentScale = screenWidthValue / originalBitmap.getWidth();
                    offsetXLocal = (int)
                            ((screenWidth - availableWidth) / 2);
                }
                else {
                    contentScale = maxHeight / originalBitmap.getHeight();
                    offsetXLocal = screenWidth / 2.0f -
                            originalBitmap.getWidth() * contentScale / 2;
                }

                offsetYLocal = (screenHeight + adHeight) / 2 -
                        originalBitmap.getHeight() * contentScale / 2;
                int shownWidth = (int) (contentWidth * contentScale);
                int shownHeight = (int) (contentHeight * contentScale);

                minScale = compressSize / (float) Math.max(shownHeight, shownWidth);
                int exportWidth = (int) (shownWidth * minScale);
                int exportHeight = (int) (shownHeight * minScale);
                // A size that comes out as 0 after scaling falls back to the on-screen size.
                result = Bitmap.createBitmap(exportWidth > 0 ? exportWidth : shownWidth,
                        exportHeight > 0 ? exportHeight : shownHeight,
                        Bitmap.Config.ARGB_8888);
                c = new Canvas(result);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.reset();
                scaleMatrix.postTranslate(-offsetXLocal, -offsetYLocal);
                scaleMatrix.postScale(minScale, minScale);
                c.setMatrix(scaleMatrix);
            }
            else {
                offsetXLocal = offsetX;
                offsetYLocal = offsetY;
                contentWidth = overlayBitmap.getWidth();
                contentHeight = overlayBitmap.getHeight();

                // With a frame, the export area is the pattern at its layout size, starting from
                // offsetX and offsetY.
                if (fitsHeight(overlayBitmap)) {

                    contentScale = Math.min(availableWidth / contentWidth,
                            availableHeight / contentHeight);
                }

                else {
                    contentScale = scale;
                }


                int shownWidth = (int) (contentWidth * contentScale);
                int shownHeight = (int) (contentHeight * contentScale);

                minScale = compressSize / (float) Math.max(shownHeight, shownWidth);
                int exportWidth = (int) (shownWidth * minScale);
                int exportHeight = (int) (shownHeight * minScale);

                result = Bitmap.createBitmap(exportWidth > 0 ? exportWidth : shownWidth,
                        exportHeight > 0 ? exportHeight : shownHeight,
                        Bitmap.Config.ARGB_8888);
                c = new Canvas(result);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.reset();
                scaleMatrix.postTranslate(-offsetXLocal, -offsetYLocal);
                scaleMatrix.postScale(minScale, minScale);
                c.setMatrix(scaleMatrix);
            }

            drawContent(c);
            // Draw stickers and texts
            boolean hasAlpha = false;
            Matrix outputMatrix = null;

            // Each sticker replaces the canvas matrix with its own matrix plus the same shift and
            // scale. Image stickers draw at their stored position with their own paint. Text
            // stickers use their own matrix unless fixed, in which case only the shift and scale
            // apply.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                outputMatrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerItemView) {
                    StickerItemView sticker = (StickerItemView) child;
                    StickerData stkData = sticker.getStickerData();
                    outputMatrix.set(stkData.getMatrix());
                    outputMatrix.postTranslate(-offsetXLocal, -offsetYLocal);
                    outputMatrix.postScale(minScale, minScale);
                    c.setMatrix(outputMatrix);
                    if (sticker.stickerBitmap != null && !sticker.stickerBitmap.isRecycled()) {
                        c.drawBitmap(sticker.stickerBitmap,
                                stkData.posX,
                                stkData.posY,
                                sticker.stickerPaint);
                    }
                }

                else if (child instanceof TextStickerListener) {
                    TextSticker stkData = ((TextStickerListener) child).getTextData();
                    if (!stkData.isFixedPosition()) {
                        outputMatrix.set(stkData.getMatrix());
                    }
                    outputMatrix.postTranslate(-offsetXLocal, -offsetYLocal);
                    outputMatrix.postScale(minScale, minScale);
                    c.setMatrix(outputMatrix);

                    TextStickerManager.drawTextSticker(c, stkData, screenWidth);
                }
            }

            Uri uri = null;
            String fileName = String.valueOf(System.currentTimeMillis());


            // The file is a JPEG only when both sliders are fully opaque; any transparency
            // switches to PNG so the alpha is kept. The name is the current time in milliseconds.
            if (pipView.foregroundPaint.getAlpha() >= 255
                    && pipView.backgroundPaint.getAlpha() >= 255) {
                fileName += ".jpg";
                hasAlpha = false;
            }
            else {
                fileName += ".png";
                hasAlpha = true;
            }
            uri = BitmapLoader.saveToGallery(FrameEditorActivity.this,
                    result,
                    fileName,
                    "/" + getString(R.string.directory),
                    hasAlpha);

            // The export bitmap is recycled after saving, and the URI returned is whatever
            // saveToGallery produced.
            result.recycle();
            return uri;
        }

        /**
         * Draws lines through the photo's centre in photo pixels, each running a fifth of the size
         * past the edges. Example: a 1000×800 photo gets a vertical line at x 500 from y −160 to
         * 960, and a horizontal one at y 400 from x −200 to 1200.
         */
        private void updateGuidePaths() {
            verticalGuide.reset();
            horizontalGuide.reset();

            float verticalXPos = imageWidth / 2.0f;
            verticalGuide.moveTo(verticalXPos, -imageHeight / 5.0f);
            verticalGuide.lineTo(verticalXPos, imageHeight * 6.0f / 5.0f);

            float horizontalYPos = imageHeight / 2.0f;

            horizontalGuide.moveTo(-imageWidth / 5.0f, horizontalYPos);
            horizontalGuide.lineTo(imageWidth * 6.0f / 5.0f, horizontalYPos);
        }

        /**
         * Maps the photo's centre through imageMatrix. The returned PointF is shared and
         * overwritten by the next call, so read it before calling again.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }

            if (centerPoints == null) {
                centerPoints = new float[2];
            }



            centerPoints[0] = imageWidth / 2;
            centerPoints[1] = imageHeight / 2;

            imageMatrix.mapPoints(centerPoints);
            centerPoint.set(centerPoints[0], centerPoints[1]);

            return centerPoint;
        }

        /**
         * Maps the frame's centre to the screen; with no frame loaded, the photo stands in for it,
         * as in resetLayout. baseMatrix must be set. The returned array is shared and is
         * overwritten by the next call.
         */
        float[] getScaleCenter() {
            Bitmap frame = (frameBitmap == null) ? originalBitmap : frameBitmap;
            basePoints[0] = frame.getWidth() / 2.0f;
            basePoints[1] = frame.getHeight() / 2.0f;
            baseMatrix.mapPoints(basePoints);

            return basePoints;
        }

        /**
         * 57.295… is 180/π and converts atan2's radians to degrees. The result is rounded to whole
         * degrees, so exact right-angle comparisons can match.
         */
        float getRotation(Matrix matrix) {
            float[] matrixValue = new float[9];
            matrix.getValues(matrixValue);
            double degreeAngle = Math.atan2(matrixValue[1], matrixValue[0]) * 57.29577951308232;
            return Math.round(degreeAngle);
        }

        // Whether the bitmap scaled to the view width fits in the available height
        public boolean fitsHeight(Bitmap bitmap) {
            // Example: screen width 1080 px and a 1000×1500 bitmap give widthScale 1.08 and a
            // fitted height of 1620. With maxHeight 1400 this returns false, and the layout fits
            // by height instead.
            float widthScale = screenWidthValue
                    / bitmap.getWidth();
            float fittedHeight = widthScale * bitmap.getHeight();
            return (maxHeight >= fittedHeight);
        }

        /**
         * Returns at once when the radius equals the last one. The blur always starts from
         * originalBitmap and overwrites processedBitmap, so it replaces any filter or effect
         * output shown before.
         */
        public void applyBlur(int radius) {
            if (radius < 0) {
                radius = 0;
            }

            if (this.blurRadius == radius) {
                return;
            }
            BlurOptions options = new BlurOptions();
            options.width = originalBitmap.getWidth();
            options.height = originalBitmap.getHeight();
            options.radius = radius;

            processedBitmap = BlurProcessor.blur(context, originalBitmap, options);
            blurRadius = radius;
            postInvalidate();
        }

        /**
         * Installs a new photo, hands it to the filter fragment, updates the stored size and
         * re-lays out through transformImage(0).
         */
        public void setBaseBitmap(Bitmap bitmap) {
            originalBitmap = bitmap;
            filterFragment.setSourceBitmap(originalBitmap);
            filterFragment.refresh();

            imageHeight = originalBitmap.getHeight();
            imageWidth = originalBitmap.getWidth();

            transformImage(0);
        }

        /**
         * Coordinates are in photo pixels. The end corner is clamped to the photo size, the start
         * corner is not, and an empty or inverted area is ignored. The old photo is recycled only
         * when createBitmap produced a new object, since Android can return the source itself for
         * a full-size crop.
         */
        public void cropImage(int startX, int startY, int endX, int endY) {
            Bitmap source = originalBitmap;
            if (endX > imageWidth) {
                endX = (int) imageWidth;
            }

            if (endY > imageHeight) {
                endY = (int) imageHeight;
            }

            int bitmapWidth = endX - startX;
            if (bitmapWidth > 0) {
                int bitmapHeight = endY - startY;

                if (bitmapHeight > 0) {
                    originalBitmap = Bitmap.createBitmap(source,
                            startX, startY,
                            bitmapWidth,
                            bitmapHeight);

                    filterFragment.setSourceBitmap(originalBitmap);
                    filterFragment.refresh();

                    if (source != originalBitmap) {
                        source.recycle();
                    }

                    imageHeight = originalBitmap.getHeight();
                    imageWidth = originalBitmap.getWidth();
                    imageBounds.set(0.0f, 0.0f, imageWidth, imageHeight);
                    // State that depends on the photo's size (bounds, guides, layout) is refreshed
                    // before the re-layout.
                    updateBounds();
                    updateGuidePaths();
                    transformImage(0);
                }
            }
        }

        /**
         * Recomputes the layout scale, the offsets and all three matrices from scratch, dropping
         * any pan, pinch, rotation or flip. The content to fit is the pattern when there is one,
         * otherwise the photo. It ends by re-projecting the text stickers.
         */
        public void resetLayout() {
            if (originalBitmap == null) {
                return;
            }

            updateBounds();

            totalRotation = 0;
            screenWidthValue = screenWidth;

            float frameWidth = 0.0f;
            float frameHeight = 0.0f;

            if (frameBitmap == null) {
                frameWidth = originalBitmap.getWidth();
                frameHeight = originalBitmap.getHeight();
            }
            else {
                frameWidth = frameBitmap.getWidth();
                frameHeight = frameBitmap.getHeight();
            }

            float originalBitmapWidth = originalBitmap.getWidth();
            float originalBitmapHeight = originalBitmap.getHeight();

            // Cover scale of the photo inside the frame. Example: an 800×800 frame and a 1000×500
            // photo give max(0.8, 1.6) = 1.6, so the photo becomes 1600×800; centerShiftX below is
            // then −400 and centerShiftY is 0.
            float scaleFactor = Math.max(
                    frameWidth / originalBitmapWidth,
                    frameHeight / originalBitmapHeight);

            // Compute max height
            float footerSpace = (footerHeight == 0) ?
                    getResources().getDimension(R.dimen.header_height)
                    : footerHeight;
            // Usable height is the screen height minus padding, banner, header and footer. Until
            // the footer is measured, header_height is subtracted for the footer.
            maxHeight = screenHeight -
                    getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                    - adHeight
                    - getResources().getDimension(R.dimen.header_height) - footerSpace;

            boolean widthFits = true;
            int contentWidth = -1;
            int contentHeight = -1;

            if (overlayBitmap == null) {
                widthFits = fitsHeight(originalBitmap);
                contentWidth = originalBitmap.getWidth();
                contentHeight = originalBitmap.getHeight();
            }

            else {
                widthFits = fitsHeight(overlayBitmap);
                contentWidth = overlayBitmap.getWidth();
                contentHeight = overlayBitmap.getHeight();
            }

            // Content limited by width spans the screen width with offsetX 0, because
            // availableWidth equals screenWidth. Otherwise it fills maxHeight and is centred
            // horizontally. offsetY centres it within screen height plus banner. Example: screen
            // 1080×1920, banner 150 and 1080×1080 content give scale 1 and offsetY = 1035 − 540 =
            // 495.
            if (widthFits) {
                scale = screenWidthValue
                        / contentWidth;
                offsetX = (int)
                        ((screenWidth - availableWidth) / 2);
            }
            else {
                scale = maxHeight
                        / contentHeight;
                offsetX = screenWidth / 2.0f -
                        contentWidth * scale / 2;
            }

            scaledHeight = contentHeight * scale;

            offsetY = (screenHeight + adHeight) / 2 -
                    scaledHeight / 2;

            // Reset image to default
            float fitOffsetX = 0.0f;
            float fitOffsetY = 0.0f;
            // With no frame, the photo alone is fitted by the same rules, using fitScale.
            if (selectedFrameIndex == -1) {
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }

                imageMatrix.reset();
                if (fitsHeight(originalBitmap)) {
                    fitScale = screenWidthValue
                            / originalBitmap.getWidth();
                    fitOffsetX = (int)
                            ((screenWidth - availableWidth) / 2);
                }

                else {
                    fitScale = maxHeight
                            / originalBitmap.getHeight();
                    fitOffsetX = screenWidth / 2.0f -
                            originalBitmap.getWidth() * fitScale / 2;
                }
                fitOffsetY = (screenHeight + adHeight) / 2 -
                        originalBitmap.getHeight() * fitScale / 2;
                translateX = fitOffsetX;
                translateY = fitOffsetY;
                imageMatrix.postScale(fitScale, fitScale);
                imageMatrix.postTranslate(fitOffsetX, fitOffsetY);
            }
            else {
                // With a frame, the photo is cover-scaled first, then scaled by the layout scale
                // below, then shifted by the offset plus the centre shift.
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }

                imageMatrix.reset();
                imageMatrix.postScale(scaleFactor, scaleFactor);
            }

            // These centre the cover-scaled photo inside the frame.
            float centerShiftX = -(originalBitmapWidth * scaleFactor - frameWidth) / 2.0f;
            float centerShiftY = -(originalBitmapHeight * scaleFactor - frameHeight) / 2.0f;

            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            overlayMatrix.postScale(scale, scale);
            overlayMatrix.postTranslate(offsetX, offsetY);

            baseMatrix = new Matrix();
            baseMatrix.reset();
            baseMatrix.postScale(scale, scale);

            if (selectedFrameIndex != -1) {
                imageMatrix.postScale(scale, scale);
            }

            baseMatrix.postTranslate(offsetX, offsetY);

            if (selectedFrameIndex != -1) {
                imageMatrix.postTranslate(offsetX + centerShiftX,
                        offsetY + centerShiftY);
                // frameBounds is the frame's on-screen rectangle. Touch-down tests against it to
                // decide whether a drag may start.
                frameBounds.set(0.0f, 0.0f, frameBitmap.getWidth(), frameBitmap.getHeight());
                baseMatrix.mapRect(frameBounds);
            }


            applyMatrixToTexts(getCombinedMatrix());
        }

        /**
         * Cover-fits a width×height rectangle into the available area and centres it, starting
         * from offsetX and offsetY. Example: an available area of 1080×1640 and an 800×800 frame
         * give scale max(1.35, 2.05) = 2.05, a 1640×1640 result and a horizontal shift of offsetX
         * − 280.
         */
        void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            float scaleFactor = Math.max(availableWidth / width,
                    availableHeight / height);

            float shiftX = offsetX + (availableWidth - width * scaleFactor) / 2.0f;
            float shiftY = offsetY + (availableHeight - height * scaleFactor) / 2.0f;

            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(shiftX, shiftY);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * The gesture detectors see every event first. Without a frame this returns false, and a
         * view that declines ACTION_DOWN gets no later events of that gesture, so the photo cannot
         * then be dragged, pinched or rotated.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            rotateDetector.handleTouch(event);

            if (selectedFrameIndex == -1) {
                return false;
            }

            float x = 0.0f, y = 0.0f;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);

                    if (x >= frameBounds.left &&
                            x <= frameBounds.right &&
                            y >= frameBounds.top &&
                            y <= frameBounds.bottom) {
                        // Touch inside the frame
                        touchOutsideFrame = false;
                    }
                    else {
                        touchOutsideFrame = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Drag only when the touch started inside the frame
                    if (touchOutsideFrame) {
                        return false;
                    }
                    // A move follows only the active pointer, by its change since the last event,
                    // so a second finger does not make the photo jump.
                    int activeIndex = event.findPointerIndex(activePointerId);
                    x = event.getX(activeIndex);
                    y = event.getY(activeIndex);

                    imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateMatrices();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();

                    break;

                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;

                    snapped = false;

                    break;

                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    snapped = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Rotation tracking restarts whenever a finger lifts. If the lifting finger
                    // was the drag pointer, the other of the first two pointers takes over and the
                    // last position is reset to it, so the photo does not jump.
                    rotation = 0.0f;
                    snapped = false;

                    // Extract the index of the pointer that left the touch sensor
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // Restore active pointer.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
            }

            // Every handled event, touch-down included, re-projects the text stickers and redraws.
            applyMatrixToTexts(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * The photo's centre is read before the change, so rotations and flips turn about where
         * the photo sits now. Type 1 needs frameBitmap. Right-angle turns are counted in
         * totalRotation, which resetLayout sets back to zero.
         */
        public void transformImage(int type) {
            PointF rotationCenter = getCenterPoint();

            if (type == 0) {
                resetLayout();
            }
            else if (type == 1) {
                fitMatrix(imageMatrix,
                        frameBitmap.getWidth(),
                        frameBitmap.getHeight());
            }
            else if (type == 3) {
                totalRotation -= 90;
                imageMatrix.postRotate(-90, rotationCenter.x, rotationCenter.y);
            }
            else if (type == 2) {
                totalRotation += 90;
                imageMatrix.postRotate(90, rotationCenter.x, rotationCenter.y);
            }
            else if (type == 4) {
                imageMatrix.postScale(-1, 1, rotationCenter.x, rotationCenter.y);
            } else if (type == 5) {
                imageMatrix.postScale(1, -1, rotationCenter.x, rotationCenter.y);
            }

            applyMatrixToTexts(getCombinedMatrix());
            postInvalidate();
        }

        /**
         * Example: a 1920 px screen with a 280 px bottomMargin leaves 1640 px. The guide paths are
         * rebuilt from the current photo size.
         */
        void updateBounds() {
            availableWidth = screenWidth;
            availableHeight = screenHeight - bottomMargin;
            updateGuidePaths();
        }

        /**
         * Stores a new FrameData built from the given one in the activity, where showEffectEditor
         * hands it back to the effect fragment.
         */
        void setFrameData(FrameData frameData) {
            FrameEditorActivity.this.frameData = new FrameData(frameData);
        }

        // Scales the image around the center of the frame.
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            /**
             * Each callback's factor is clamped to 0.1–5. The pivot is always the centre
             * from getScaleCenter, never the pinch focus, and both branches do the same thing.
             */
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                if (detector.isInProgress()) {
                    float[] scaleCenter = getScaleCenter();

                    // Pinch to zoom
                    float localScaleFactor = Math.max(0.1f,
                            Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(localScaleFactor, localScaleFactor,
                            scaleCenter[0], scaleCenter[1]);
                }
                else {
                    float[] scaleCenter = getScaleCenter();

                    // Pinch to zoom
                    float localScaleFactor = Math.max(0.1f,
                            Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(localScaleFactor, localScaleFactor,
                            scaleCenter[0], scaleCenter[1]);
                }
                // updateMatrices refreshes the photo rectangle and keeps the text stickers aligned
                // with the new scale.
                updateMatrices();
                invalidate();
                return true;
            }
        }
    }
}

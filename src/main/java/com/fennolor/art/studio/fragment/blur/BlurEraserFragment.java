/*
 * Runs a blur-eraser editing screen: the host supplies the bitmap with setSourceBitmap and a
 * listener with setActionListener before the view is created. onCreateView scales that bitmap to
 * the display width, wraps it in a BlurDrawView inside the canvas container and, after the first
 * layout pass, fits it into the space left by the header, tabs and panel. Two tabs swap a child
 * panel under the canvas, either brush controls or a texture picker. Brush size and hardness are
 * kept in the "setting" preferences, and each change updates the view and lays a preview of the
 * brush shape over the canvas. Save hands the view's bitmap to the listener, and back and
 * notifyDone close through it.
 */
package com.fennolor.art.studio.fragment.blur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cas2.waterfall.photo.editor.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Must be given a bitmap through setSourceBitmap before its view is created, because onCreateView
 * scales it at once and a null bitmap fails there.
 */
public class BlurEraserFragment extends Fragment {

    private View rootView;
    private FragmentActivity hostActivity;
    private Bitmap sourceBitmap;
    private Bitmap secondBitmap;
    private LinearLayout toggleLayout;
    private OnBlurActionListener actionListener;
    private TextView headerText;
    private FrameLayout contentFrame;
    private ImageButton backButton;
    private ImageButton saveButton;
    private TexturePickerFragment.OnTextureSelectedListener textureListener;
    private BlurDrawView blurView;
    private RelativeLayout canvasContainer;
    private ImageView cutImageView;
    private Context context;
    private BlurControlFragment blurControlFragment;
    private BlurControlFragment.BlurControlListener blurControlListener;
    private TexturePickerFragment textureFragment;
    TabLayout tabLayout;
    // Set on tab switch so the next size/hardness callback is ignored
    boolean sizeChanging = false;
    boolean hardnessChanging = false;

    /**
     * Panels and callbacks are built here, so onCreateView must set context before calling this,
     * since setupTabs reads preferences through it.
     */
    private void initViews() {
        this.headerText = this.rootView.findViewById(R.id.textView_header);
        this.contentFrame = this.rootView.findViewById(R.id.content);
        this.backButton = this.rootView.findViewById(R.id.btnBack);
        this.saveButton = this.rootView.findViewById(R.id.btnSave);
        this.canvasContainer = this.rootView.findViewById(R.id.linear);
        this.cutImageView = this.rootView.findViewById(R.id.copedImage);
        this.tabLayout = this.rootView.findViewById(R.id.tablayout_cut);
        this.toggleLayout = this.rootView.findViewById(R.id.btn_toggle);
        // The listeners must exist before setupTabs, which passes them to the new panels; called
        // the other way round, the panels would get null listeners.
        createListeners();
        setupTabs(this.tabLayout);
        // The listener removes itself, so fitting happens once, after the first layout gives real
        // view heights. It runs after onCreateView has returned, by which time blurView exists.
        this.contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int canvasMaxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Free height is the display height less the panel, tab and header heights; for
                // example 2000 - 400 - 100 - 100 gives 1400.
                int canvasMaxHeight = (getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight()) - tabLayout.getHeight() - headerText.getHeight();
                int height = sourceBitmap.getHeight();
                // A bitmap taller than the free height is shrunk to fit and centred across; a
                // shorter one is only centred down. With 1400 free and a 1080x1800 bitmap, scale
                // is about 0.78 and translateX is (1080 - 840) / 2 = 120.
                if (height > canvasMaxHeight) {
                    float scale = ((float) canvasMaxHeight) / ((float) height);
                    blurView.setScale(scale);
                    blurView.setTranslateX((canvasMaxWidth - sourceBitmap.getWidth() * scale) / 2.0f);
                    return;
                }
                blurView.setTranslateY(computeCenterOffset());
            }
        });
    }

    /**
     * The mode string goes into the fragment arguments, so it survives recreation of the fragment.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onClose gets false from the back button and true from notifyDone.
     */
    public interface OnBlurActionListener {
        void onSave(Bitmap edited);
        void onClose(boolean undoClicked);
    }

    private void removeFromCanvas(View view) {
        this.canvasContainer.removeView(view);
    }

    private void saveSetting(int position, int value) {
        // Writes go to "size" when position is 0 and to "hardness" for any other value. apply()
        // stores them asynchronously.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if (position == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    /**
     * Both panels are created once and reused, so tab switches keep their state. The brush panel
     * starts from the stored size and hardness and is shown first.
     */
    private void setupTabs(TabLayout tabLayout) {
        this.blurControlFragment = BlurControlFragment.create(getSetting(0), getSetting(1));
        this.blurControlFragment.setListener(this.blurControlListener);
        this.textureFragment = new TexturePickerFragment();
        this.textureFragment.setMaxProgress(100);
        this.textureFragment.setOnTextureSelectedListener(this.textureListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // Going back to the first tab also turns restore mode off, so a restore left on
                // from before does not carry over.
                if (tab.getPosition() == 0) {
                    blurView.setRestore(false);
                    showFragment(blurControlFragment);
                } else {
                    showFragment(textureFragment);
                    sizeChanging = true;
                    hardnessChanging = true;
                }
                // The brush preview is taken off the canvas on every tab switch.
                removeCutImage();
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showFragment(this.blurControlFragment);
    }

    /**
     * Position 0 previews the brush size as a filled circle and any other position previews the
     * hardness as a softened circle. Both builders also store the value they get.
     */
    private void showCutImage(int position, int value) {
        // The view is detached first because addView rejects a child that already has a parent.
        removeFromCanvas(this.cutImageView);
        Bitmap bitmap = (position == 0) ? createCircleBitmap(value) : createEraserBitmap(value);
        this.cutImageView.setImageBitmap(bitmap);
        addToCanvas(this.cutImageView);
    }

    private void addToCanvas(View view) {
        this.canvasContainer.addView(view);
    }

    private void removeCutImage() {
        for (int i = 0; i < this.canvasContainer.getChildCount(); i++) {
            View child = this.canvasContainer.getChildAt(i);
            if (child == this.cutImageView) {
                removeFromCanvas(this.cutImageView);
            }
        }
    }

    /**
     * Half of the height that is left over once the tabs, panel, header and bitmap are taken from
     * the display height, so the bitmap sits in the middle of the free space.
     */
    private float computeCenterOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.heightPixels - this.tabLayout.getHeight() - this.contentFrame.getHeight()
                - this.rootView.findViewById(R.id.pip_header_cut).getHeight() - this.sourceBitmap.getHeight()) / 2;
    }

    /**
     * Stroke width comes from the stored size. The paint has alpha 0 and DST_IN, so where it draws
     * it clears the bitmap below, and the blur mask makes that clearing fade out instead of ending
     * sharply.
     */
    private Paint createBlurPaint(int blurRadius) {
        int boundWidth = getSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(boundWidth);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // At 100 or above, or at 0 or below, the edge stays hard with no mask filter.
        if (blurRadius >= 100 || blurRadius <= 0) {
            paint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            paint.setMaskFilter(new BlurMaskFilter((boundWidth * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            // Blur grows as blurRadius falls. With size 50 and blurRadius 75 the radius is 50 * 25
            // * 1.8 / 200 = 11.25.
            paint.setMaskFilter(new BlurMaskFilter(boundWidth * (100 - blurRadius) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    /**
     * Needs blurControlFragment from setupTabs, since the panel and the view are linked both ways
     * for undo: the panel listens to the view's undo state, and the view's undo click is handed to
     * the panel.
     */
    private void createBlurView() {
        this.blurView = new BlurDrawView(getContext(), this.sourceBitmap, true);
        this.blurView.setOnUndoStateListener(this.blurControlFragment);
        this.blurView.setStrokeWidth(getSetting(0));
        this.blurView.setBlurRadius(getSetting(1));
        this.blurControlFragment.setUndoListener(this.blurView.getOnUndoClick());
        addToCanvas(this.blurView);
    }

    /**
     * Each bitmap is scaled to the display width with its aspect ratio kept, for example 2000x1000
     * on a 1080-wide display becomes 1080x540. The scaled copies replace the fields, and the draw
     * view is built from the scaled source.
     */
    private void scaleBitmapsToScreen() {
        double aspectRatio = ((double) this.sourceBitmap.getWidth()) / this.sourceBitmap.getHeight();

        this.sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / aspectRatio), false);
        if (this.secondBitmap != null) {
            double secondAspectRatio = ((double) this.secondBitmap.getWidth()) / this.secondBitmap.getHeight();
            this.secondBitmap = Bitmap.createScaledBitmap(secondBitmap, getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                    (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / secondAspectRatio), false);
        }
        createBlurView();
    }

    /**
     * Position 0 reads "size" and any other value reads "hardness". Each falls back to 50 when
     * nothing is stored yet.
     */
    private int getSetting(int position) {
        SharedPreferences pref = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (position == 0) {
            return pref.getInt("size", 50);
        }
        return pref.getInt("hardness", 50);
    }

    private void setupButtonListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // What is saved is whatever the draw view returns from getOriginalBitmap at click
                // time.
                Bitmap bmp = blurView.getOriginalBitmap();
                if (actionListener != null) {
                    actionListener.onSave(bmp);
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onClose(false);
                }
            }
        });
        // Mode 1 switches to 2 and any other mode switches to 1. The broadcast tells local
        // receivers which one was chosen, with isToggle true for mode 2.
        this.toggleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                if (blurView.getMode() == 1) {
                    blurView.setMode(2);
                    intent.putExtra("isToggle", true);
                } else {
                    blurView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                // The broadcast is skipped when no host activity has been recorded.
                if (hostActivity != null) {
                    LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
                }
            }
        });
    }

    private void createListeners() {
        this.blurControlListener = new BlurControlFragment.BlurControlListener() {
            @Override
            public void onDrawStart() {
                // The brush preview is hidden whenever drawing starts or ends, so it never covers
                // the strokes.
                removeFromCanvas(cutImageView);
            }

            @Override
            public void onDrawEnd() {
                removeFromCanvas(cutImageView);
            }

            @Override
            public void onRestoreStart() {
                blurView.setRestore(true);
            }

            @Override
            public void onZoomChanged(boolean isZooming) {
                blurView.setStateZoom(isZooming);
            }

            // Outside the one skipped callback after a tab switch, a hardness change updates the
            // view's blur, stores the value and shows the softened preview.
            @Override
            public void onHardnessChanged(int hardness) {
                if (!hardnessChanging) {
                    blurView.setBlurRadius(hardness);
                    saveSetting(1, hardness);
                    showCutImage(1, hardness);
                } else {
                    hardnessChanging = false;
                }
            }

            @Override
            public void onRestoreEnd() {
                blurView.setRestore(false);
            }

            // Like hardness, a size change updates the stroke width, stores it and shows the
            // circle preview, except for the one skipped callback.
            @Override
            public void onSizeChanged(int progress) {
                if (!sizeChanging) {
                    blurView.setStrokeWidth(progress);
                    saveSetting(0, progress);
                    showCutImage(0, progress);
                } else {
                    sizeChanging = false;
                }
            }

            @Override
            public void onPointerEvent(PointerEvent event) {
            }
        };

        this.textureListener = new TexturePickerFragment.OnTextureSelectedListener() {
            @Override
            public void onTextureSelected(int strength) {
                // The texture strength goes straight to the draw view and is not stored.
                blurView.setBlurBitmap(strength);
            }
        };
    }

    public void showFragment(Fragment fragment) {
        // The panels are this fragment's children, so they go when the host removes it. Replacing
        // drops whichever panel was shown before, at once, so a panel restored after recreation
        // goes before its view is made without a listener.
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragmentBlur").commitNow();
    }

    /**
     * The host activity is kept from the first attach, and onCreate repeats the check in case
     * attach left it null.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.hostActivity == null) {
            this.hostActivity = getActivity();
        }
    }

    /**
     * Closes with true, unlike the back button, which passes false.
     */
    public void notifyDone() {
        if (this.actionListener != null) {
            this.actionListener.onClose(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("mode", "null");
        }
        if (this.hostActivity == null) {
            this.hostActivity = getActivity();
        }
    }

    public void setSourceBitmap(Bitmap source) {
        this.sourceBitmap = source;
    }

    public void setActionListener(OnBlurActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_blur_eraser_new, container, false);
        this.context = container.getContext();
        initViews();
        setupButtonListeners();
        scaleBitmapsToScreen();
        return this.rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener and root view are cleared and the draw view released, so nothing is called on
     * them once the view is gone.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.actionListener = null;
        this.rootView = null;
        this.blurView.release();
    }

    /**
     * Hardness 50 gives scaleFactor 25 + 50 = 75, so the circle shrinks by 2.5 percent. With size
     * 50 the bitmap is 100 wide and the circle radius is 48.75. Hardness 0 or 1 is treated as 4,
     * giving 54.
     */
    public Bitmap createEraserBitmap(int eraserSize) {
        int scaleFactor = eraserSize / 2;
        if (scaleFactor < 1) {
            scaleFactor = 4;
        }
        scaleFactor += 50;
        float dimensionFactor = (100 - scaleFactor) * 0.001f;
        // The bitmap is sized from the stored brush size, not from the hardness, so the preview
        // matches the current brush width.
        int width = getSetting(0) * 2;
        float halfWidth = width / 2;
        float shapeWidth = halfWidth - dimensionFactor * halfWidth;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint borderPaint = new Paint();
        borderPaint.setStrokeWidth(1.0f);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2, width / 2, shapeWidth, borderPaint);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas blurCanvas = new Canvas(newBitmap);
        Path circlePath = new Path();
        circlePath.addCircle(width / 2, width / 2, shapeWidth, Path.Direction.CW);
        // The filled circle is copied over, then its rim is stroked with the clearing blur paint
        // to show how soft the edge will be.
        blurCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        blurCanvas.drawPath(circlePath, createBlurPaint(scaleFactor));
        // As a side effect this stores the hardness it was given.
        saveSetting(1, eraserSize);
        return newBitmap;
    }

    public Bitmap createCircleBitmap(int circleSize) {
        // Sizes under 5 are raised to 5, and a margin of 5 on each side is added. Size 3 gives a
        // 15-pixel bitmap with a circle of radius 2.5 at its centre.
        int adjustedSize = circleSize < 5 ? 5 : circleSize;
        int gap = 5;
        int finalSize = adjustedSize + (gap * 2);
        Bitmap bitmap = Bitmap.createBitmap(finalSize, finalSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(gap);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, adjustedSize / 2.0f, paint);
        // The stored size is the raised value, so a request of 3 saves 5.
        saveSetting(0, adjustedSize);
        return bitmap;
    }
}

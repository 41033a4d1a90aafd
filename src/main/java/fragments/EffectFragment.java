/*
 * Edits a working copy of the frame settings and shows the result as a colour filter on an
 * ImageView, leaving the source bitmap untouched until apply. The filter list and the slider write
 * into frameData, and every change rebuilds one ColorMatrix through colorMatrix and sets it on the
 * preview. On apply the same matrix is drawn into a new bitmap and handed to the EffectListener
 * with another copy of the settings; cancel only notifies the listener. setFrameData may come
 * before or after the view exists, since both paths end in showSettings.
 */
package fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilterAdapter;
import cas2.waterfall.photo.editor.R;
import model.FrameData;

/**
 * The adjust screen: a colour filter list and brightness, contrast and saturation sliders over a
 * preview of the photo. Its buttons call the host's myClickHandler, which passes them here.
 */
public class EffectFragment extends Fragment {

    public interface EffectListener {
        void onEffectCancelled();

        void onEffectApplied(Bitmap bitmap, FrameData data);
    }

    /**
     * Icons and matrices are paired by index, and frameData.filter indexes both, so the two arrays
     * must keep the same length and order.
     */
    private static final int[] FILTER_ICONS = {R.drawable.filter_none, R.drawable.filter_mono, R.drawable.filter_sepia,
            R.drawable.filter_invert, R.drawable.filter_cool, R.drawable.filter_warm};
    /**
     * Each row is a 4x5 colour matrix of 20 values in the layout ColorMatrix expects; row 0 is the
     * identity.
     */
    private static final float[][] FILTERS = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {0.213f, 0.715f, 0.072f, 0, 0, 0.213f, 0.715f, 0.072f, 0, 0, 0.213f, 0.715f, 0.072f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0},
            {1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0}};

    private Bitmap sourceBitmap;
    private FrameData frameData = new FrameData();
    private EffectListener listener;
    private ImageView preview;
    private SeekBar adjustBar;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    /** The id of the adjustment button whose slider is shown. */
    private int adjusting;

    /** Starts from the photo and a copy of the settings last applied. */
    public void setFrameData(Bitmap bitmap, FrameData data) {
        sourceBitmap = bitmap;
        // Copied so that slider moves do not change the caller's settings; only apply hands back a
        // new copy.
        frameData = new FrameData(data);
        // Before onCreateView the views are null, and onCreateView then shows these settings
        // itself.
        if (preview != null) {
            showSettings();
        }
    }

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        preview = view.findViewById(R.id.img_effect_preview);
        adjustBar = view.findViewById(R.id.skb_effect_adjust);
        filterList = view.findViewById(R.id.rcv_effect_filter);
        // Both the click lambda and the selection listener store the chosen index, but only the
        // click path redraws the preview.
        filterAdapter = new FilterAdapter(FILTER_ICONS, position -> {
            frameData.filter = position;
            updatePreview();
        }, R.color.black_30, R.color.red_main, FILTER_ICONS.length, false);
        filterAdapter.setSelectionListener(position -> frameData.filter = position);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        adjustBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is stored shifted by 100, so progress 150 stores 50 and progress 0
                    // stores -100; setProgress calls from code are skipped because fromUser is
                    // false.
                    setAdjustment(progress - 100);
                    updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showSettings();
        return view;
    }

    private void showSettings() {
        filterAdapter.setSelectedPosition(frameData.filter);
        filterAdapter.notifyDataSetChanged();
        // Any open slider is closed so the filter list shows for the new settings.
        closeAdjustment();
        updatePreview();
    }

    private void updatePreview() {
        preview.setImageBitmap(sourceBitmap);
        preview.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
    }

    private ColorMatrix colorMatrix() {
        // Applied in order: the filter, then saturation, then contrast and brightness, since
        // postConcat runs each added matrix after the earlier ones.
        ColorMatrix matrix = new ColorMatrix(FILTERS[frameData.filter]);
        ColorMatrix saturation = new ColorMatrix();
        // Saturation -100 gives a factor of 0, a grey image, and 100 gives a factor of 2.
        saturation.setSaturation(1 + frameData.saturation / 100f);
        matrix.postConcat(saturation);
        float contrast = 1 + frameData.contrast / 100f;
        // Contrast scales each channel around 128 and brightness adds up to 128: contrast 50 gives
        // a factor of 1.5 and a shift of -64, so 128 stays 128 and 200 becomes 236; brightness 100
        // alone gives a shift of 128.
        float shift = 128 * (1 - contrast) + frameData.brightness * 1.28f;
        matrix.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, shift, 0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift, 0, 0, 0, 1, 0}));
        return matrix;
    }

    private int getAdjustment() {
        // Any id other than brightness or contrast, including the initial 0, reads saturation;
        // setAdjustment writes by the same rule.
        return adjusting == R.id.btn_effect_brightness ? frameData.brightness
                : adjusting == R.id.btn_effect_contrast ? frameData.contrast : frameData.saturation;
    }

    private void setAdjustment(int value) {
        if (adjusting == R.id.btn_effect_brightness) {
            frameData.brightness = value;
        } else if (adjusting == R.id.btn_effect_contrast) {
            frameData.contrast = value;
        } else {
            frameData.saturation = value;
        }
    }

    private void closeAdjustment() {
        adjustBar.setVisibility(View.GONE);
        filterList.setVisibility(View.VISIBLE);
    }

    /** Apply, cancel, or show the slider of an adjustment. */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.btn_effect_apply) {
            // Drawing through the same matrix bakes what the preview shows into a new ARGB_8888
            // bitmap of the source's size; the listener must be set before apply or cancel is
            // clicked.
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
            new Canvas(result).drawBitmap(sourceBitmap, 0, 0, paint);
            listener.onEffectApplied(result, new FrameData(frameData));
        } else if (id == R.id.btn_effect_cancel) {
            listener.onEffectCancelled();
        } else if (id == R.id.btn_effect_brightness || id == R.id.btn_effect_contrast || id == R.id.btn_effect_saturation) {
            // Remembered so the slider's changes go to this setting.
            adjusting = id;
            // The reverse of the shift in onProgressChanged, so a value of -30 puts the slider at
            // 70.
            adjustBar.setProgress(getAdjustment() + 100);
            adjustBar.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.GONE);
        }
    }

    /** Closes an open slider; false when none was open. */
    public boolean handleBackPressed() {
        if (adjustBar.getVisibility() == View.VISIBLE) {
            closeAdjustment();
            return true;
        }
        return false;
    }
}

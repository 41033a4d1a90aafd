/*
 * Builds the dialog around a SeekBar made in code. The type only picks the title, and both types
 * share the same 0 to 100 range. Values reach the caller through the listener as the slider moves.
 * OK just closes the dialog, and no button puts the initial value back.
 */
package com.fennolor.art.studio.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.SeekBar;

import cas2.waterfall.photo.editor.R;

/** A dialog with one slider, 0..100, for the eraser's size or hardness. */
public class StickerSliderDialog {

    public enum SliderType {
        SIZE, HARDNESS
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }

    /** Shows the slider at initial; each move reports its value. */
    public static void show(Activity activity, SliderType type, int initial, final ValueListener listener) {
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        // The progress is set before the change listener is attached, so opening the dialog does
        // not report initial back.
        seekBar.setProgress(initial);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports every change, fromUser or not, and on each step of a drag rather than
                // only on release.
                listener.onValueChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(type == SliderType.SIZE ? R.string.eraser_size : R.string.eraser_hardness)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

/*
 * Shows one slider and hands its value, as last released, to OnTextureSelectedListener; progress
 * outlives the view, so a recreated panel shows the last choice. The listener must be set before
 * the first release.
 */
package com.fennolor.art.studio.fragment.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import cas2.waterfall.photo.editor.R;

/** Blur strength panel of the blur editor: a slider from 0 to maxProgress, reported on release. */
public class TexturePickerFragment extends Fragment {

    public interface OnTextureSelectedListener {
        void onTextureSelected(int strength);
    }

    private OnTextureSelectedListener listener;
    /**
     * Must be set before the view is made, since setMax is only called in onCreateView.
     */
    private int maxProgress = 100;
    /** The last chosen value; BlurDrawView starts at strength 50. */
    private int progress = 50;

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOnTextureSelectedListener(OnTextureSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_texture_picker, container, false);
        SeekBar seekBar = view.findViewById(R.id.seekbar_blur_texture);
        // The maximum is set before the progress because SeekBar limits progress to its current
        // maximum.
        seekBar.setMax(maxProgress);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release reports, so one drag gives the listener one value rather than
                // one per step.
                progress = seekBar.getProgress();
                listener.onTextureSelected(progress);
            }
        });
        return view;
    }
}

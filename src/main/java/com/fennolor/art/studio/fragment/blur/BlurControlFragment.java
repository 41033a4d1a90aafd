/*
 * Turns the panel's buttons and sliders into calls on a BlurControlListener, which must be set
 * before the view is created because onCreateView already reports to it. The tool, size, hardness
 * and undo state live in fields, so a recreated view shows them again. Switching tools always
 * sends the end call for the old tool before the start call for the new one.
 */
package com.fennolor.art.studio.fragment.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import cas2.waterfall.photo.editor.R;

/**
 * Brush panel of the blur editor: size and hardness sliders, the draw / restore / zoom tools and
 * undo. Each time its view is made the sliders report their values again.
 */
public class BlurControlFragment extends Fragment implements BlurDrawView.OnUndoStateListener {

    /**
     * Callbacks the editor implements; onPointerEvent marks a finger going on or off a slider,
     * separately from the value changes.
     */
    public interface BlurControlListener {
        void onDrawStart();

        void onDrawEnd();

        void onRestoreStart();

        void onRestoreEnd();

        void onZoomChanged(boolean isZooming);

        void onHardnessChanged(int hardness);

        void onSizeChanged(int size);

        void onPointerEvent(PointerEvent event);
    }

    /**
     * These values are also indexes into toolButtons, which lists the draw, restore and zoom
     * buttons in that order.
     */
    private static final int TOOL_DRAW = 0;
    private static final int TOOL_RESTORE = 1;
    private static final int TOOL_ZOOM = 2;

    private BlurControlListener listener;
    private View.OnClickListener undoListener;
    private View undoButton;
    private View[] toolButtons;
    /**
     * Kept so that a view made later starts with the undo button in the state BlurDrawView last
     * reported.
     */
    private boolean canUndo;
    private int tool = TOOL_DRAW;
    private int size;
    private int hardness;

    public static BlurControlFragment create(int size, int hardness) {
        BlurControlFragment fragment = new BlurControlFragment();
        fragment.size = size;
        fragment.hardness = hardness;
        return fragment;
    }

    public void setListener(BlurControlListener listener) {
        this.listener = listener;
    }

    public void setUndoListener(View.OnClickListener undoListener) {
        this.undoListener = undoListener;
    }

    @Override
    public void onUndoStateChanged(boolean canUndo) {
        this.canUndo = canUndo;
        if (undoButton != null) {
            undoButton.setEnabled(canUndo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur_control, container, false);
        undoButton = view.findViewById(R.id.btn_blur_undo);
        // The click listener comes from setUndoListener and must be set before the view is made; a
        // later call does not reach this button.
        undoButton.setEnabled(canUndo);
        undoButton.setOnClickListener(undoListener);
        toolButtons = new View[]{view.findViewById(R.id.btn_blur_draw), view.findViewById(R.id.btn_blur_restore),
                view.findViewById(R.id.btn_blur_zoom)};
        for (int i = 0; i < toolButtons.length; i++) {
            final int newTool = i;
            toolButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTool(newTool);
                }
            });
        }
        setupSlider(view.findViewById(R.id.seekbar_blur_size), PointerEvent.SIZE, size);
        setupSlider(view.findViewById(R.id.seekbar_blur_hardness), PointerEvent.HARDNESS, hardness);
        // The editor leaves restore mode when this panel comes back, so the panel starts drawing.
        selectTool(TOOL_DRAW);
        return view;
    }

    private void setupSlider(SeekBar seekBar, final int control, int value) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // control picks which field and callback the progress goes to; any value other
                // than SIZE is treated as hardness.
                if (control == PointerEvent.SIZE) {
                    size = progress;
                    listener.onSizeChanged(progress);
                } else {
                    hardness = progress;
                    listener.onHardnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onPointerEvent(new PointerEvent(control, true));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onPointerEvent(new PointerEvent(control, false));
            }
        });
        // The progress is set after the listener is attached, so the start value goes through the
        // same path as a user's change and reaches the editor.
        seekBar.setProgress(value);
    }

    /** Ends the current tool and starts the new one. */
    private void selectTool(int newTool) {
        // The previous tool is closed first; on the first call tool is still TOOL_DRAW, so the
        // editor gets onDrawEnd and then onDrawStart.
        if (tool == TOOL_RESTORE) {
            listener.onRestoreEnd();
        } else if (tool == TOOL_ZOOM) {
            listener.onZoomChanged(false);
        } else {
            listener.onDrawEnd();
        }
        tool = newTool;
        if (tool == TOOL_RESTORE) {
            listener.onRestoreStart();
        } else if (tool == TOOL_ZOOM) {
            listener.onZoomChanged(true);
        } else {
            listener.onDrawStart();
        }
        for (int i = 0; i < toolButtons.length; i++) {
            toolButtons[i].setSelected(i == tool);
        }
    }
}

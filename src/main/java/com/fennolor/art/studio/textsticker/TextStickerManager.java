/*
 * Text stickers are TextStickerView children of a FrameLayout, and the manager remembers the last
 * container it was given, for handleBackPressed. Editing goes through TextEditorFragment.
 * showEditor creates one, gives it the container, its id and the view being edited (null for a new
 * text), and puts it in the editor container. The fragment's done button calls applyText, which
 * changes, removes or adds a sticker and then closes the editor. saveState writes each text's
 * fields and matrix values into a list of Bundles, and restoreState rebuilds the views from that
 * list.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import cas2.waterfall.photo.editor.R;
import util.AppUtils;

/**
 * Puts texts into a sticker container and edits them in a text editor shown in the editor
 * container; tapping a selected text opens the editor on it.
 */
public class TextStickerManager {
    /**
     * One tag names the editor, so findFragmentByTag finds at most one, and replace swaps out any
     * editor already shown.
     */
    private static final String EDITOR_TAG = "text_editor";
    private static final String STATE_KEY = "text_stickers";

    /**
     * Set by showEditor, addTextSticker and restoreTextStickers. Until one of them runs it is
     * null, and handleBackPressed reports false.
     */
    private FrameLayout container;
    /**
     * Decoded on the first add and shared by every sticker the manager makes afterwards.
     */
    private Bitmap removeIcon;
    private Bitmap scaleIcon;

    /** Opens the editor for a new text. */
    public void showTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        showEditor(activity, container, containerId, null);
    }

    private void showEditor(FragmentActivity activity, FrameLayout container, int containerId, TextStickerView edited) {
        this.container = container;
        TextEditorFragment editor = new TextEditorFragment();
        // attach comes before the transaction because onCreateView reads manager and edited when
        // the view is made.
        editor.attach(this, container, containerId, edited);
        // commitNow runs the replace straight away, so findFragmentByTag sees the editor as soon
        // as this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, editor, EDITOR_TAG).commitNow();
        // Raises the editor's container above its siblings, so the editor draws over them.
        activity.findViewById(containerId).bringToFront();
    }

    /** Closes the text editor; false when it was not open. */
    public boolean dismissTextEditor(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment editor = manager.findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            return false;
        }
        AppUtils.hideKeyboard(activity);
        manager.beginTransaction().remove(editor).commitNow();
        return true;
    }

    /** Deselects the selected text; false when none was selected. */
    public boolean handleBackPressed(FragmentActivity activity) {
        if (container == null) {
            return false;
        }
        // Deselects only the first selected text sticker it finds. Picture stickers, whose sticker
        // is null, are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).sticker != null && ((TextStickerView) child).viewSelected) {
                ((TextStickerView) child).setViewSelected(false);
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextStickers(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Goes by getTextData rather than the view's class, so picture stickers, whose text
            // data is null, do not count.
            if (child instanceof TextStickerListener && ((TextStickerListener) child).getTextData() != null) {
                return true;
            }
        }
        return false;
    }

    /** Adds the text at x, y of its own coordinates (see TextSticker); x -1 centres it. */
    public void addTextSticker(final FragmentActivity activity, final FrameLayout container, TextSticker sticker, final int containerId, float x, float y) {
        this.container = container;
        // Both icons are decoded together, so checking one is enough.
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
            scaleIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
        }
        // Overwrites the sticker's position. restoreState relies on this to put the saved position
        // back.
        sticker.x = x;
        sticker.y = y;
        TextStickerView view = new TextStickerView(activity, sticker, removeIcon, scaleIcon);
        view.setTextAndStickerSelectedListener(new TextStickerListener.TextStickerCallback() {
            @Override
            public void onStickerBroughtToFront(TextStickerView textSticker) {
                textSticker.bringToFront();
            }

            @Override
            public void onStickerEvent(TextStickerEvent e) {
                // Reopening the editor with the tapped view makes done change that sticker instead
                // of adding one. It uses the activity captured when the sticker was added.
                showEditor(activity, container, containerId, e.view);
            }
        });
        // Added last, so it is drawn above the stickers added before it.
        container.addView(view);
    }

    void applyText(FragmentActivity activity, TextEditorFragment editor, String text) {
        // Editing with blank text removes the sticker, and editing with other text replaces it. A
        // new blank text adds nothing, and a new text is added. Whitespace-only counts as blank,
        // and the editor closes in every case.
        if (editor.edited != null) {
            if (text.trim().isEmpty()) {
                editor.container.removeView(editor.edited);
            } else {
                // Changed in place, so the sticker keeps its font, size and matrix.
                editor.edited.sticker.text = text;
                editor.edited.invalidate();
            }
        } else if (!text.trim().isEmpty()) {
            TextSticker sticker = new TextSticker(activity.getResources().getDimension(R.dimen.text_sticker_size));
            sticker.text = text;
            // A new text is centred across the width, with its first baseline at half the
            // container's height: a container 1600 high gives y 800.
            addTextSticker(activity, editor.container, sticker, editor.containerId, -1, editor.container.getHeight() / 2f);
        }
        dismissTextEditor(activity);
    }

    /** After the activity is made again, links the text editor it restored to this manager. */
    public void restoreTextStickers(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor != null) {
            ((TextEditorFragment) editor).attach(this, container, containerId, null);
        }
    }

    /** Stores the container's texts in state under key (null: the default key). */
    public void saveState(Bundle state, FrameLayout container, String key) {
        ArrayList<Bundle> texts = new ArrayList<>();
        // Children are saved in their order, so restoreState adds them back with the same
        // stacking. Picture stickers are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).sticker != null) {
                TextSticker sticker = ((TextStickerView) child).sticker;
                Bundle text = new Bundle();
                text.putString("text", sticker.text);
                // Only the size is saved from the paint. Colour and other settings come back as
                // TextSticker's defaults.
                text.putFloat("size", sticker.paint.getTextSize());
                text.putString("font", sticker.font);
                text.putFloat("x", sticker.x);
                text.putFloat("y", sticker.y);
                // The nine matrix values are set back with setValues, restoring position, scale
                // and rotation exactly.
                float[] values = new float[9];
                sticker.matrix.getValues(values);
                text.putFloatArray("matrix", values);
                texts.add(text);
            }
        }
        // A null key falls back to STATE_KEY, as restoreState does, so both calls need the same
        // key.
        state.putParcelableArrayList(key == null ? STATE_KEY : key, texts);
    }

    /** Adds back the texts saveState stored. */
    public void restoreState(FragmentActivity activity, Bundle state, FrameLayout container, int containerId, String key) {
        ArrayList<Bundle> texts = state.getParcelableArrayList(key == null ? STATE_KEY : key);
        // If nothing was saved under the key, the container is left unchanged.
        if (texts == null) {
            return;
        }
        for (Bundle text : texts) {
            TextSticker sticker = new TextSticker(text.getFloat("size"));
            sticker.text = text.getString("text");
            // The font is set only when one was saved; otherwise the default typeface stays.
            if (text.getString("font") != null) {
                sticker.setFont(text.getString("font"), activity);
            }
            // The matrix values go onto the sticker before addTextSticker builds its view.
            sticker.matrix.setValues(text.getFloatArray("matrix"));
            addTextSticker(activity, container, sticker, containerId, text.getFloat("x"), text.getFloat("y"));
        }
    }

    /** Draws the text in its own coordinates: white letters outlined in black. */
    public static void drawTextSticker(Canvas canvas, TextSticker sticker, int screenWidth) {
        // A copy of the text paint keeps the font and size. The stroke is a twelfth of the size,
        // so 48px text gets a 4px outline.
        Paint outline = new Paint(sticker.paint);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.BLACK);
        outline.setStrokeWidth(sticker.paint.getTextSize() / 12);
        String[] lines = sticker.getLines();
        for (int i = 0; i < lines.length; i++) {
            float x = sticker.getLineX(lines[i], screenWidth);
            float y = sticker.y + i * sticker.paint.getFontSpacing();
            // The outline is drawn first and the fill over it, so the fill covers the stroke's
            // inner half and black shows only around the letters.
            canvas.drawText(lines[i], x, y, outline);
            canvas.drawText(lines[i], x, y, sticker.paint);
        }
    }

    /** The text editor: a field with done and cancel buttons. */
    public static class TextEditorFragment extends Fragment {
        /**
         * Plain fields, not saved with the fragment. After the activity is made again they stay
         * empty until restoreTextStickers calls attach.
         */
        TextStickerManager manager;
        FrameLayout container;
        int containerId;
        TextStickerView edited;

        void attach(TextStickerManager manager, FrameLayout container, int containerId, TextStickerView edited) {
            this.manager = manager;
            this.container = container;
            this.containerId = containerId;
            this.edited = edited;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_text_editor, parent, false);
            final EditText input = view.findViewById(R.id.edt_text_sticker);
            // When editing, the field starts with the sticker's text; a new text starts empty.
            if (edited != null) {
                input.setText(edited.sticker.text);
            }
            input.requestFocus();
            // Reads the field at the moment of the click. applyText both applies the text and
            // closes the editor.
            view.findViewById(R.id.btn_text_sticker_done).setOnClickListener(v -> manager.applyText(requireActivity(), this, input.getText().toString()));
            // Cancel closes the editor without changes, so an edited sticker keeps its text.
            view.findViewById(R.id.btn_text_sticker_cancel).setOnClickListener(v -> manager.dismissTextEditor(requireActivity()));
            return view;
        }
    }
}

/*
 * Keeps the text, its paint and a transform, and works out the per-line positions that both the
 * drawing in TextStickerManager and getBounds use, so what is drawn matches what is measured. When
 * x is negative those positions depend on the screen width passed in, so drawing and bounds need
 * the same width. The matrix is final and starts as identity; its values change in place.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A text on the photo: its lines, paint and transform. In its own coordinates the first line's
 * baseline is at y, and each line starts at x or, when x is negative, is centred across the
 * screen width.
 */
public class TextSticker {
    public String text = "";
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 by default, which getLineX reads as centred. Any negative value does the same.
     */
    float x = -1;
    float y;
    /**
     * The asset path, kept so that saveState can write it. Null means the default typeface.
     */
    String font;
    final TextMatrix matrix = new TextMatrix();

    public TextSticker(float textSize) {
        paint.setTextSize(textSize);
        // A white fill; drawTextSticker adds the black outline around it.
        paint.setColor(Color.WHITE);
    }

    /** Uses the font file at assetPath in the app's assets. */
    public void setFont(String assetPath, Context context) {
        font = assetPath;
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /** True while the text has not been moved, scaled or turned since it was placed. */
    public boolean isFixedPosition() {
        // Only checks for identity, so a transform that ends exactly at identity also counts as
        // unmoved.
        return matrix.isIdentity();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    String[] getLines() {
        // split drops trailing empty strings. "a\n\n" gives one line, "\n\nb" gives three, and an
        // empty text gives one empty line.
        return text.split("\n");
    }

    float getLineX(String line, int screenWidth) {
        return x < 0 ? (screenWidth - paint.measureText(line)) / 2 : x;
    }

    /** The rectangle the lines cover, in the text's own coordinates. */
    void getBounds(RectF out, int screenWidth) {
        String[] lines = getLines();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        out.setEmpty();
        // Each line adds a box from ascent above its baseline to descent below it, and the
        // baselines step by the font spacing. An empty line gives a zero-width box, which union
        // ignores.
        for (int i = 0; i < lines.length; i++) {
            float left = getLineX(lines[i], screenWidth);
            float baseline = y + i * paint.getFontSpacing();
            out.union(left, baseline + metrics.ascent, left + paint.measureText(lines[i]), baseline + metrics.descent);
        }
    }
}

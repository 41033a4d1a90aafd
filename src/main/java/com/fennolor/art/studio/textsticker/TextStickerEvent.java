/*
 * Made for one sticker view. applyMatrix records the sticker's transform twice: as it stands on
 * screen and relative to the photo. Combining the photo's later transform with getMatrix then puts
 * the sticker back in the same place on the photo.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;

/** Where a sticker sits relative to the photo, so that it can follow the photo when that moves. */
public class TextStickerEvent {
    final TextStickerView view;
    private TextMatrix fixedMatrix;
    private final TextMatrix matrix = new TextMatrix();

    TextStickerEvent(TextStickerView view) {
        this.view = view;
    }

    /** The sticker's transform when it was last let go; null before that, when it stays put. */
    public TextMatrix getFixedMatrix() {
        return fixedMatrix;
    }

    /** The sticker's transform relative to the photo's transform at that moment. */
    public TextMatrix getMatrix() {
        return matrix;
    }

    /** Records the sticker's present transform against the photo's transform imageMatrix. */
    public void applyMatrix(Matrix imageMatrix) {
        // The snapshot is a copy, so later moves of the view do not change it.
        fixedMatrix = new TextMatrix(view.matrix);
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        matrix.set(view.matrix);
        // Posting imageMatrix after this gives the sticker's transform back. If the photo is
        // translated by (100,0) and the sticker by (300,0), the stored matrix translates by
        // (200,0).
        matrix.postConcat(inverse);
    }
}

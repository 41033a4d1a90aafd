/*
 * Shared by StickerItemView, which creates it around its own matrix and draws through it, and
 * StickerEraserView, which draws and maps touches through the same object.
 */
package com.fennolor.art.studio.sticker;

import android.graphics.Matrix;

/** Where a picture sticker is drawn: its bitmap at posX, posY, through the matrix. */
public class StickerData {
    /**
     * The Matrix object passed in is kept, not copied, so anything that later changes that object
     * also changes what getMatrix returns.
     */
    private final Matrix matrix;
    public float posX;
    public float posY;

    public StickerData(Matrix matrix, float posX, float posY) {
        this.matrix = matrix;
        this.posX = posX;
        this.posY = posY;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}

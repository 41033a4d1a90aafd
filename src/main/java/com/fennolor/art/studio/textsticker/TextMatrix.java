/*
 * A Matrix subclass with no behaviour of its own. The copying constructor takes the source's nine
 * values.
 */
package com.fennolor.art.studio.textsticker;

import android.graphics.Matrix;

/** A sticker's transform from its own coordinates to the screen. */
public class TextMatrix extends Matrix {

    public TextMatrix() {
    }

    public TextMatrix(Matrix source) {
        super(source);
    }
}

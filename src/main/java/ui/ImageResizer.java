package ui;

import android.graphics.Bitmap;

import java.io.File;

import bitmaps.BitmapLoader;

public class ImageResizer {

    /** Decodes the photo with its longest side at most maxSize; null when the file does not decode. */
    public static Bitmap decodeScaled(File file, int maxSize) {
        return BitmapLoader.decodeFile(file.getAbsolutePath(), 0, maxSize);
    }
}

/*
 * Reads only the image bounds first, doubles the sample size until the longest side fits, then
 * decodes for real with that size.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageResizer {

    /**
     * Decodes the photo sampled down by powers of two until its longest side is at most maxSize;
     * null when the file does not decode.
     */
    public static Bitmap decodeScaled(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // A 4000x3000 photo with maxSize 1024 goes 4000, 2000, 1000, so sampleSize is 4; an
        // undecodable file leaves outWidth at -1, so the loop ends at once.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}

/*
 * Decodes images from files or content uris in two passes. The first pass reads only the bounds to
 * choose a power-of-two sample size, and the second decodes at that size. A matrix then scales the
 * result down to the exact limit and applies the rotation. The two public decode methods differ
 * only in how their Source opens a stream. saveToGallery stands alone: it writes a bitmap under
 * the public Pictures folder and returns a uri from AppUtils.getUriForFile.
 */
package bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.AppUtils;

/** Reads photos within a size and writes pictures into the gallery. */
public class BitmapLoader {

    /**
     * Opens a new stream on each call. decode calls it twice because the stream read by the bounds
     * pass cannot be rewound.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * Decodes the image file with its longer side at most maxSize (no bound when maxSize <= 0),
     * turned clockwise by orientation degrees. Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(final String path, int orientation, int maxSize) {
        return decode(() -> new FileInputStream(path), orientation, maxSize);
    }

    /** As decodeFile, for a content or file URI. */
    public static Bitmap decodeUri(final Context context, final Uri uri, int orientation, int maxSize) {
        return decode(() -> context.getContentResolver().openInputStream(uri), orientation, maxSize);
    }

    private static Bitmap decode(Source source, int orientation, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        int longer;
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // If the bounds pass cannot read the image, outWidth and outHeight are -1, so longer
            // is -1 and the loop below leaves inSampleSize at 1.
            longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // Doubles the sample size only while one more halving would still keep the longer side
            // at or above maxSize. For example, with longer 4000 and maxSize 1000, the size
            // becomes 2 (2000), then 4 (1000), and stops before 8 (500).
            while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = source.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only halves, so this step reaches the exact limit. For example, longer 3000
        // with maxSize 1000 gets sample size 2 (about 1500) and is then scaled by 1000/1500.
        if (maxSize > 0 && longer > maxSize) {
            matrix.postScale(maxSize / (float) longer, maxSize / (float) longer);
        }
        matrix.postRotate(orientation);
        // With no scaling and an orientation of 0, the decoded bitmap is returned as it is and no
        // second copy is made.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // The filter flag smooths the scaled pixels. The intermediate bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as fileName (PNG when png, else JPEG) into folder under the shared
     * Pictures folder, tells the media scanner, and returns the file's content URI; null when it
     * cannot be written.
     */
    public static Uri saveToGallery(Context context, Bitmap bitmap, String fileName, String folder, boolean png) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // If the folder cannot be created, FileOutputStream fails below and the method returns
        // null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 applies to JPEG only, because PNG is lossless and ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        // Scanning runs asynchronously, so the gallery may list the file a little after this
        // method returns.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return AppUtils.getUriForFile(context, file, false);
    }
}

/*
 * Scales the source to the requested size, copies its pixels into an int array, and runs blurRows
 * twice, the second time with width and height swapped. Each pass keeps a running sum per channel,
 * so its cost does not grow with the radius.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs a bitmap in Java: a box blur run across the rows and then the columns. */
public class BlurProcessor {

    /**
     * Returns a new bitmap of options.width x options.height holding the source blurred by
     * options.radius pixels; radius 0 gives an unblurred copy.
     */
    public static Bitmap blur(Context context, Bitmap source, BlurOptions options) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, options.width, options.height, true);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are stored row by row, so pixel (x, y) is at index y * width + x.
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (options.radius > 0) {
            int[] rotated = new int[pixels.length];
            // Each pass blurs along the rows and writes them as columns, so two passes blur both
            // ways and turn the image back upright.
            blurRows(pixels, rotated, width, height, options.radius);
            blurRows(rotated, pixels, height, width, options.radius);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with the radius pixels either side in its row (edges repeat). */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // Each output is the window sum divided by the window size. For example, radius 2 gives a
        // 5-pixel window.
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sums for x = 0 with indexes clamped to the row, so with radius 2 the first
            // pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha's sign bit from spreading into the sum.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writes transposed: pixel (x, y) of a width x height image lands at x * height +
                // y, which is row x of the output. Integer division truncates each channel.
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window one step right by dropping the pixel at x - radius and adding
                // the one at x + radius + 1. Both are clamped to the row, so the sums always cover
                // exactly size pixels.
                int left = in[row + Math.max(x - radius, 0)];
                int right = in[row + Math.min(x + radius + 1, width - 1)];
                a += (right >>> 24) - (left >>> 24);
                r += ((right >> 16) & 0xff) - ((left >> 16) & 0xff);
                g += ((right >> 8) & 0xff) - ((left >> 8) & 0xff);
                b += (right & 0xff) - (left & 0xff);
            }
        }
    }
}

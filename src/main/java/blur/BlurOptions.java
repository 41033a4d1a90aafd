/*
 * Plain holder for the values BlurProcessor.blur reads. width and height must be positive for
 * Bitmap.createScaledBitmap.
 */
package blur;

/** Size of the blurred bitmap and the blur radius (0 = no blur, 25 at most is used). */
public class BlurOptions {
    public int width;
    public int height;
    public int radius;
}

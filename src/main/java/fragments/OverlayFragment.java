/*
 * Composes the source bitmap with a drawable from the host activity's resources and delivers the
 * result through OnBitmapReadyListener. The setters only store state; refresh does the work, and
 * setOpacity is the one setter that calls it. The source bitmap, the listener and, when the
 * overlay is on, the host activity must be set before refresh or setOpacity.
 */
package fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.fragment.app.Fragment;

/**
 * Lays an overlay picture over the photo. It shows no view of its own: every refresh hands the
 * result to the listener, the photo itself when no overlay is on.
 */
public class OverlayFragment extends Fragment {

    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    private Bitmap sourceBitmap;
    private boolean autoSize;
    private Activity hostActivity;
    private OnBitmapReadyListener listener;
    private boolean overlayEnabled;
    private int overlayDrawable;
    /**
     * Full opacity until setOpacity is called; this is the alpha of the overlay's paint, not of
     * the photo.
     */
    private int opacity = 255;

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /** True stretches the overlay over the whole photo; false draws it at its own size at the top left. */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /** The activity whose resources hold the overlays. */
    public void setHostActivity(Activity activity) {
        hostActivity = activity;
    }

    public void setOnBitmapReadyListener(OnBitmapReadyListener listener) {
        this.listener = listener;
    }

    /** Turns the overlay on or off; overlayDrawable is its drawable. Takes effect on refresh. */
    public void setOverlay(boolean enabled, int overlayDrawable) {
        overlayEnabled = enabled;
        this.overlayDrawable = overlayDrawable;
    }

    /** Sets the overlay's opacity, 0..255, and refreshes. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        refresh();
    }

    public void refresh() {
        if (!overlayEnabled) {
            listener.onBitmapReady(sourceBitmap);
            return;
        }
        // The overlay is decoded anew on each refresh and recycled after drawing, so none is kept
        // between calls.
        Bitmap overlay = BitmapFactory.decodeResource(hostActivity.getResources(), overlayDrawable);
        // A mutable copy is drawn on, so the source bitmap stays as it was and the listener gets a
        // new bitmap.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(opacity);
        RectF target = autoSize
                ? new RectF(0, 0, result.getWidth(), result.getHeight())
                : new RectF(0, 0, overlay.getWidth(), overlay.getHeight());
        new Canvas(result).drawBitmap(overlay, null, target, paint);
        overlay.recycle();
        listener.onBitmapReady(result);
    }
}

/*
 * Each image starts in FIT_CENTER. On the first touch the view switches to MATRIX and copies the
 * fitted matrix, so the image does not jump. A pinch scales the matrix about the fingers' focus
 * while the running scale stays between 1 and MAX_SCALE, and a one-finger move pans only while
 * zoomed. scale, lastX and lastY carry over from one touch event to the next.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can pinch to zoom (up to 4x) and drag while zoomed. A new image starts
 * fitted to the view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so that scale times factor lands in [1, 4]. At scale 3 a
                // factor of 2 is cut to 4/3, giving 4. At scale 1.2 a factor of 0.5 is raised to
                // 1/1.2, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resets the zoom so each new image starts unzoomed. The matrix field keeps its old values
        // until the next touch copies the fitted matrix in.
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only on the first touch after a new drawable. Taking getImageMatrix while still in
        // FIT_CENTER keeps the fitted placement as the starting point for scaling and panning.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        // Pans by the distance since the previous event. lastX and lastY are updated on every
        // event, DOWN included, so the first MOVE does not jump. Nothing pans at scale 1 or while
        // a pinch is in progress.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        // While zoomed, a drag pans the image instead of paging the pager around it.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }
}

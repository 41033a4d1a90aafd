/*
 * Keeps the sharp source, a blurred copy and an ARGB mask of the same size, and composes them in
 * drawPicture both for the screen, through the zoom matrix, and for export at full size. Touches
 * are mapped through the inverse matrix into bitmap pixels and drawn as a Path; on lift the path
 * is painted onto the mask and stored for undo. The zoom state and restore flag are set from
 * outside and change what the next touch does, while the paint is fixed when a stroke starts.
 */
package com.fennolor.art.studio.fragment.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import blur.BlurOptions;
import blur.BlurProcessor;

/**
 * Brush canvas of the blur editor. The finger paints a mask; where the mask is set the blurred
 * copy of the bitmap shows over the sharp one (mode 1), or the sharp one over the blurred copy
 * (mode 2). In restore mode the finger erases the mask; in zoom state it moves and pinches the
 * picture instead.
 */
public class BlurDrawView extends View {

    public interface OnUndoStateListener {
        void onUndoStateChanged(boolean canUndo);
    }

    private final Bitmap sourceBitmap;
    private Bitmap blurBitmap;
    private Bitmap maskBitmap;
    private final Canvas maskCanvas;
    /**
     * SRC_IN keeps the upper picture only where the layer below it already has alpha, which is the
     * mask.
     */
    private final Paint topPaint = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Kept as the inverse of matrix by updateMatrix, so touch points can be turned back into
     * bitmap pixels.
     */
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /** Finished strokes, kept so that undo can paint the mask again without the last one. */
    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    private Path currentPath;
    private Paint currentPaint;
    private OnUndoStateListener undoStateListener;
    private float scale = 1.0f;
    private float translateX;
    private float translateY;
    private float lastX;
    private float lastY;
    /**
     * False until one single-finger move has set lastX and lastY, so the first move after a down
     * or a pinch does not jump.
     */
    private boolean panStarted;
    private boolean restore;
    private boolean stateZoom;
    private int mode;
    private int strokeWidth = 50;
    private int blurRadius = 50;

    /** blurOnTop true starts in mode 1 (blur painted over the sharp picture), false in mode 2. */
    public BlurDrawView(Context context, Bitmap source, Boolean blurOnTop) {
        super(context);
        this.sourceBitmap = source;
        this.mode = blurOnTop ? 1 : 2;
        maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        topPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The translation is scaled about the focus so the bitmap point under the fingers
                // stays put: focus 100, translateX 0 and factor 2 give translateX -100, and bitmap
                // x 100 maps to 100 * 2 - 100 = 100 again.
                scale *= factor;
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * factor;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * factor;
                updateMatrix();
                return true;
            }
        });
        setBlurBitmap(50);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
        updateMatrix();
    }

    /** Moves the picture down by offsetY, used to centre a picture that fits the canvas. */
    public void setTranslateY(float offsetY) {
        this.translateY = offsetY;
        updateMatrix();
    }

    private void updateMatrix() {
        // Scale first, then translate: a bitmap point p shows at p * scale + translate, the order
        // the pinch and pan math assumes.
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        matrix.invert(inverse);
        invalidate();
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStateZoom(boolean stateZoom) {
        this.stateZoom = stateZoom;
    }

    /** Brush diameter in screen pixels. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** Brush hardness 0..100: 100 paints a hard edge, lower values a softer one. */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    /** Makes the blurred copy; strength 0..100 gives a blur radius of 1..25 pixels. */
    public void setBlurBitmap(int strength) {
        BlurOptions options = new BlurOptions();
        options.width = sourceBitmap.getWidth();
        options.height = sourceBitmap.getHeight();
        // Integer math: strength 50 gives 1 + 1200 / 100 = 13, strength 100 gives 25, strength 0
        // gives 1.
        options.radius = 1 + strength * 24 / 100;
        blurBitmap = BlurProcessor.blur(getContext(), sourceBitmap, options);
        invalidate();
    }

    public void setOnUndoStateListener(OnUndoStateListener listener) {
        this.undoStateListener = listener;
    }

    /** Click listener for an undo button: removes the last stroke. */
    public View.OnClickListener getOnUndoClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strokes.isEmpty()) {
                    return;
                }
                strokes.remove(strokes.size() - 1);
                // The mask is cleared and the remaining strokes are replayed with their own
                // paints, so a restore stroke erases again exactly what it erased before.
                maskBitmap.eraseColor(Color.TRANSPARENT);
                for (Pair<Path, Paint> stroke : strokes) {
                    maskCanvas.drawPath(stroke.first, stroke.second);
                }
                undoStateListener.onUndoStateChanged(!strokes.isEmpty());
                invalidate();
            }
        };
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** The edited picture at the bitmap's own size. */
    public Bitmap getOriginalBitmap() {
        // Drawn without the zoom matrix, so the result has the bitmap's own size whatever the
        // on-screen zoom.
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(result));
        return result;
    }

    public void release() {
        // The view must not be drawn after this; sourceBitmap is not recycled here.
        blurBitmap.recycle();
        maskBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawPicture(canvas);
        canvas.restore();
    }

    /** The lower picture, then the upper one only where the mask (and the stroke in progress) is. */
    private void drawPicture(Canvas canvas) {
        Bitmap top = mode == 1 ? blurBitmap : sourceBitmap;
        canvas.drawBitmap(mode == 1 ? sourceBitmap : blurBitmap, 0, 0, null);
        // The layer starts transparent, so after the mask and the live stroke it holds alpha only
        // where the brush has painted; a restore stroke in progress, drawn with DST_OUT, removes
        // alpha from it right away.
        int layer = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), null);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        canvas.drawBitmap(top, 0, 0, topPaint);
        // restoreToCount composites the masked upper picture onto the lower one already on the
        // canvas.
        canvas.restoreToCount(layer);
    }

    private Paint createBrushPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is drawn in bitmap pixels, so the screen size is divided by the zoom.
        float width = strokeWidth / scale;
        paint.setStrokeWidth(width);
        if (blurRadius < 100) {
            // A softer brush gets a wider feather: width 25 and hardness 50 give a radius of 25 *
            // 50 * 1.8 / 200 = 11.25, while hardness 100 gets no filter at all.
            paint.setMaskFilter(new BlurMaskFilter(width * (100 - blurRadius) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
        if (restore) {
            // DST_OUT clears mask alpha under the brush, which brings the lower picture back
            // there.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stateZoom) {
            scaleDetector.onTouchEvent(event);
            // One finger moves the picture; a second finger ends the move so the picture does
            // not jump when it is lifted.
            if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                panStarted = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (panStarted) {
                    // Moves use the previous event's position, which is updated on every event
                    // below, so each step adds only the finger's travel since then.
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    updateMatrix();
                }
                panStarted = true;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        // Screen coordinates become bitmap pixels: with scale 2 and translate (-100, 0), a touch
        // at x 300 maps to (300 + 100) / 2 = 200.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPaint = createBrushPaint();
                currentPath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                    maskCanvas.drawPath(currentPath, currentPaint);
                    strokes.add(new Pair<>(currentPath, currentPaint));
                    currentPath = null;
                    undoStateListener.onUndoStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without touching the mask or the undo list.
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }
}

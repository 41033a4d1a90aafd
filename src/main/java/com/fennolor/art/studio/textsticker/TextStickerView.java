/*
 * Draws a sticker's content through a shared transform matrix and turns touches into translate,
 * scale and rotate steps on that matrix. Each touch event first maps the content's corners to the
 * screen. The down event then picks a mode from where it lands: remove handle, scale handle, or
 * inside the content. Moves apply only the change since the previous event, and the up event
 * reports the touch to the listeners. Selecting one view clears the selection on every sibling of
 * the same class, and subclasses show other content by overriding getContentBounds and
 * drawContent.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A sticker over the photo that is dragged with one finger, scaled and turned with two or with
 * its scale handle, and removed with its remove handle. A tap selects it and shows the handles;
 * touches outside it pass on to the views below.
 */
public class TextStickerView extends View implements TextStickerListener {

    public interface OnDecorateViewTouchUpListener {
        void onDecorateTouchUp(TextStickerEvent data);
    }

    /**
     * Gesture modes: NONE ignores moves, DRAG translates, HANDLE scales and turns about the centre
     * from one finger on the scale handle, and PINCH does the same from two fingers about their
     * midpoint.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    final TextSticker sticker;
    /**
     * The same object as sticker.matrix when a sticker is given, so every gesture writes straight
     * into the sticker's own transform.
     */
    protected final TextMatrix matrix;
    /**
     * One event object for this view, handed to both the touch-up listener and the callback's
     * onStickerEvent.
     */
    private final TextStickerEvent data = new TextStickerEvent(this);
    private final Bitmap removeIcon;
    private final Bitmap scaleIcon;
    private OnDecorateViewTouchUpListener touchUpListener;
    private TextStickerCallback callback;
    protected boolean viewSelected;

    private final RectF bounds = new RectF();
    /**
     * Four screen-space corners as x,y pairs, refilled by mapCorners before each draw and each
     * touch.
     */
    private final float[] corners = new float[8];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int mode = NONE;
    private boolean moved;
    /**
     * Whether the view was already selected when the current touch went down; the first tap only
     * selects, and a later tap on the selected sticker reports onStickerEvent.
     */
    private boolean wasSelected;
    private float downX;
    private float downY;
    /**
     * Position of the previous event; each move applies only the change since it.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spacing and angle in degrees at the previous pinch step.
     */
    private float lastDistance;
    private float lastAngle;

    /** sticker is the text shown, or null for a picture sticker (see StickerItemView). */
    public TextStickerView(Context context, TextSticker sticker, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.sticker = sticker;
        // A picture sticker has no TextSticker, so it gets a matrix of its own.
        this.matrix = sticker != null ? sticker.matrix : new TextMatrix();
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public TextStickerEvent getData() {
        return data;
    }

    public void setMatrix(TextMatrix matrix) {
        // Copies the values in and keeps the same matrix object, so the sticker's transform stays
        // linked.
        this.matrix.set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListener(TextStickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public TextSticker getTextData() {
        return sticker;
    }

    /** Shows or hides the frame and handles. */
    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        invalidate();
    }

    /** The content's rectangle in its own coordinates. */
    protected void getContentBounds(RectF out) {
        // Coordinates here are before the matrix; the frame, the hit tests and the handle's centre
        // all start from this rectangle.
        sticker.getBounds(out, getWidth());
    }

    protected void drawContent(Canvas canvas) {
        TextStickerManager.drawTextSticker(canvas, sticker, getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Content is drawn under the matrix, but the frame and icons are drawn after the restore
        // in screen coordinates, so the stroke width and icon size do not grow or turn with the
        // sticker.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (viewSelected) {
            mapCorners();
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next one; the % 8 wraps the last pair back to the
                // top-left corner and closes the frame.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            // The remove icon is centred on the top-left corner and the scale icon on the
            // bottom-right corner.
            drawIcon(canvas, removeIcon, corners[0], corners[1]);
            drawIcon(canvas, scaleIcon, corners[4], corners[5]);
        }
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
        }
    }

    /** Screen corners of the content: top left, top right, bottom right, bottom left. */
    private void mapCorners() {
        getContentBounds(bounds);
        float[] points = {bounds.left, bounds.top, bounds.right, bounds.top, bounds.right, bounds.bottom, bounds.left, bounds.bottom};
        matrix.mapPoints(corners, points);
    }

    private boolean nearIcon(Bitmap icon, float cx, float cy, float x, float y) {
        // The hit radius is half the icon's larger side plus the touch slop; for example, a 48x40
        // icon with a slop of 16 gives 24 + 16 = 40 px. A null icon gives 0, so only a touch
        // exactly on the corner counts.
        float radius = icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight()) / 2f + touchSlop;
        return Math.hypot(x - cx, y - cy) <= radius;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back through the inverse matrix and tests it against the untransformed
        // bounds, so a rotated or scaled sticker is hit within its turned outline rather than its
        // screen bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        getContentBounds(bounds);
        return bounds.contains(point[0], point[1]);
    }

    private void select() {
        // Expects the parent to be a ViewGroup; only direct siblings are deselected.
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && child instanceof TextStickerView) {
                ((TextStickerView) child).setViewSelected(false);
            }
        }
        setViewSelected(true);
        if (callback != null) {
            callback.onStickerBroughtToFront(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Corners are refreshed first so the handle hit tests and the HANDLE centre follow the
        // current matrix.
        mapCorners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remove is checked before scale, and both only while the view is selected, so an
                // unselected sticker's handles do nothing. On remove, the view leaves its parent
                // and the touch ends here.
                if (viewSelected && nearIcon(removeIcon, corners[0], corners[1], x, y)) {
                    setViewSelected(false);
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (viewSelected && nearIcon(scaleIcon, corners[4], corners[5], x, y)) {
                    mode = HANDLE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    // Not consuming the down lets the touch go to views below; this view then gets
                    // no further events of the gesture.
                    return false;
                }
                // Recorded before select() sets the flag, so it holds the state from before this
                // touch.
                wasSelected = viewSelected;
                moved = false;
                downX = x;
                downY = y;
                select();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the baseline
                // unchanged.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Latches once the finger has gone further than the touch slop from the down
                // point, even if it comes back.
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (mode == DRAG) {
                    // event.getX() reads the first pointer, so a drag follows that finger.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    // The midpoint of the top-left and bottom-right corners is the content's
                    // centre on screen, whatever the rotation.
                    float cx = (corners[0] + corners[4]) / 2;
                    float cy = (corners[1] + corners[5]) / 2;
                    // Scale and turn come from the finger's distance and angle about that centre.
                    // For example, moving from 100 to 120 px away and from 30 to 45 degrees scales
                    // by 1.2 and rotates by 15 degrees, so the handle stays under the finger.
                    float scale = distance(cx, cy, x, y) / distance(cx, cy, lastX, lastY);
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle(cx, cy, x, y) - angle(cx, cy, lastX, lastY), cx, cy);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float mx = (event.getX(0) + event.getX(1)) / 2;
                    float my = (event.getY(0) + event.getY(1)) / 2;
                    // The ratio and the angle change are measured against the previous step, and
                    // the baseline is then updated, so each move applies only its own increment
                    // about the fingers' midpoint.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, mx, my);
                    matrix.postRotate(angle - lastAngle, mx, my);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers stops all transforming until the next down; the
                // remaining finger does not drag.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real up, not a cancel, with no movement beyond the slop on a sticker that
                // was already selected counts as a tap. The touch-up listener hears every up and
                // cancel.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved && wasSelected && callback != null) {
                    callback.onStickerEvent(data);
                }
                if (touchUpListener != null) {
                    touchUpListener.onDecorateTouchUp(data);
                }
                mode = NONE;
                break;
        }
        // Stored after every handled event, including the down, so the first move measures from
        // the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from atan2 in screen coordinates, where y grows downward, so a positive change
        // is clockwise on screen, the same direction postRotate turns.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}

/*
 * Draws a working copy of the sticker bitmap through the sticker's matrix, at its offset and with
 * its alpha. Touches are mapped back through the inverted matrix into bitmap pixels, where each
 * stroke paints CLEAR onto the copy as it grows. Finished strokes go onto strokes. Undo and redo
 * move the last stroke between strokes and undone, then rebuild the copy from the untouched source
 * by replaying strokes, so source is never drawn on. After each change a listener hears whether
 * undo and redo are available.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases a copy of a sticker's bitmap with a round brush of a given size and blur, drawn where
 * the sticker is. Each stroke can be undone and redone.
 */
public class StickerEraserView extends View {

    /**
     * Each notify calls exactly one method of each pair, one for undo and one for redo.
     */
    public interface UndoRedoStageChangeListener {
        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();

        void onUndoDisabled();
    }

    private final StickerData stickerData;
    private final Bitmap source;
    /**
     * Undo and redo replace this bitmap rather than edit it, so a reference taken earlier from
     * getSourceBitmap keeps the older pixels.
     */
    private Bitmap erased;
    private final int bitmapAlpha;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, with the most recently undone last. A new stroke empties it, so
     * redo works only straight after undo.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke stroke;
    /**
     * Width and blur are in view pixels and are converted to bitmap pixels when a stroke starts,
     * so a change affects only later strokes.
     */
    private float strokeWidth = 40;
    private float blurRadius = 0;
    private UndoRedoStageChangeListener listener;

    public StickerEraserView(Context context, StickerItemView sticker) {
        super(context);
        stickerData = sticker.getStickerData();
        source = sticker.stickerBitmap;
        // A mutable ARGB_8888 copy, so CLEAR can make pixels transparent while the sticker's own
        // bitmap stays as it was.
        erased = source.copy(Bitmap.Config.ARGB_8888, true);
        bitmapAlpha = sticker.getBitmapAlpha();
        // The alpha is read once here. Changing the sticker's alpha later does not change how this
        // view draws.
        bitmapPaint.setAlpha(bitmapAlpha);
    }

    public void setUndoRedoStageChangeListener(UndoRedoStageChangeListener listener) {
        this.listener = listener;
    }

    /** The sticker's bitmap with the erasing done so far. */
    public Bitmap getSourceBitmap() {
        return erased;
    }

    /** The sticker's alpha when erasing began. */
    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void undo() {
        move(strokes, undone);
    }

    public void redo() {
        move(undone, strokes);
    }

    private void move(List<Stroke> from, List<Stroke> to) {
        if (from.isEmpty()) {
            return;
        }
        // Moves only the most recent stroke. On an empty list nothing changes and the listener is
        // not called.
        to.add(from.remove(from.size() - 1));
        // The copy is rebuilt because cleared pixels cannot be restored on it. With strokes A, B
        // and C, undo removes C and replays A and B onto a fresh copy of source.
        erased = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(erased);
        // strokes is replayed whichever way the stroke moved. After a redo the restored stroke is
        // at the end, so it is drawn last.
        for (Stroke done : strokes) {
            canvas.drawPath(done.path, done.paint);
        }
        notifyStages();
        invalidate();
    }

    private void notifyStages() {
        if (listener == null) {
            return;
        }
        if (strokes.isEmpty()) {
            listener.onUndoDisabled();
        } else {
            listener.onUndoEnabled();
        }
        if (undone.isEmpty()) {
            listener.onRedoDisabled();
        } else {
            listener.onRedoEnabled();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(stickerData.getMatrix());
        canvas.drawBitmap(erased, stickerData.posX, stickerData.posY, bitmapPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch points and brush sizes are taken into the bitmap's own pixels.
        Matrix inverse = new Matrix();
        stickerData.getMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0] - stickerData.posX;
        float y = point[1] - stickerData.posY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Stroke();
                stroke.path.moveTo(x, y);
                // mapRadius converts the view-pixel width into bitmap pixels. Under a 2x matrix,
                // 40 becomes 20, so the brush looks the same size on screen at any zoom.
                stroke.paint.setStrokeWidth(inverse.mapRadius(strokeWidth));
                // With a blur of 0 no mask filter is set, so the stroke has a hard edge.
                if (blurRadius > 0) {
                    stroke.paint.setMaskFilter(new BlurMaskFilter(inverse.mapRadius(blurRadius), BlurMaskFilter.Blur.NORMAL));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE and UP rely on the stroke that ACTION_DOWN created. Each draws the whole
                // path so far onto the copy, so pixels are erased while the finger moves, not only
                // on release.
                stroke.path.lineTo(x, y);
                new Canvas(erased).drawPath(stroke.path, stroke.paint);
                break;
            case MotionEvent.ACTION_UP:
                stroke.path.lineTo(x, y);
                new Canvas(erased).drawPath(stroke.path, stroke.paint);
                // Only a finished stroke is recorded. Recording it empties undone, so the redo
                // history is gone once the user erases again.
                strokes.add(stroke);
                undone.clear();
                notifyStages();
                break;
        }
        invalidate();
        return true;
    }

    /** One brush stroke in the bitmap's pixels; it clears what it covers. */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }
}

/*
 * A picture sticker built on TextStickerView with no text. It supplies its bitmap as the content
 * that TextStickerView draws and measures through its matrix. The bitmap's top-left corner sits at
 * minus half its size, so the matrix origin is its centre. The sticker is placed once: from the
 * given matrix in the constructor or, when none is given, on the first size change, once the size
 * is known. Its StickerData shares the same matrix with the eraser, and selection changes are
 * reported as edit-mode changes.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fennolor.art.studio.textsticker.TextMatrix;
import com.fennolor.art.studio.textsticker.TextStickerView;

/**
 * A picture sticker over the photo. It is in edit mode while selected. Its bitmap is centred on
 * its own origin, so it turns and scales about its middle.
 */
public class StickerItemView extends TextStickerView {

    public interface EditModeListener {
        void onEditModeEntered(StickerItemView decoration);

        void onEditModeExited(StickerItemView decoration);
    }

    /**
     * Public, and read directly by StickerEraserView, which copies it.
     */
    public Bitmap stickerBitmap;
    /**
     * The paint's alpha is the sticker's transparency. setBitmapAlpha and getBitmapAlpha work on
     * it, and the eraser takes its starting alpha from here.
     */
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final StickerData stickerData;
    private EditModeListener editModeListener;
    /**
     * Stops onSizeChanged from placing the sticker again on later size changes, or at all when an
     * initial matrix was given.
     */
    private boolean placed;

    /**
     * initialMatrix places the sticker; null centres it in its parent at a third of the parent's
     * width. drawableId and imageUrl name its source (its drawable, or its file).
     */
    public StickerItemView(Context context, Bitmap bitmap, Matrix initialMatrix, Bitmap removeIcon, Bitmap scaleIcon, int drawableId, String imageUrl) {
        super(context, null, removeIcon, scaleIcon);
        stickerBitmap = bitmap;
        // The offsets come from the bitmap's size at construction. A 300x200 bitmap gets posX -150
        // and posY -100, which puts its centre at the origin.
        stickerData = new StickerData(matrix, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        if (initialMatrix != null) {
            setMatrix(new TextMatrix(initialMatrix));
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            placed = true;
            // Scales the longer side to a third of w. A 600x300 bitmap in a view 1080 wide gets
            // 1080/3/600 = 0.6, making it 360 wide.
            float scale = w / 3f / Math.max(stickerBitmap.getWidth(), stickerBitmap.getHeight());
            Matrix matrix = new Matrix();
            // Scaling comes before the translation, so the move to the middle of the view is in
            // view pixels and is not itself scaled.
            matrix.postScale(scale, scale);
            matrix.postTranslate(w / 2f, h / 2f);
            setMatrix(new TextMatrix(matrix));
        }
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    /** Selecting enters edit mode and deselecting leaves it. */
    @Override
    public void setViewSelected(boolean selected) {
        // Worked out before super updates viewSelected, so the listener hears only real changes
        // and not a repeated select.
        boolean changed = selected != viewSelected;
        super.setViewSelected(selected);
        if (changed && editModeListener != null) {
            if (selected) {
                editModeListener.onEditModeEntered(this);
            } else {
                editModeListener.onEditModeExited(this);
            }
        }
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    @Override
    protected void getContentBounds(RectF out) {
        // The bitmap's rectangle about the origin, in the sticker's own coordinates before the
        // matrix.
        out.set(stickerData.posX, stickerData.posY, stickerData.posX + stickerBitmap.getWidth(), stickerData.posY + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(stickerBitmap, stickerData.posX, stickerData.posY, stickerPaint);
    }
}

/*
 * Hosts a crop view over a bitmap and reports the result to a listener. The view keeps the crop
 * rectangle in bitmap pixels and converts with two matrices: toView fits the bitmap into the view
 * for drawing, and toBitmap maps touches back. A down picks a corner or the whole rectangle, and
 * each move shifts it by the change since the previous event, clamped to the bitmap and a minimum
 * size. setBitmap and setCropListener must be called before the view is shown, since both buttons
 * call the listener directly.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cas2.waterfall.photo.editor.R;

/**
 * The crop screen: the photo with a crop rectangle whose corners are dragged, or which is moved
 * by dragging inside it. Apply reports the rectangle in the bitmap's pixels.
 */
public class CropFragment extends Fragment {

    public interface CropListener {
        void onCropCancelled();

        void onCropApplied(int startX, int startY, int endX, int endY);
    }

    private Bitmap bitmap;
    private CropListener listener;
    private CropView cropView;

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Leaves without cropping. */
    public void closeFragment() {
        listener.onCropCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        cropView = new CropView(getContext());
        ((FrameLayout) view.findViewById(R.id.fl_crop_view)).addView(cropView);
        view.findViewById(R.id.btn_crop_cancel).setOnClickListener(v -> closeFragment());
        // The rectangle is rounded to whole bitmap pixels, in the order left, top, right, bottom.
        view.findViewById(R.id.btn_crop_apply).setOnClickListener(v -> listener.onCropApplied(Math.round(cropView.crop.left),
                Math.round(cropView.crop.top), Math.round(cropView.crop.right), Math.round(cropView.crop.bottom)));
        return view;
    }

    private class CropView extends View {
        /** The crop rectangle in the bitmap's pixels. */
        final RectF crop = new RectF();
        /**
         * Set on each size change: toView fits the whole bitmap centred in the view, keeping its
         * aspect ratio, and toBitmap is its inverse.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toBitmap = new Matrix();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        /**
         * 24 dp. It is a corner's touch radius and twice the drawn circle's radius, and twice it
         * is the minimum crop side.
         */
        private final float handleRadius;
        /** 0..3 the corner being dragged (left-top, right-top, right-bottom, left-bottom), 4 moving, -1 none. */
        private int dragging = -1;
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            handleRadius = 24 * getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(handleRadius / 8);
            shadePaint.setColor(0x99000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (bitmap != null) {
                RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                toView.setRectToRect(image, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
                toView.invert(toBitmap);
                // A size change resets the crop to the whole bitmap.
                crop.set(image);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(bitmap, toView, null);
            RectF frame = new RectF();
            toView.mapRect(frame, crop);
            // Four bands shade the area outside the frame: full width above and below, then left
            // and right only between frame.top and frame.bottom, so no area is shaded twice.
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, linePaint);
            for (float[] corner : corners(frame)) {
                canvas.drawCircle(corner[0], corner[1], handleRadius / 2, linePaint);
            }
        }

        private float[][] corners(RectF r) {
            return new float[][]{{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float[] point = {event.getX(), event.getY()};
            // Touches are converted to bitmap pixels so all drag maths and clamps work in the
            // crop's own units.
            toBitmap.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Inside the rectangle means move. A corner within the hit radius, converted
                    // to bitmap pixels by mapRadius, overrides that, and when several corners are
                    // in range the later one wins.
                    dragging = crop.contains(point[0], point[1]) ? 4 : -1;
                    float[][] corners = corners(crop);
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(corners[i][0] - point[0], corners[i][1] - point[1]) <= toBitmap.mapRadius(handleRadius)) {
                            dragging = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    drag(point[0] - lastX, point[1] - lastY);
                    invalidate();
                    break;
                default:
                    // Up, cancel and extra pointers all end the drag.
                    dragging = -1;
            }
            // Stored after every event, including the down, so the first move measures from the
            // touch point.
            lastX = point[0];
            lastY = point[1];
            return true;
        }

        private void drag(float dx, float dy) {
            // The minimum side is twice the handle radius, converted to bitmap pixels. For
            // example, a 48 px radius on a bitmap shown at half size gives 96 screen px, which is
            // 192 bitmap px.
            float min = toBitmap.mapRadius(handleRadius * 2);
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (dragging == 4) {
                // The shift is clamped so the rectangle stays inside the bitmap; for example, left
                // 10 with dx -30 gives max(-10, min(-30, ...)) = -10, which stops it at the edge.
                crop.offset(Math.max(-crop.left, Math.min(dx, width - crop.right)), Math.max(-crop.top, Math.min(dy, height - crop.bottom)));
            }
            if (dragging == 0 || dragging == 3) {
                // Each edge moves by the delta but stays inside the bitmap and at least min away
                // from the opposite edge; a corner moves its two edges.
                crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
            }
            if (dragging == 1 || dragging == 2) {
                crop.right = Math.min(width, Math.max(crop.right + dx, crop.left + min));
            }
            if (dragging == 0 || dragging == 1) {
                crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
            }
            if (dragging == 2 || dragging == 3) {
                crop.bottom = Math.min(height, Math.max(crop.bottom + dy, crop.top + min));
            }
        }
    }
}

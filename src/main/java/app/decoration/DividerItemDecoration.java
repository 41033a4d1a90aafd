/*
 * Reserves a strip under each qualifying row in getItemOffsets, then paints the divider into that
 * strip in onDraw, spanning the list's width inside its padding.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a line of the set height under each row of a vertical list, except
 * under the first skipCount rows.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private int dividerHeight;
    private int skipCount;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        // A drawable with no intrinsic size, such as a plain color, reports -1 here, so
        // setDividerHeight must be called for it.
        dividerHeight = divider.getIntrinsicHeight();
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with skipCount 2, rows 0 and 1 get no space, and rows 2 onward get
        // dividerHeight below them. A view being removed reports -1 and gets none.
        if (parent.getChildAdapterPosition(view) >= skipCount) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= skipCount) {
                // Starts below the child's bottom margin, so the line sits in the offset strip and
                // not over the row.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight);
                divider.draw(canvas);
            }
        }
    }
}

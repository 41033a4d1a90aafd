/*
 * Computes each item's offsets from its adapter position and its column, which is position modulo
 * spanCount. The spacing is split so every cell gives up about the same width and neighbouring
 * cells' facing offsets add up to spacing. The layout manager's orientation decides whether the
 * split goes to left and right or to top and bottom.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid of spanCount columns (rows, for a horizontal list).
 * With includeEdge the outer edges get the same spacing; without it only the gaps between cells.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    /**
     * Package-visible and not final so ListSpacingDecoration can switch it.
     */
    boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        int before;
        int after;
        int lead;
        int trail;
        if (includeEdge) {
            // With edges, spanCount 3 and spacing 12 give before/after of 12/4, 8/8 and 4/12. Each
            // cell gives up 16 px, and the gaps between cells are 4 + 8 = 12.
            before = spacing - column * spacing / spanCount;
            after = (column + 1) * spacing / spanCount;
            // With edges, the first row gets spacing before it and every row gets it after;
            // without edges, every row but the first gets it before and none after.
            lead = position < spanCount ? spacing : 0;
            trail = spacing;
        } else {
            // Without edges, the same example gives 0/8, 4/4 and 8/0: the outer edges get 0, the
            // gaps are 8 + 4 = 12, and each cell gives up 8 px.
            before = column * spacing / spanCount;
            after = spacing - (column + 1) * spacing / spanCount;
            lead = position >= spanCount ? spacing : 0;
            trail = 0;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so a horizontal grid is caught here too
        // and its axes are swapped.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(lead, before, trail, after);
        } else {
            outRect.set(before, lead, after, trail);
        }
    }
}

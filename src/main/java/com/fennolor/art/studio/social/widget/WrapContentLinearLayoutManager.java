/*
 * Overrides only onLayoutChildren. Scrolling and all other behaviour are LinearLayoutManager's
 * unchanged.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for lists whose adapter changes its count between notifications (a
 * bottom loader row that goes away, rows removed while a page is appended): RecyclerView's
 * "Inconsistency detected" error in such a layout pass is logged instead of crashing the screen,
 * and the next pass lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLinearLayout", "layout", e);
        }
    }
}

/*
 * A GridLayoutManager that overrides only onLayoutChildren. Scrolling, spans and every other
 * behaviour are GridLayoutManager's own.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid form of WrapContentLinearLayoutManager: an "Inconsistency detected" error in a layout
 * pass is logged instead of crashing the screen.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentGridLayout", "layout", e);
        }
    }
}

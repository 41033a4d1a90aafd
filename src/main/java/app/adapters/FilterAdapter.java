/*
 * Shows an array of image resource ids as RecyclerView rows and keeps one row highlighted as
 * selected. The selected index is held in selectedPosition and the highlighted view in
 * selectedView. onBindViewHolder paints rows from the index, while onClick and selectItem repaint
 * visible views directly and then report the new index to the selection listener (onClick also
 * reports it to the click listener). Every row uses the adapter as its click handler, and views
 * are looked up through the RecyclerView stored in onAttachedToRecyclerView, so clicks and
 * selectItem need that call to have run first.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> implements View.OnClickListener {

    /**
     * Drawable resource ids, one per row. Its length is the item count, and it is indexed directly
     * by adapter position.
     */
    public int[] imageIds;
    OnItemClickListener clickListener;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row shows as selected
     * before any click.
     */
    private int selectedPosition;
    int normalBackground;
    int selectedBackground;
    /**
     * When locked is true, rows after this index count as locked. The constructor always
     * overwrites the default of 1000.
     */
    public int lockStart = 1000;
    boolean locked = false;
    OnSelectionChangedListener selectionListener;

    public FilterAdapter(int[] imageIds, OnItemClickListener clickListener, int normalBackground,
                         int selectedBackground, int lockStart, boolean locked) {
        this.imageIds = imageIds;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.lockStart = lockStart;
        this.locked = locked;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        boolean lock = false;
        // The comparison is strict: with lockStart 3, rows 4 and up are locked and row 3 is not.
        if (locked && position > lockStart) lock = true;
        holder.bindImage(imageIds[position], lock);
        // Both branches set a background because a recycled view may still carry the other
        // background from its previous row.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        } else {
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null parent, the item root's layout attributes have no parent to take effect in.
        // The class-level SuppressLint silences the lint warning for this.
        View view = inflater.inflate(R.layout.item_filter_fragment, null);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.bindListener(clickListener);
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * Calls the selection listener without a null check, so setSelectionListener must run first.
     * No background is changed here; selectItem does that.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        selectionListener.onSelectionChanged(position);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public void selectItem(int position) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        // findViewByPosition returns null for rows not currently laid out. In that case only the
        // index changes, and onBindViewHolder highlights the row when it is next bound.
        selectedView = recyclerView.getLayoutManager().findViewByPosition(position);

        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        setSelectedPosition(position);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public void onClick(View v) {

        int position = recyclerView.getChildPosition(v);
        // Clear the highlight of the previously selected item
        RecyclerView.ViewHolder holderOld = recyclerView.findViewHolderForPosition(selectedPosition);
        // The old holder is null when the previous selection has scrolled off screen. Its
        // background is then reset by onBindViewHolder on rebind.
        if (holderOld != null) {
            View viewOld = holderOld.itemView;
            if (viewOld != null) {
                viewOld.setBackgroundResource(normalBackground);
            }
        }

        if (selectedView != null) {
            // The index is updated before the listeners run, so getSelectedPosition already
            // returns the clicked row inside their callbacks.
            selectedPosition = position;
            selectionListener.onSelectionChanged(position);
            v.setBackgroundResource(selectedBackground);
            selectedView = v;
            clickListener.onItemClick(position);
        } else {
            selectedPosition = position;
            selectionListener.onSelectionChanged(position);
            v.setBackgroundResource(selectedBackground);
            selectedView = v;
            clickListener.onItemClick(position);
        }
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage;
        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.filter_image);
        }

        public void bindImage(int imageId, boolean lock) {
            filterImage.setImageResource(imageId);
        }

        public void bindListener(OnItemClickListener listener) {
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position);
    }

}

/*
 * Shows category chips and keeps the selection as a flag on each HashTagCategory, not in the
 * adapter. A click only reports the category and its position to the listener, and a chip's look
 * changes only after setSelectedPosition rewrites every flag and rebinds all rows. setCategories
 * keeps the caller's list, so flags changed here are seen by anyone else holding that list.
 */
package app.social.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of feed category chips. The selected chip is the category whose selected flag is set.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private final Context context;
    private List<HashTagCategory> categories = new ArrayList<>();
    private CategorySelectListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held as passed in and shown at once.
     */
    public void setCategories(List<HashTagCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks only the category at position selected.
     */
    public void setSelectedPosition(int position) {
        // A position outside 0..size-1, such as -1, clears every flag and leaves no chip selected.
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        final HashTagCategory category = categories.get(position);
        holder.nameText.setText(category.name);
        // The TextView's selected state is set on every bind, so a recycled chip never keeps an
        // earlier row's state. The layout's drawables or colors can react to it.
        holder.nameText.setSelected(category.isSelected());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, so it stays correct after rows
                    // shift. It can be RecyclerView.NO_POSITION (-1) while the row is being
                    // removed.
                    listener.onCategorySelected(category, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        CategoryHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a TextView, or this cast throws ClassCastException.
            nameText = (TextView) itemView;
        }
    }

    public interface CategorySelectListener {
        void onCategorySelected(HashTagCategory category, int position);
    }
}

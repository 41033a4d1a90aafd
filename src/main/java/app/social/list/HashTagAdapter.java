/*
 * Shows plain tag strings as clickable chips and reports the tapped tag to a
 * HashTagSelectListener. The caller chooses the item layout, so one adapter class can serve
 * different chip styles. setItems keeps the caller's list and rebinds every row.
 */
package app.social.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of hash tag chips, each shown as "#tag" in the given item layout, whose root is a
 * TextView.
 */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.TagHolder> {

    private final int itemLayout;
    private List<String> tags = new ArrayList<>();
    private HashTagSelectListener listener;

    public HashTagAdapter(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    /**
     * The list is held as passed in and shown at once.
     */
    public void setItems(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setListener(HashTagSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        final String tag = tags.get(position);
        // The "#" is added only for display, and the listener receives the bare tag. For example,
        // "sunset" is shown as "#sunset" and reported as "sunset".
        holder.tagText.setText("#" + tag);
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after binding
                // still receives taps. Without one, taps do nothing.
                if (listener != null) {
                    listener.onHashTagSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView tagText;

        TagHolder(View itemView) {
            super(itemView);
            // Throws ClassCastException if the root of itemLayout is not a TextView.
            tagText = (TextView) itemView;
        }
    }

    public interface HashTagSelectListener {
        void onHashTagSelected(String tag);
    }
}

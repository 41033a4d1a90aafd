/*
 * Binds saved images into fixed item_collection cells. Each cell parses its item's uri string and
 * lets Picasso load the image scaled to the cell, and a tap passes the tapped view and the current
 * adapter position to the listener. The list is held by reference, so changes the owner makes show
 * only after it notifies.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import cas2.waterfall.photo.editor.R;
import media.ImageItem;

/**
 * Grid cells showing the saved images; a tap reports the cell's position.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    private final Context context;
    private final List<ImageItem> items;
    private OnItemClickListener onItemClickListener;

    public CollectionAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // fit() waits until the ImageView has been measured and then loads the image at that size;
        // centerCrop fills the view and crops the overflow.
        Picasso.get().load(Uri.parse(items.get(position).getUri())).fit().centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Read at tap time so it follows moves. It is -1 (NO_POSITION) if the item is gone
                // but the list is not yet laid out.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_collection);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Binds a list of StickerItem entries into RecyclerView rows, each showing a thumbnail loaded with
 * Picasso. If a StickerClickListener was set before binding, taps on a row report the sticker and
 * its position.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private List<StickerItem> stickers;
    private Context context;
    private StickerClickListener listener;

    public StickerAdapter(List<StickerItem> items, Context context) {
        this.stickers = items;
        this.context = context;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sticker_frame, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        final StickerItem sticker = this.stickers.get(position);

        // Type 0 loads from the drawableId field and type 2 from a local file path. Other types, and
        // type 2 with a missing file, start no load here and show the placeholder.
        Picasso.get().cancelRequest(holder.thumbnail);
        // After any pending load for this recycled view is cancelled, the placeholder is set, so
        // the previous sticker's image does not linger while the new one loads or when no load
        // starts.
        holder.thumbnail.setImageResource(R.drawable.place_holder_item_even);
        if(sticker.getSourceType() == 0) {
            // Tagging requests with the context lets Picasso pause, resume or cancel all of this
            // screen's loads as one group.
            Picasso.get().load(sticker.drawableId)
                    .placeholder(R.drawable.place_holder_item_even)
                    .tag(context)
                    .error(R.drawable.empty_photo)
                    .into(holder.thumbnail);
        } else if(sticker.getSourceType() == 2) {
            File fileSticker = new File(sticker.getImageUrl());
            if (fileSticker.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(fileSticker))
                        .placeholder(R.drawable.place_holder_item_even)
                        .tag(context)
                        .error(R.drawable.place_holder_item_even)
                        .into(holder.thumbnail);
            }
        }

        // The click handler is attached only if a listener exists at bind time, so setListener
        // should be called before rows are bound.
        if(this.listener != null) {
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onStickerSelected(sticker, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller has to trigger a notify
     * call for the rows to update.
     */
    public void setStickers(List<StickerItem> items) {
        this.stickers = items;
    }

    public void setListener(StickerClickListener listener) {
        this.listener = listener;
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imv_item_sticker_frame);
        }
    }
}

/*
 * Binds sticker items into a RecyclerView using one layout for every row, plus an optional
 * trailing "more" tile that gets its own view type. Some options shape cells at creation (size,
 * width mode, border) and others at bind (label, badge, selection), so set them before the adapter
 * is attached, or notify afterwards. Images come from a drawable id, a thumbnail path or the image
 * file, depending on the item's source. Taps go to the item, more and remove listeners, and an
 * optional ItemBinder adjusts each bound item last.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * Lists sticker and frame items (packs, preview thumbnails, overlays) in the item layout it is
 * given. The layout has the thumbnail imv_item_sticker and may have the title
 * txt_item_sticker_title, the action label txt_item_sticker_action, the new-pack badge
 * txt_item_sticker_badge and the remove button imb_item_sticker_remove.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerViewHolder> {
    /**
     * The "more" tile sits at the one position past the last item. Both types use the same layout,
     * but RecyclerView pools them apart.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;

    private List<StickerItem> items;
    private final Context context;
    private final int layoutRes;

    private ItemClickListener itemClickListener;
    private MoreClickListener moreClickListener;
    private RemoveClickListener removeClickListener;
    private ItemBinder itemBinder;

    /** A tap makes the item the selected one. */
    private boolean selectable;
    /** The selected item is drawn selected. */
    private boolean singleSelect;
    /**
     * -1 means no selection. Only the selected row is drawn selected, and only when singleSelect
     * is on.
     */
    private int selectedPosition = -1;
    /** Items of a horizontal list take the width they need. */
    private boolean horizontal;
    /** A last "more" tile follows the items. */
    private boolean showMore;
    private boolean showBadges = true;
    private boolean showBorder = true;
    private boolean showLabel = true;
    /**
     * Pixel size of the thumbnail view; 0 or less leaves the layout's own size.
     */
    private float itemWidth;
    private float itemHeight;

    public StickerGridAdapter(List<StickerItem> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 items with showMore give a count of 6, so position 5 is the more tile.
        // Without showMore, that position is never asked for.
        return position == items.size() ? TYPE_MORE : TYPE_ITEM;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Size and border options apply only here, so changing them later affects only holders
        // created afterwards. Every layout must contain imv_item_sticker, because the image view
        // is used unconditionally.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        if (horizontal) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        StickerViewHolder holder = new StickerViewHolder(view);
        if (itemWidth > 0) {
            holder.image.getLayoutParams().width = (int) itemWidth;
        }
        if (itemHeight > 0) {
            holder.image.getLayoutParams().height = (int) itemHeight;
        }
        if (!showBorder) {
            holder.image.setBackground(null);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_MORE) {
            // The tile has no item, so the shop listener gets null. The badge and action label are
            // hidden, and the label shows the "more" string when labels are on.
            holder.image.setImageResource(R.drawable.ic_shop_more);
            holder.bindText(holder.title, showLabel, context.getString(R.string.more));
            holder.bindText(holder.badge, false, null);
            holder.bindText(holder.actionButton, false, null);
            holder.itemView.setOnClickListener(v -> {
                if (moreClickListener != null) {
                    moreClickListener.onShopClick(null);
                }
            });
            return;
        }
        StickerItem item = items.get(position);
        RequestCreator request;
        // Source type 0 means a built-in drawable resource. Otherwise a thumbnail path wins over
        // the image url, which is read as a local file path.
        if (item.getSourceType() == 0) {
            request = Picasso.get().load(item.drawableId);
        } else if (item.getThumbnailPath() != null) {
            request = Picasso.get().load(item.getThumbnailPath());
        } else {
            request = Picasso.get().load(new File(item.getImageUrl()));
        }
        // Tagging with the context lets Picasso pause or cancel all of this screen's requests
        // together.
        request.placeholder(R.drawable.place_holder_item_even).error(R.drawable.empty_photo).tag(context).into(holder.image);
        holder.bindText(holder.title, showLabel, item.getTitle());
        // The badge appears only for locked items and only when badges are on; its text is the
        // fixed new-pack string.
        holder.bindText(holder.badge, showBadges && item.isLocked(), context.getString(R.string.sticker_new_badge));
        // Selection is set on every bind, so a recycled holder drops any state left over from
        // another position.
        holder.itemView.setSelected(singleSelect && position == selectedPosition);

        View.OnClickListener onItemClick = v -> {
            // The position is read at click time rather than captured at bind, so it stays right
            // after items move.
            int pos = holder.getAdapterPosition();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(items.get(pos), pos);
            }
            // With selectable on but singleSelect off, the selected position changes but no row is
            // drawn selected.
            if (selectable) {
                setSelectedPosition(pos);
            }
        };
        holder.itemView.setOnClickListener(onItemClick);
        if (holder.actionButton != null) {
            holder.actionButton.setOnClickListener(onItemClick);
        }
        if (holder.removeButton != null) {
            // Without a remove listener the button is GONE and cannot be tapped, which is why the
            // click below calls the listener without a null check.
            holder.removeButton.setVisibility(removeClickListener != null ? View.VISIBLE : View.GONE);
            holder.removeButton.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                removeClickListener.onRemoveClick(items.get(pos), pos);
            });
        }
        // Runs after all of the adapter's own settings, so the binder's changes to the holder win.
        if (itemBinder != null) {
            itemBinder.bindView(item, holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (showMore ? 1 : 0);
    }

    /** Swaps the list; the caller notifies the change. */
    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    public void updateItem(int position) {
        // Redraws one row after the item at that position has changed in place.
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new row are redrawn so the highlight moves; the old one is skipped
        // when nothing was selected (-1).
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /** Shows each item's remove button, which reports the item to the listener. */
    public void setOnRemoveClick(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    public void setItemBinder(ItemBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    public interface MoreClickListener {
        void onShopClick(StickerItem item);
    }

    public interface RemoveClickListener {
        void onRemoveClick(StickerItem item, int position);
    }

    /** Lets the host set an item's views after the adapter has bound it. */
    public interface ItemBinder {
        void bindView(StickerItem item, StickerViewHolder holder);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView actionButton;
        private final TextView badge;
        private final View removeButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_sticker);
            title = itemView.findViewById(R.id.txt_item_sticker_title);
            actionButton = itemView.findViewById(R.id.txt_item_sticker_action);
            badge = itemView.findViewById(R.id.txt_item_sticker_badge);
            removeButton = itemView.findViewById(R.id.imb_item_sticker_remove);
        }

        public TextView getActionButton() {
            return actionButton;
        }

        /** Shows text in the view when shown is true, hides the view otherwise; skips a missing view. */
        private void bindText(TextView view, boolean shown, String text) {
            if (view != null) {
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
                // Text is set even when the view is hidden, so passing null clears a stale label.
                view.setText(text);
            }
        }
    }
}

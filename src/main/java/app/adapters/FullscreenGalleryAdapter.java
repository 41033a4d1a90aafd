/*
 * Pages through a list of ImageItem entries full screen, one page per item, each with a zoomable
 * image and share and delete buttons. instantiateItem inflates a page and starts an asynchronous
 * ThumbnailLoader for its image behind a shared placeholder bitmap. Button taps are routed,
 * together with the page position, to the OnGalleryActionListener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.widget.TouchImageView;

import java.util.ArrayList;

import media.ImageItem;
import loader.ThumbnailLoader;
import util.AppUtils;

public class FullscreenGalleryAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private ArrayList<ImageItem> items;
    private Bitmap placeholder;
    private OnGalleryActionListener actionListener;
    private int maxImageSize;

    public FullscreenGalleryAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        // A null list is replaced with an empty one, so later item access needs no null check for
        // the list.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        // Decoded once and shared by every page as the loading placeholder.
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        maxImageSize = AppUtils.getMaxImageSize(context, 1, 1500.0F);
    }

    private void loadImage(long itemID, final TouchImageView imageView, ImageItem img) {

        // A loader is started only when ThumbnailLoader.shouldLoad agrees for this id and view;
        // otherwise the view keeps its current content. instantiateItem passes the page position
        // as the id.
        if (ThumbnailLoader.shouldLoad(itemID, imageView)) {
            final ThumbnailLoader task = new ThumbnailLoader(context, imageView, img, true, maxImageSize);
            final Resources res = context.getResources();
            // Shows the placeholder bitmap until the loader delivers the image
            ThumbnailLoader.PlaceholderDrawable placeholderDrawable = new ThumbnailLoader.PlaceholderDrawable(res, placeholder, task);
            imageView.setImageDrawable(placeholderDrawable);
            task.start(new Long[]{itemID});
        }
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_gallery, container, false);

        // For a position past the end of the list, the inflated page is returned without being
        // added to the container.
        if (position < items.size()) {
            TouchImageView imageView = viewLayout.findViewById(R.id.imv_fullscreen_content);
            ImageItem img = items.get(position);
            loadImage(position, imageView, img);

            ImageButton imbShare = viewLayout.findViewById(R.id.imb_collection_share);

            // Each click handler captures this page's position. The action listener is read at tap
            // time, so setting it after pages are built still takes effect.
            imbShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onShare(view, position);
                }
            });

            ImageButton imbDelete = viewLayout.findViewById(R.id.imb_collection_delete);

            imbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onDelete(view, position);
                }
            });
            container.addView(viewLayout);
        }
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This cast requires the page layout's root to be a RelativeLayout, or a
        // ClassCastException is thrown; destroyItem relies on the same cast.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    // Makes the pager rebuild every page when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    public ImageItem getItem(int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setActionListener(OnGalleryActionListener actionListener) {
        this.actionListener = actionListener;

    }
    public interface OnGalleryActionListener {
        void onShare(View view, int position);
        void onDelete(View view, int position);
    }
}

/*
 * Builds the pages of a sticker-pack preview pager. Each page shows the pack title, a three-column
 * grid of the pack's thumbnails, a close control and an action bar whose label depends on the
 * pack's source type and premium flag. The constructor computes cell size once, either from the
 * screen width and a dimension resource or from the width a grid measured earlier and stored in
 * the static LayoutConfig.previewWidth. While that width is still 0, a page records its grid width
 * after layout, so adapters created later size their cells from the measurement. Taps on the close
 * control and the action bar go to the PreviewActionListener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;

import catalog.StickerCatalog;
import decoration.GridSpacingDecoration;
import util.AppUtils;
import util.LayoutConfig;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailPreviewAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private List<StickerItem> stickers;
    private PreviewActionListener actionListener;
    /**
     * Cell size in pixels, handed to every page's grid adapter and fixed after construction.
     */
    private float itemWidth, itemHeight;
    /**
     * Chooses both the 3:4 cell shape and the wide-ratio thumbnail paths.
     */
    private boolean wideRatio;

    public ThumbnailPreviewAdapter(Context context, List<StickerItem> stickers, boolean wideRatio) {
        this.context = context;
        this.stickers = stickers;
        this.wideRatio = wideRatio;

        float marginRecyclerView = context.getResources().getDimension(
                R.dimen.preview_thumbnail_padding_recycler_view);
        float availableWidth = 0;
        // A value of 0 means no grid has been measured yet. The width is then estimated as the
        // smaller of the screen width minus four margins and the preview dimension minus two
        // margins.
        int measuredWidth = LayoutConfig.previewWidth;
        if (measuredWidth == 0) {
            int screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
            float screenWidthPreview = screenWidthPx - marginRecyclerView * 4;
            float viewerWidth = context.getResources().getDimension(
                    R.dimen.preview_thumbnail_width) - marginRecyclerView * 2;
            availableWidth = Math.min(screenWidthPreview, viewerWidth);
        } else {
            // A measured width loses only the two side margins.
            availableWidth = measuredWidth - marginRecyclerView * 2;
        }
        // Three columns share the width left after the dividers
        float spacing = context.getResources().getDimension(R.dimen.preview_thumbnail_divider_item);
        // Example: 1000 px available and a 12 px divider give (1000 - 48) / 3 = 317.33 px per
        // cell.
        availableWidth = (availableWidth - spacing * 4) / 3;
        itemWidth = availableWidth;

        if (wideRatio) {
            // A wide ratio makes cells 4/3 as tall as they are wide, so 300 px wide gives 400 px
            // tall; otherwise cells are square.
            itemHeight = availableWidth * 4 / 3;
        } else {
            itemHeight = availableWidth;
        }
    }

    /**
     * Makes one item for each thumbnail index from 0 to rank - 1, each pointing at the path
     * StickerCatalog returns for the frame name, ratio and index. A rank of 0 or less yields an
     * empty list.
     */
    private List<StickerItem> buildStickers(int rank, String frameName, boolean isWideRatio) {
        List<StickerItem> result = new ArrayList<>();
        for (int i = 0; i < rank; i++) {
            String imageUrl = StickerCatalog.getThumbnailPath(
                    context, frameName, isWideRatio, i);
            StickerItem item = new StickerItem(imageUrl, "", frameName, "", 0);
            result.add(item);
        }
        return result;
    }

    @Override
    public int getCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View viewLayout = inflater.inflate(R.layout.layout_thumb_preview, container, false);

        // The tag, such as preview2 for position 2, is set even on pages past the end of the list,
        // and lets the page be found with findViewWithTag.
        viewLayout.setTag("preview" + position);

        if (stickers != null && position < stickers.size()) {

            final StickerItem sticker = stickers.get(position);
            // The sticker's rank sets how many thumbnails the grid shows, and its title names the
            // frame whose thumbnails are listed.
            List<StickerItem> items = buildStickers(sticker.getRank(), sticker.getTitle(), wideRatio);
            StickerGridAdapter adapter = new StickerGridAdapter(items,
                    context, R.layout.item_thumb_preview);
            // The grid is display only: no selection, borders or labels, and every cell uses the
            // size computed in the constructor.
            adapter.setSelectable(false);
            adapter.setShowBorder(false);
            adapter.setShowLabel(false);
            adapter.setItemWidth(itemWidth);
            adapter.setItemHeight(itemHeight);

            final RecyclerView recyclerView = viewLayout.findViewById(R.id.rcv_preview_sticker_thumb);
            recyclerView.setHasFixedSize(true);
            int spanCount = 3;
            // The decoration's 10 dp gap is separate from the divider dimension used in the
            // constructor's cell size calculation.
            int spacing = AppUtils.dpToPx(context, 10);
            final GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount,
                    spacing, true);
            recyclerView.addItemDecoration(decoration);

            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Only a memo starting with # is used as a background colour. parseColor accepts
            // #RRGGBB or #AARRGGBB and throws IllegalArgumentException for other text after the #.
            if (sticker.getMemo() != null && !sticker.getMemo().equals("") && !sticker.getMemo().equals("0") && sticker.getMemo().startsWith("#")) {
                recyclerView.setBackgroundColor(Color.parseColor(sticker.getMemo()));
            }

            // Remember the measured grid width once it is laid out
            if (LayoutConfig.previewWidth == 0) {
                ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the width is stored
                        // once. Before Jelly Bean, the removal method had the older name used in
                        // the else branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Adapters constructed after this read the measured width; adapters
                        // already built keep their estimated cell size.
                        LayoutConfig.previewWidth = recyclerView.getWidth();
                    }
                });
            }

            TextView txtTitle = viewLayout.findViewById(R.id.txt_preview_sticker_title);
            txtTitle.setText(sticker.getTitle());

            TextView txtDownload = viewLayout.findViewById(R.id.txt_preview_download);
            // Source type 1 shows a download label, using the watch-video variant when the pack is
            // premium. Every other source type shows the use label.
            if (sticker.getSourceType() == 1) {
                if (sticker.isPremium()) {
                    txtDownload.setText(context.getString(R.string.download_watch_video));
                } else {
                    txtDownload.setText(context.getString(R.string.download));
                }
            } else {
                txtDownload.setText(context.getString(R.string.use));
            }

            View rtlClose = viewLayout.findViewById(R.id.rtl_preview_sticker_close);

            rtlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onCloseClick(view);
                    }
                }
            });

            View llStickerView = viewLayout.findViewById(R.id.ll_full_screen_navigation_bar);

            // Like the close control, the action bar reads the listener at tap time and ignores
            // taps while none is set. It reports this page's sticker and position.
            llStickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onStickerClick(view, sticker, position);
                    }
                }
            });
            // Pages for positions past the end of the list are returned without being added to the
            // container.
            container.addView(viewLayout);
        }
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page layout's root must be a RelativeLayout for this cast and for the one in
        // destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    public void setActionListener(PreviewActionListener actionListener) {
        this.actionListener = actionListener;

    }

    // Makes the pager rebuild every page when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object)
    {
        return POSITION_NONE;
    }

    public interface PreviewActionListener {
        void onStickerClick(View view, StickerItem sticker, int position);
        void onCloseClick(View view);
    }
}

/*
 * Builds one sticker grid page from its arguments the first time onCreateView runs. The stickers
 * come from either a resource id array or the image files in a folder, with an optional background
 * color and an optional replayed click. onAttach takes the host as the StickerClickListener, and
 * both the adapter and the replayed click report to it. The stickers field is the shared state:
 * setStickerIds and loadStickersFromPath replace it, and refreshStickers pushes the current list
 * into the adapter.
 */
package app.stickers.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.adapters.StickerAdapter;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;

import util.AppUtils;
import util.LayoutConfig;

import databinding.FragmentStickerFramePagerBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid page of stickers built once per fragment instance, filled either from resource ids or from
 * the image files in a folder.
 */
public class StickerFramePageFragment extends Fragment {

    /**
     * Set only in onAttach, and shared by the adapter and selectSticker. It stays null when the
     * host does not implement StickerClickListener.
     */
    private StickerClickListener stickerListener;
    /**
     * setStickerIds and loadStickersFromPath replace this list. addStickerIds appends to whichever
     * list is current.
     */
    private List<StickerItem> stickers;
    private StickerAdapter stickerAdapter;
    private FragmentStickerFramePagerBinding binding;
    /**
     * Column count is the screen width divided by the item image size, truncated. For example, a
     * 1080 px width and a 300 px item give 3 columns (3.6 truncated). The item size must stay
     * below the screen width, or this returns 0.
     */
    private int columnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels;
        // getDimension returns pixels, so both values are in px and the ratio has no unit.
        float itemSize = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        return (int) (width / itemSize);
    }

    /**
     * Appends to the current list rather than replacing it. A null array adds nothing.
     */
    private void addStickerIds(int[] arrayIds) {
        if (arrayIds == null) {
            return;
        }
        for (int i = 0; i < arrayIds.length; i++) {
            stickers.add(new StickerItem(arrayIds[i]));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Not every host implements StickerClickListener. The cast failure is ignored, and the
        // field keeps whatever value it had before.
        try {
            stickerListener = (StickerClickListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept for the fragment's lifetime, so the list, adapter and grid are built
        // only on the first call. Later calls return the same root view.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);
            stickers = new ArrayList<>();
            if (getArguments() != null) {
                String folderPath = getArguments().getString("path", null);
                // A missing or empty "path" means the stickers come from resource ids. A
                // "bg_color" of -1 keeps the layout background, and because -1 is also opaque
                // white, white cannot be requested here.
                if (folderPath == null || folderPath.equals("")) {
                    // Replaces the empty list created a few lines above.
                    setStickerIds(getArguments().getIntArray("sticker_list"));
                    int bgColor = getArguments().getInt("bg_color", -1);
                    if (bgColor != -1) binding.getRoot().setBackgroundColor(bgColor);
                } else {
                    String title = getArguments().getString("title");
                    // The title is stored on each sticker and is also the key used to look up the
                    // background color in the catalog.
                    loadStickersFromPath(folderPath, title);
                    String bgColor = findColorByTitle(title);
                    // The catalog memo is treated as a color only when it starts with "#".
                    // Color.parseColor still throws on a malformed value.
                    if (bgColor != null && !bgColor.equals("") && bgColor.startsWith("#")) {
                        binding.getRoot().setBackgroundColor(Color.parseColor(bgColor));
                    }
                }
                // Replays a click on "click_item" to the listener before the adapter exists. A
                // value of -1, or any out-of-range value, does nothing.
                int clickItem = getArguments().getInt("click_item", -1);
                selectSticker(clickItem);
            } else {
                // Without arguments the grid starts empty.
                addStickerIds(new int[]{});
            }
            stickerAdapter = new StickerAdapter(stickers, getActivity());
            // The listener is passed as it is and may be null.
            stickerAdapter.setListener(stickerListener);
            binding.recyclerView.setHasFixedSize(true);
            // Columns are computed only once, here. A later onCreateView call that finds the kept
            // binding reuses this count.
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount(getActivity())));
            binding.recyclerView.setAdapter(stickerAdapter);
        }
        return binding.getRoot();
    }

    /**
     * Returns the memo of the first catalog sticker whose title equals the given one. Returns null
     * when there is no catalog, no sticker list or no match.
     */
    public String findColorByTitle(String title) {
        // Reads the static LayoutConfig.catalog, so the result depends on what was loaded there
        // before this page is built.
        if (LayoutConfig.catalog != null && LayoutConfig.catalog.getStickers() != null) {
            for (StickerItem sticker : LayoutConfig.catalog.getStickers()) {
                // Matching is exact and case-sensitive, and the first match wins.
                if (sticker.getTitle().equals(title)) {
                    return sticker.getMemo();
                }
            }
        }
        return null;
    }

    /**
     * Only positions currently laid out have a holder, so off-screen positions return null.
     */
    public View getViewAtPosition(int position) {
        if (binding.recyclerView != null) {
            return binding.recyclerView.findViewHolderForAdapterPosition(position) != null
                    ? binding.recyclerView.findViewHolderForAdapterPosition(position).itemView
                    : null;
        }
        return null;
    }

    /**
     * Replaces the list. Files are sorted by pathname so the order is stable, and only image file
     * names are kept. A missing, empty or unreadable folder leaves the list empty.
     */
    public void loadStickersFromPath(String folderPath, String title) {
        stickers = new ArrayList<>();
        File directory = new File(folderPath);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (int j = 0; j < files.length; j++) {
                    String fileName = files[j].getName();
                    if (AppUtils.isImageFile(fileName)) {
                        // Each image file becomes a path-based StickerItem carrying the folder's
                        // title. The other two fields are left empty.
                        StickerItem sticker = new StickerItem(files[j].getAbsolutePath(), "", title, "");
                        stickers.add(sticker);
                    }
                }
            }
        }
    }

    /**
     * Replaces the list rather than appending to it. A null array leaves it empty.
     */
    public void setStickerIds(int[] arrayIds) {
        stickers = new ArrayList<>();
        if (arrayIds != null) {
            for (int i = 0; i < arrayIds.length; i++) {
                stickers.add(new StickerItem(arrayIds[i]));
            }
        }
    }

    /**
     * The position must lie within 0 and size-1. Without a listener nothing happens.
     */
    public void selectSticker(int position) {
        if (stickers != null && position < stickers.size() && position >= 0) {
            StickerItem sticker = stickers.get(position);
            if (stickerListener != null) {
                stickerListener.onStickerSelected(sticker, position);
            }
        }
    }

    /**
     * setStickerIds and loadStickersFromPath assign a new list object, so the adapter only sees it
     * after setStickers. This must run after onCreateView, because the adapter is null before.
     */
    public void refreshStickers(){
        stickerAdapter.setStickers(stickers);
        // A full notify is used because the whole list object may have been swapped.
        stickerAdapter.notifyDataSetChanged();
    }
}

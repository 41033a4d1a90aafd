/*
 * Keeps one list, frames, shared by two RecyclerView adapters: adapter shows a "no frame" cell
 * followed by the frames, and colorAdapter shows COLORS. refresh fills frames, selectFrame loads
 * the untinted bitmap into cachedBitmap, and deliver copies it, tints it and passes it to the
 * listener. Colour taps reuse cachedBitmap without reloading it. Adapter positions run one ahead
 * of frames indexes because of the "no frame" cell.
 */
package pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cache.OverlayCache;
import cas2.waterfall.photo.editor.R;
import loader.StickerImageLoader;
import util.AppUtils;

/**
 * The frame list: "no frame", the built-in frames, then every downloaded frame pack (a folder of
 * PNGs under the frames folder). Tapping the chosen frame again shows the colour list, which
 * tints the frame. Each choice hands the listener a new bitmap of its own.
 */
public class PatternManager {

    /**
     * Within one selectFrame call, onPatternLoading fires first with the index chosen before, and
     * onPatternSelected fires last with the new index and bitmap.
     */
    public interface PatternListener {
        /** index is the frame's place in the list; a null pattern means no frame. */
        void onPatternSelected(int index, Bitmap pattern);

        void onPatternPreview(Bitmap pattern);

        void onPatternLoading(int previousIndex);

        void onPatternCleared();
    }

    /** Tints; 0 keeps the frame's own colours. */
    private static final int[] COLORS = {0, Color.WHITE, Color.BLACK, 0xFFE91E63, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};

    /**
     * Public so the caller can attach it to the frame RecyclerView; the constructor attaches only
     * colorAdapter.
     */
    public RecyclerView.Adapter adapter = new ItemAdapter(false);
    /** The chosen frame, untinted. */
    public Bitmap cachedBitmap;

    private final Context context;
    private final PatternListener listener;
    private final LinearLayout patternContainer;
    private final LinearLayout colorContainer;
    private final RecyclerView.Adapter colorAdapter = new ItemAdapter(true);
    /** Built-in frames as drawable ids, downloaded ones as files. */
    private final List<Object> frames = new ArrayList<>();
    /**
     * Background colours of unselected and selected cells; refresh replaces both.
     */
    private int normalColor;
    private int selectedColor;
    /**
     * -1 means no frame, which matches the "no frame" cell at adapter position 0.
     */
    private int selectedIndex = -1;
    /**
     * Index into COLORS; selectFrame sets it to the colorIndex it is given, and every internal
     * call passes 0.
     */
    private int selectedColorIndex;

    /**
     * Leaves frames empty until refresh runs, so until then the frame adapter shows only the "no
     * frame" cell.
     */
    public PatternManager(Context context, PatternListener listener, LinearLayout patternContainer, LinearLayout colorContainer,
                          RecyclerView colorRecycler, int normalColor, int selectedColor) {
        this.context = context;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        colorRecycler.setAdapter(colorAdapter);
    }

    /** Lists the built-in and downloaded frames again; notify redraws the list. */
    public void refresh(Context context, int normalColor, int selectedColor, boolean notify) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        // The list is rebuilt from scratch with the built-in ids first, so those keep indexes 0 to
        // patternData.length-1 across refreshes.
        frames.clear();
        for (int id : OverlayCache.patternData) {
            frames.add(id);
        }
        // Each pack is a subfolder of the frames folder. listFiles returns null when that folder
        // is missing or unreadable, which leaves only the built-in frames.
        File[] packs = AppUtils.getStorageDir(context, "/f/", "").listFiles();
        if (packs != null) {
            // Files sort by path name, so packs, and their frames inside images, come in name
            // order; indexes stay the same between refreshes while the folder is unchanged.
            Arrays.sort(packs);
            for (File pack : packs) {
                if (pack.isDirectory() && AppUtils.isValidDir(pack)) {
                    frames.addAll(images(pack));
                }
            }
        }
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the pack's image files in name order; an unreadable folder, or one with no images,
     * gives an empty list.
     */
    private static List<File> images(File pack) {
        List<File> images = new ArrayList<>();
        File[] files = pack.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (AppUtils.isImageFile(file.getName())) {
                    images.add(file);
                }
            }
        }
        return images;
    }

    /** Chooses frame index of a pack: "_default_frame" is the built-in frames, another name a downloaded pack. */
    public void loadPackFrame(String pack, int index) {
        // Built-in frames sit at the start of frames, so the index within the pack is already the
        // list index.
        if ("_default_frame".equals(pack)) {
            selectFrame(index, 0);
        } else {
            // Looks up the pack's index-th image in frames, so index must be below the pack's
            // image count. A file missing from the list makes indexOf return -1, which selectFrame
            // treats as no frame.
            selectFrame(frames.indexOf(images(AppUtils.getStickerFile(context, "/f/", pack, false)).get(index)), 0);
        }
    }

    /** Chooses a downloaded frame: the first of the pack with that name or folder, or that frame file. */
    public void loadDownloadedFrame(String name) {
        // A relative name is resolved under the frames folder through getStickerFile; an absolute
        // path is used as it is.
        File file = new File(name).isAbsolute() ? new File(name) : AppUtils.getStickerFile(context, "/f/", name, false);
        // A folder stands for its first image in name order, so it must hold at least one image; a
        // file not present in frames gives -1, which means no frame.
        selectFrame(frames.indexOf(file.isDirectory() ? images(file).get(0) : file), 0);
    }

    /** Chooses frame index (-1: no frame) tinted with colour colorIndex (0: its own colours). */
    public void selectFrame(int index, int colorIndex) {
        // Reports the old index before any state changes.
        listener.onPatternLoading(selectedIndex);
        selectedIndex = index;
        selectedColorIndex = colorIndex;
        // Recycling frees the previous frame's pixels, so callers must not keep cachedBitmap
        // across selections; the bitmaps the listener gets are separate copies.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        if (index >= 0) {
            Object frame = frames.get(index);
            // An Integer entry is a drawable id and a File entry is a downloaded image.
            cachedBitmap = frame instanceof Integer
                    ? StickerImageLoader.loadFromResources(context.getResources(), (Integer) frame, -1)
                    : StickerImageLoader.loadFromFile(((File) frame).getPath(), -1);
        }
        // Both lists redraw: the frame list to move its highlight, and the colour list because the
        // colour index was just set.
        adapter.notifyDataSetChanged();
        colorAdapter.notifyDataSetChanged();
        deliver();
    }

    private void deliver() {
        if (cachedBitmap == null) {
            listener.onPatternSelected(selectedIndex, null);
            return;
        }
        // The copy is mutable and ARGB_8888, so a Canvas can draw on it and the tint has an alpha
        // channel to respect, while cachedBitmap stays untinted for the next colour tap.
        Bitmap pattern = cachedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (COLORS[selectedColorIndex] != 0) {
            // SRC_IN paints the colour only where the frame has pixels and keeps their alpha. With
            // COLORS[2], black, an opaque frame edge turns black and transparent areas stay clear.
            new Canvas(pattern).drawColor(COLORS[selectedColorIndex], PorterDuff.Mode.SRC_IN);
        }
        listener.onPatternSelected(selectedIndex, pattern);
    }

    /** The frame list (with "no frame" first) or the colour list. */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean colors;

        ItemAdapter(boolean colors) {
            this.colors = colors;
        }

        @Override
        public int getItemCount() {
            // The frame list has one extra cell for "no frame", so three frames give four cells.
            return colors ? COLORS.length : frames.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern, parent, false)) {
            };
            // Reads the position when the click happens rather than at bind time, so the handler
            // stays correct after items move.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = holder.itemView.findViewById(R.id.img_pattern);
            boolean selected;
            if (colors) {
                image.setBackgroundColor(COLORS[position]);
                image.setImageResource(position == 0 ? R.drawable.ic_no_frame : 0);
                selected = position == selectedColorIndex;
            } else if (position == 0) {
                image.setImageResource(R.drawable.ic_no_frame);
                selected = selectedIndex == -1;
            } else {
                Object frame = frames.get(position - 1);
                if (frame instanceof Integer) {
                    image.setImageResource((Integer) frame);
                } else {
                    // Unlike drawable ids, downloaded frames are decoded from their file on every
                    // bind, sized by the cell's layout height.
                    image.setImageBitmap(StickerImageLoader.loadFromFile(((File) frame).getPath(), image.getLayoutParams().height));
                }
                // Position p shows frames[p-1], so it is highlighted when selectedIndex is p-1.
                selected = selectedIndex == position - 1;
            }
            holder.itemView.setBackgroundColor(selected ? selectedColor : normalColor);
        }

        private void onItemClick(int position) {
            if (colors) {
                // Picking a colour keeps the frame and only re-tints a fresh copy of cachedBitmap;
                // nothing is reloaded.
                selectedColorIndex = position;
                notifyDataSetChanged();
                deliver();
            } else if (position > 0 && position - 1 == selectedIndex) {
                colorContainer.setVisibility(View.VISIBLE);
                patternContainer.setVisibility(View.INVISIBLE);
            } else {
                // Any other frame, or "no frame" at position 0, which gives -1, is chosen with its
                // original colours.
                selectFrame(position - 1, 0);
            }
        }
    }
}

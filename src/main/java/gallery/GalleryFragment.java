/*
 * Shows the device's image buckets from MediaHelper in a three-column grid and keeps a list of
 * selected photos across albums. openAlbum decides what the one adapter shows: the trailing bucket
 * of album entries when negative, otherwise the photos of that bucket. Each click or back press
 * changes openAlbum or the selection and then calls refresh, which rebinds the grid and updates
 * the title and the create button. Buckets are reloaded on every onResume, and the create button
 * passes the selected ids and orientations, in selection order, to the GalleryListener.
 */
package gallery;

import android.content.ContentUris;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.ui.MediaHelper;
import cas2.waterfall.photo.editor.R;
import decoration.GridSpacingDecoration;
import media.ImageBucket;
import media.ImageItem;
import util.AppUtils;

/**
 * Photo picker for the collage: the albums, then an album's photos, of which the user selects up
 * to MAX_PHOTOS (one with frameOnly, or the count a selection mode above 0 names) and creates the
 * collage from them. Back goes from the photos to the albums, and from the albums closes.
 */
public class GalleryFragment extends Fragment {
    /** Any number of photos up to MAX_PHOTOS. */
    public static final int DEFAULT_SELECTION_MODE = 0;
    private static final int MAX_PHOTOS = 9;

    private GalleryListener listener;
    private boolean frameOnly;
    private boolean homePath;
    private boolean fromPermission;
    /**
     * Read only by maxSelection; a positive value caps the selection at that count.
     */
    private int selectionMode = DEFAULT_SELECTION_MODE;

    /**
     * Rebuilt in onResume; the last bucket holds the album entries, one for each bucket before it.
     */
    private List<ImageBucket> buckets = new ArrayList<>();
    /** The album whose photos are shown; -1 shows the album list. */
    private int openAlbum = -1;
    /**
     * Kept across album changes and reloads, so photos can be picked from several albums; entries
     * are matched by id, not by object.
     */
    private final List<ImageItem> selected = new ArrayList<>();
    private final GalleryAdapter adapter = new GalleryAdapter();
    private TextView title;
    private Button createButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        view.findViewById(R.id.imb_gallery_back).setOnClickListener(v -> handleBack());
        title = view.findViewById(R.id.txt_gallery_title);
        createButton = view.findViewById(R.id.btn_gallery_create);
        createButton.setOnClickListener(v -> createCollage());
        RecyclerView recyclerView = view.findViewById(R.id.rcv_gallery);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(getActivity(), 4), true));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        buckets = MediaHelper.loadImageBuckets(getActivity(), false);
        // After a reload the open album may no longer exist: with 5 buckets (4 albums and the
        // entries), an openAlbum of 4 or more returns to the album list.
        if (openAlbum >= buckets.size() - 1) {
            openAlbum = -1;
        }
        refresh();
    }

    /** The album entries (MediaHelper's trailing bucket) or the open album's photos. */
    private List<ImageItem> shownItems() {
        // No buckets at all gives an empty grid.
        if (buckets.isEmpty()) {
            return new ArrayList<>();
        }
        return buckets.get(openAlbum < 0 ? buckets.size() - 1 : openAlbum).getItems();
    }

    private void refresh() {
        // Uses title and createButton, so refresh must run only after onCreateView.
        title.setText(openAlbum < 0 ? getString(R.string.gallery_albums) : buckets.get(openAlbum).bucketName);
        // The create label carries the current count, and the button stays disabled until at least
        // one photo is selected.
        createButton.setText(getString(R.string.gallery_create, selected.size()));
        createButton.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private int maxSelection() {
        if (frameOnly) {
            return 1;
        }
        // For example, frameOnly gives 1, a selection mode of 4 gives 4, and mode 0 gives
        // MAX_PHOTOS, 9.
        return selectionMode > 0 ? selectionMode : MAX_PHOTOS;
    }

    private void onItemClick(int position) {
        ImageItem item = shownItems().get(position);
        if (openAlbum < 0) {
            // The album entries are in the order of the buckets before them.
            openAlbum = position;
        } else if (indexOfSelected(item) >= 0) {
            selected.remove(indexOfSelected(item));
        } else if (selected.size() < maxSelection()) {
            selected.add(item);
        }
        refresh();
    }

    private int indexOfSelected(ImageItem item) {
        // Compared by id because onResume builds new item objects, so a selected item and its
        // shown copy match only by id.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void createCollage() {
        // Parallel arrays: the orientation at each index belongs to the id at the same index.
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            ids[i] = selected.get(i).getId();
            orientations[i] = selected.get(i).getOrientation();
        }
        if (listener != null) {
            // Both trailing flags are always passed as false here.
            listener.onCollageCreate(ids, orientations, false, false);
        }
    }

    public void handleBack() {
        if (openAlbum >= 0) {
            openAlbum = -1;
            refresh();
        } else if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setFrameOnly(boolean frameOnly) {
        this.frameOnly = frameOnly;
    }

    public void setHomePath(boolean homePath) {
        this.homePath = homePath;
    }

    public void setFromPermission(boolean fromPermission) {
        this.fromPermission = fromPermission;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public interface GalleryListener {
        void onClose();

        void onCollageCreate(long[] selectedIds, int[] selectedOrientations, boolean scrapBook, boolean shapeFrame);
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ImageItem item = shownItems().get(position);
            // The thumbnail is looked up by the item's id in the external images table, and
            // Picasso fits and crops it to the cell.
            Picasso.get().load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()))
                    .fit().centerCrop().into(holder.image);
            // Album entries show their name and count; photos show the selection mark instead.
            holder.name.setVisibility(item.isAlbum() ? View.VISIBLE : View.GONE);
            holder.name.setText(item.getName() + " (" + item.getCount() + ")");
            holder.selectedMark.setVisibility(!item.isAlbum() && indexOfSelected(item) >= 0 ? View.VISIBLE : View.GONE);
            // The position is read at click time, because the holder may have moved since it was
            // bound.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // Recomputed on each call, so the count follows openAlbum and the latest buckets.
            return shownItems().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;
            final View selectedMark;

            ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imv_item_gallery);
                name = itemView.findViewById(R.id.txt_item_gallery_name);
                selectedMark = itemView.findViewById(R.id.vie_item_gallery_selected);
            }
        }
    }
}

/*
 * Shows one filtered list of sticker or frame items from the fragment arguments, choosing the
 * subset by the type argument and showing it through a grid adapter in a vertical list. The view
 * and adapter are built once in onCreateView and reused afterward. The filter helpers build new
 * lists, while the all-items case uses the source list itself. Removing a pack on the Downloaded
 * page deletes its folder, marks the item as not downloaded and tells the attached context through
 * its StickerClickListener. The shop drives later updates through refreshItem, refreshAll and
 * reloadDownloadedItems.
 */
package app.stickers.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.StickerGridAdapter;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;

import decoration.ListSpacingDecoration;

import util.AppUtils;

import databinding.FragmentStickerFramePagerBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Page for a single tab in StickerShopFragment (All, New, category, Downloaded).
 */
public class StickerPageFragment extends Fragment {

    /**
     * Page types read from the "type" argument; the shop sets one per tab, and onCreateView uses
     * it to choose the filter.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_DOWNLOADED = 1;
    public static final int TYPE_NEW = 2;
    public static final int TYPE_ONLINE = 3;

    private FragmentStickerFramePagerBinding binding;
    private StickerGridAdapter adapter;
    /**
     * Taken from the attached context when it implements StickerClickListener, otherwise left
     * null; every use checks for null, so the page also works in hosts without it.
     */
    private StickerClickListener stickerListener;
    private Activity activity;

    private int type;
    private boolean isFrame;

    private List<StickerItem> stickerList;
    private List<StickerItem> frameList;
    /**
     * The list handed to the adapter at creation; for TYPE_ALL it is the same instance as the
     * source list, not a new list.
     */
    private List<StickerItem> displayedList;

    // ── Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a StickerClickListener throws here; the cast failure is
            // swallowed, so attaching goes on without a listener.
            stickerListener = (StickerClickListener) context;
        } catch (ClassCastException ignored) { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built earlier when this fragment's view is created again, so the
        // arguments are not reread and a second spacing decoration is not added to the list.
        if (binding != null) return binding.getRoot();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);

        if (getArguments() != null) {
            type = getArguments().getInt("type", TYPE_ALL);
            isFrame = getArguments().getBoolean("is_frame", false);

            frameList = getArguments().getParcelableArrayList("frame_list");
            stickerList = getArguments().getParcelableArrayList("sticker_list");
            // The is_frame flag decides which of the two passed lists every filter reads;
            // reloadDownloadedItems picks between them the same way.
            List<StickerItem> sourceList = isFrame ? frameList : stickerList;
            displayedList = new ArrayList<>();

            if (type == TYPE_ALL) {
                displayedList = sourceList;
            } else if (type == TYPE_DOWNLOADED) {
                for (StickerItem item : sourceList) {
                    // Source type 2 marks a downloaded item, the same value reloadDownloadedItems
                    // filters on and removeDownloadedPack replaces.
                    if (item.getSourceType() == 2) {
                        displayedList.add(item);
                    }
                }
            } else if (type == TYPE_NEW) {
                displayedList = filterLocked(sourceList);
            } else if (type == TYPE_ONLINE) {
                // Category pages keep items whose price tier string equals the online_type
                // argument.
                displayedList = filterByCategory(sourceList, getArguments().getString("online_type", ""));
            }

            adapter = new StickerGridAdapter(displayedList, activity, R.layout.item_sticker_shop);

            // Only the Downloaded tab enables selection and the remove action.
            if (type == TYPE_DOWNLOADED) {
                adapter.setSelectable(true);
                adapter.setOnRemoveClick(this::removeDownloadedPack);
            }

            adapter.setShowBadges(false);
            adapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(StickerItem item, int position) {
                    if (stickerListener != null) {
                        stickerListener.onStickerSelected(item, position);
                    }
                }
            });

            adapter.setItemBinder(new StickerGridAdapter.ItemBinder() {
                @Override
                public void bindView(StickerItem item, StickerGridAdapter.StickerViewHolder holder) {
                    // The label follows the source type: 2, and any value other than 1, gets the
                    // use label, while 1 gets a download label, with the watch-video variant for
                    // premium items.
                    if (item.getSourceType() == 2) {
                        holder.getActionButton().setText(getString(R.string.use));
                    } else if (item.getSourceType() == 1) {
                        if (item.isPremium()) {
                            holder.getActionButton().setText(getString(R.string.download_watch_video));
                        } else {
                            holder.getActionButton().setText(getString(R.string.download));
                        }
                    } else {
                        holder.getActionButton().setText(getString(R.string.use));
                    }
                }
            });




            int padding = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            ListSpacingDecoration decoration = new ListSpacingDecoration(padding, 2);
            decoration.setIncludeEdge(false);
            binding.recyclerView.addItemDecoration(decoration);
            binding.recyclerView.setAdapter(adapter);

            // Runs after the adapter is created, because updateEmptyState reads its item count.
            updateEmptyState();
        }

        return binding.getRoot();
    }

    // ── Public accessors

    public List<StickerItem> getDisplayedItems() {
        // Returns a new empty list when the view was built without arguments, so callers such as
        // the shop's preview never receive null.
        return displayedList == null ? new ArrayList<>() : displayedList;
    }

    public int getType() {
        return type;
    }

    // ── Helpers

    private List<StickerItem> filterByCategory(List<StickerItem> source, String category) {
        List<StickerItem> result = new ArrayList<>();
        for (StickerItem item : source) {
            // Matching is exact and case-sensitive through equals.
            if (item.getPriceTier().equals(category)) {
                result.add(item);
            }
        }
        return result;
    }

    private List<StickerItem> filterLocked(List<StickerItem> source) {
        List<StickerItem> result = new ArrayList<>();
        for (StickerItem item : source) {
            // The New tab shows only items that report themselves locked.
            if (item.isLocked()) {
                result.add(item);
            }
        }
        return result;
    }

    private void removeDownloadedPack(StickerItem item, int position) {
        // Frames and stickers sit under separate subfolders; for example, a sticker pack titled
        // Hearts is looked up as /s/Hearts through AppUtils.getStickerFile.
        String folder = isFrame ? "/f/" : "/s/";
        File file = AppUtils.getStickerFile(activity, folder + item.getTitle(), "", false);
        AppUtils.deleteDir(file.getAbsolutePath());
        AppUtils.scanFile(file);

        // Type 1 makes the binder show a download label. The item keeps its place in this page's
        // list until the shop calls reloadDownloadedItems on the next selection of this tab.
        item.setSourceType(1);
        adapter.updateItem(position);
        // Rechecked so the empty view appears if the adapter now reports no items.
        updateEmptyState();

        if (stickerListener != null) {
            // The host is told the pack's title, not its position in this page.
            stickerListener.onPackStateChanged(item.getTitle());
        }
    }

    private void updateEmptyState() {
        // A count of zero shows the looping empty-state animation at scale 1.8; any items hide it
        // and cancel the animation so it does not keep running behind the list.
        if (adapter.getItemCount() <= 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.animationView.setAnimation("em.json");
            binding.animationView.loop(true);
            binding.animationView.setScale(1.8f);
            binding.animationView.playAnimation();
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.animationView.cancelAnimation();
        }
    }


    public void refreshItem(int position) {
        if (adapter != null) adapter.notifyItemChanged(position);
    }
    public void refreshAll() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void reloadDownloadedItems() {
        List<StickerItem> source = isFrame ? frameList : stickerList;
        List<StickerItem> downloaded = new ArrayList<>();
        // Rebuilds from the full source list rather than from the current display, so items whose
        // source type changed since creation are added or dropped.
        for (StickerItem item : source) {
            if (item.getSourceType() == 2) {
                downloaded.add(item);
            }
        }
        // The new list goes only to the adapter; displayedList keeps the set built in
        // onCreateView.
        adapter.setItems(downloaded);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }
}

/*
 * Shows the images of the first loaded image bucket in a two-column grid, with a banner ad unless
 * the device is registered. Each onResume reloads the buckets, builds a fresh adapter and, if the
 * grid was scrolled, restores the earlier scroll state after the new adapter is set. Tapping an
 * image opens a fullscreen preview over the grid, and closing it re-runs onResume to refresh. Back
 * presses close an open preview first, and otherwise notify the OnCloseListener.
 */
package app.stickers.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

import media.ImageBucket;

import app.adapters.CollectionAdapter;
import app.post.AppPrefs;
import app.ui.FragmentNavigator;
import app.ui.MediaHelper;

import com.photo.frame.ads.AdBannerHelper;

import decoration.GridSpacingDecoration;

import analytics.Analytics;

import cas2.waterfall.photo.editor.R;

public class CollectionViewFragment extends Fragment {
    private GridLayoutManager layoutManager;
    private AlertDialog.Builder dialogBuilder;
    Activity activity;
    CollectionViewFragment.OnCloseListener listener;
    CollectionAdapter adapter;
    View backButton;
    /**
     * Layout manager state saved in onResume before the adapter is replaced, then reapplied by
     * ScrollRunnable.
     */
    Parcelable savedLayoutState;
    List<ImageBucket> items;
    View.OnClickListener backClickListener = new BackClickListener();
    private RecyclerView recyclerView;

    /**
     * Posted to the RecyclerView, so the saved state is restored on a later pass of the main
     * thread, after the new adapter has been set.
     */
    class ScrollRunnable implements Runnable {
        ScrollRunnable() {
        }

        @Override
        public void run() {
            if (CollectionViewFragment.this.savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(CollectionViewFragment.this.savedLayoutState);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The view id is checked, so this listener acts only when it is attached to the header
            // back button.
            if (v.getId() == R.id.gallery_header_back_button) {
                handleBack();
            }
        }
    }

    class ItemClickListener implements CollectionAdapter.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(View view, int position) {
            openFullScreen(position);
        }
    }

    /**
     * Calls onResume directly so that buckets and grid are reloaded when the fullscreen preview
     * closes.
     */
    private void onDismissRefresh() {
        onResume();
    }

    /**
     * Passes the first bucket's items and the tapped position to the preview hosted in the
     * fml_collection_fullscreen container. This relies on at least one bucket existing, which
     * holds whenever the grid has an item to tap.
     */
    private void openFullScreen(final int position) {
        FragmentNavigator.showFullscreenFragment(getActivity(),
                R.id.fml_collection_fullscreen,
                (ArrayList) items.get(0).getItems(),
                position).setCloseListener(() -> {
            onDismissRefresh();
        });

        Analytics.logEvent(activity, "Collection-FullScreen");
    }

    private void setupAdapter() {
        // With no buckets the grid gets an empty list; otherwise only the first bucket's items are
        // shown.
        if (items.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<>());
        } else {
            adapter = new CollectionAdapter(getActivity(), items.get(0).getItems());
        }

        adapter.setOnItemClickListener(new ItemClickListener());

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);
        this.dialogBuilder = new AlertDialog.Builder(getActivity());
        this.dialogBuilder.setMessage(R.string.delete_image_message);
        this.dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.backButton = view.findViewById(R.id.gallery_header_back_button);
        this.backButton.setOnClickListener(this.backClickListener);
        this.recyclerView = view.findViewById(R.id.rcv_collection);
        // The column count of 2 here must match the 2 passed to GridSpacingDecoration below, or
        // the spacing will not line up with the columns.
        this.layoutManager = new GridLayoutManager(getActivity(), 2);

        int spacing = AppUtils.dpToPx(getActivity(), 10);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacing, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(this.layoutManager);

        FrameLayout adContainerView = view.findViewById(R.id.ll_collection_sponsored);
        // Registered devices get no banner; the ad container is hidden entirely.
        if (AppPrefs.isDeviceRegistered(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            AdBannerHelper.loadBanner(getActivity(), adContainerView, 1);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible position is read before the reload. A result of 0, or -1 when nothing
        // is visible, means there is no scroll to restore.
        int currentFirstItem = this.layoutManager.findFirstVisibleItemPosition();
        if (this.layoutManager != null) {
            try {
                // Any exception while saving is ignored, so the refresh continues, with
                // savedLayoutState left unchanged.
                this.savedLayoutState = this.layoutManager.onSaveInstanceState();
            } catch (Exception e) {

            }
        }
        this.items = MediaHelper.loadImageBuckets(this.activity, true);
        setupAdapter();
        // A restore is scheduled only when the grid was scrolled past its first item. For example,
        // a first visible position of 6 restores the scroll, while 0 skips it.
        if (!(this.items == null || currentFirstItem <= 0 || this.recyclerView == null)) {
            this.recyclerView.post(new ScrollRunnable());
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Always returns true, so callers treat the back press as handled even when no preview is open
     * and no listener is set.
     */
    boolean handleBack() {
        FullscreenPreviewFragment previewFragment = FragmentNavigator.findFullscreenFragment(getActivity());
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.dismissPreview();
        } else if (this.listener != null) {
            this.listener.onFinished();
        }
        return true;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Implemented by the host to close the collection screen when back is pressed and no preview
     * is showing.
     */
    public interface OnCloseListener {
        void onFinished();
    }

    public void setListener(CollectionViewFragment.OnCloseListener listener) {
        this.listener = listener;
    }
}

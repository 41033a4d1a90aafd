/*
 * Hosts a tabbed pager of StickerPageFragment pages built over one pair of sticker and frame lists
 * passed in through newInstance, with header text and a banner area set from the arguments and app
 * preferences. setupPages builds the tabs in a fixed order: All, New, one per category, then
 * Downloaded. setupPager ties tab selection to a per-page refresh. The selected index in
 * currentPage and the pending refresh set in pagesToRefresh are shared between the page-change
 * listener and the public helpers, which the host calls to refresh items, open a preview or handle
 * back.
 */
package app.stickers.ui;

import pager.TabPagerAdapter;
import pager.PagerArgs;
import pager.PagerItem;
import pager.PagerItems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.post.AppPrefs;
import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.photo.frame.ads.AdBannerHelper;

import util.LayoutConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop for browsing stickers or frames, one tab per category.
 */
public class StickerShopFragment extends Fragment {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private boolean isFrameShop;
    /**
     * Indices of pages whose lists should be redrawn the next time they are selected;
     * markPagesForRefresh fills it, and onPageSelected removes entries one at a time.
     */
    private List<Integer> pagesToRefresh;
    /**
     * Index of the last selected tab; it starts at 0, the All tab, before any selection happens.
     */
    private int currentPage = 0;

    private ArrayList<StickerItem> frameList;
    private ArrayList<StickerItem> stickerList;

    private ShopCloseListener closeListener;

    // ── Factory
    public static StickerShopFragment newInstance(boolean isFrame,
                                                  ArrayList<StickerItem> frameList,
                                                  ArrayList<StickerItem> stickerList,
                                                  ArrayList<String> onlineCategories) {
        // Everything goes into the arguments so the system can recreate the fragment with the same
        // data; the keys match those read in onCreateView.
        Bundle args = new Bundle();
        args.putBoolean("shop_type", isFrame);
        args.putParcelableArrayList("frame_list", frameList);
        args.putParcelableArrayList("sticker_list", stickerList);
        args.putStringArrayList("type_list", onlineCategories);
        StickerShopFragment fragment = new StickerShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ── Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sticker_shop, container, false);
        tabLayout = root.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = root.findViewById(R.id.vpg_fragment_sticker_shop);

        // Arguments are expected to be present here, as set by newInstance.
        isFrameShop = getArguments().getBoolean("shop_type");
        TextView txtHeader = root.findViewById(R.id.txt_fragment_shop_header);
        if (isFrameShop) {
            txtHeader.setText(getString(R.string.frame_shop_header));
        } else {
            txtHeader.setText(getString(R.string.sticker_shop_header));
        }
        frameList = getArguments().getParcelableArrayList("frame_list");
        stickerList = getArguments().getParcelableArrayList("sticker_list");
        ArrayList<String> categoryList = getArguments().getStringArrayList("type_list");

        ImageButton imbBack = root.findViewById(R.id.imb_shop_fragment_header_back);
        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });


        // Pages must exist before setupPager, which hands pagerAdapter to the ViewPager.
        setupPages(isFrameShop, categoryList);
        setupPager();

        // Banner ad, hidden when the app preferences say so
        FrameLayout adContainer = root.findViewById(R.id.ll_shop_a);
        // The banner area is hidden when this preference check returns true and otherwise filled
        // by AdBannerHelper.
        if (AppPrefs.isDeviceRegistered(getActivity())) {
            adContainer.setVisibility(View.GONE);
        } else {
            AdBannerHelper.loadBanner(getActivity(), adContainer, 1);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ── Pager setup
    private void setupPages(boolean isFrame, ArrayList<String> categoryList) {
        // Pages to refresh when they are next selected
        pagesToRefresh = new ArrayList<>();

        PagerItems pagerItems = new PagerItems(getActivity());

        // All tab
        PagerArgs allArgs = new PagerArgs();
        // Every tab gets both lists and the is_frame flag; the page picks one list by that flag
        // and filters it by type.
        allArgs.putInt("type", StickerPageFragment.TYPE_ALL);
        allArgs.putBoolean("is_frame", isFrame);
        allArgs.putParcelableList("frame_list", frameList);
        allArgs.putParcelableList("sticker_list", stickerList);
        pagerItems.add(PagerItem.of("All ", StickerPageFragment.class, allArgs.build()));

        // New tab
        PagerArgs newArgs = new PagerArgs();
        newArgs.putInt("type", StickerPageFragment.TYPE_NEW);
        newArgs.putBoolean("is_frame", isFrame);
        newArgs.putParcelableList("frame_list", frameList);
        newArgs.putParcelableList("sticker_list", stickerList);
        pagerItems.add(PagerItem.of("New ", StickerPageFragment.class, newArgs.build()));

        // Category tabs
        if (LayoutConfig.catalog != null) {
            // Each category name becomes both the tab title and the online_type that the page
            // filters on, so the tabs follow the order of the list passed to newInstance.
            for (String category : categoryList) {
                PagerArgs catArgs = new PagerArgs();
                catArgs.putInt("type", StickerPageFragment.TYPE_ONLINE);
                catArgs.putString("online_type", category);
                catArgs.putBoolean("is_frame", isFrame);
                catArgs.putParcelableList("frame_list", frameList);
                catArgs.putParcelableList("sticker_list", stickerList);
                pagerItems.add(PagerItem.of(category, StickerPageFragment.class, catArgs.build()));
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            if (closeListener != null) closeListener.onClose();
            getActivity().finish();
            return;
        }

        // Downloaded tab
        PagerArgs downloadedArgs = new PagerArgs();
        downloadedArgs.putInt("type", StickerPageFragment.TYPE_DOWNLOADED);
        downloadedArgs.putBoolean("is_frame", isFrame);
        downloadedArgs.putParcelableList("frame_list", frameList);
        downloadedArgs.putParcelableList("sticker_list", stickerList);
        // Added last, so Downloaded always sits at index getCount() - 1, which markPagesForRefresh
        // relies on.
        pagerItems.add(PagerItem.of("Downloaded ", StickerPageFragment.class, downloadedArgs.build()));

        // Pages are managed by this fragment's child manager, so they go with this shop.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pagerItems);
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored before the null check, so notifyStickerChanged and showPreviewAt target
                // the tab the user is on even when no page is returned for it.
                currentPage = position;
                StickerPageFragment page = (StickerPageFragment) pagerAdapter.getPage(position);
                if (page == null) return;
                // The Downloaded tab rebuilds its list on every selection, since packs can change
                // state from other tabs; the other tabs redraw only when marked.
                if (page.getType() == StickerPageFragment.TYPE_DOWNLOADED) {
                    page.reloadDownloadedItems();
                } else if (pagesToRefresh.contains(position)) {
                    // The Integer cast selects remove(Object), which removes the entry equal to
                    // position; remove(int) would treat it as an index, so with [1, 4] and
                    // position 1 it would drop 4.
                    pagesToRefresh.remove((Integer) position);
                    page.refreshAll();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    // ── Public helpers

    /**
     * Marks every page except the last one for refresh on its next selection.
     */
    public void markPagesForRefresh(String typeToIgnore) {
        if (pagerAdapter != null) {
            // Stops one short of the count to skip the last tab, Downloaded, which reloads on
            // every selection anyway; with three categories there are six tabs, and indices 0 to 4
            // are marked. Indices that are already pending are not added twice.
            for (int i = 0; i < pagerAdapter.getCount() - 1; i++) {
                if (!pagesToRefresh.contains(i)) pagesToRefresh.add(i);
            }
        }
    }

    /**
     * Handles back press — dismiss the visible preview first, then close shop.
     */
    public boolean handleBackPress() {
        PreviewThumbnailFragment preview = FragmentNavigator.findPreviewThumbnailFragment(getActivity());
        // A visible preview is dismissed first, and the back press counts as handled. Only when no
        // preview is visible does the close listener run. Returns false when neither applies, so
        // the caller can fall back to default back handling.
        if (preview != null && preview.isVisible()) {
            preview.dismiss();
            return true;
        }
        if (closeListener != null) {
            closeListener.onClose();
            return true;
        }
        return false;
    }

    public void showPreview(int position) {
        showPreviewAt(position);
    }

    public void setCloseListener(ShopCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Refreshes the item at {@code position} on the last selected page.
     */
    public void notifyStickerChanged(int position) {
        if (pagerAdapter == null) return;
        // Uses currentPage, so the position must belong to the list shown on the last selected
        // tab.
        StickerPageFragment page = (StickerPageFragment) pagerAdapter.getPage(currentPage);
        if (page != null) page.refreshItem(position);
    }

    // ── Private helpers
    private void showPreviewAt(int position) {
        if (pagerAdapter == null) return;
        // The preview gets the same list the selected page displays, so position indexes into that
        // page's filtered items, not into the full source list.
        StickerPageFragment page = (StickerPageFragment) pagerAdapter.getPage(currentPage);
        if (page == null) return;
        List<StickerItem> items = page.getDisplayedItems();
        FragmentNavigator.showPreviewThumbnailFragment(getActivity(),
                R.id.fml_preview_thumb_fragment, items, position, isFrameShop);
    }

    // ── Listener interface
    public interface ShopCloseListener {
        /**
         * Called from handleBackPress and when the catalog is missing; the host decides how the
         * shop is removed.
         */
        void onClose();
    }
}

/*
 * Builds a tab bar and pager with one page for each sticker set: first the folders under the app's
 * sticker storage directory, then two lists of built-in resource sets. Each page is a
 * StickerFramePageFragment given either a folder path or an array of resource ids. stickerPages is
 * filled in the same order, so a page index maps back to its source. Arguments may name a set, an
 * item index and a file name to open with, and the matching page becomes selectedPage.
 * reloadStickers rebuilds the whole list and marks every page, so that onPageSelected refreshes a
 * page's content the next time it is selected.
 */
package app.stickers.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.StickerPage;
import app.resources.BuiltInStickerResources;
import pager.PagerArgs;
import pager.PagerItem;
import pager.PagerItems;
import pager.TabPagerAdapter;
import util.AppUtils;
import util.LayoutConfig;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerNavigationItem;
import com.fennolor.art.studio.sticker.StickerResources;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tabbed pager of downloaded and built-in sticker pages.
 */
public class StickerFrameFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<StickerPage> stickerPages;
    private String selectedName;
    private int selectedStickerPos;
    /**
     * -1 means no page matched; a rebuild changes it only when it finds a new match.
     */
    private int selectedPage = -1;
    // pages whose content is reloaded the next time they are selected
    private List<Integer> pagesToReload;
    /**
     * Reset to 0 at the start of each load, so page numbers start again from 0.
     */
    private int stickerIndex = 0;

    /**
     * stickerIndex is both the page index and the index into stickerPages. Every page must append
     * to both lists in the same order, because onPageSelected looks pages up with
     * stickerPages.get(position).
     */
    private void addFolderStickers(List<String> stickerList, File dir, PagerItems pages, String selectedSticker) {
        stickerList.add(dir.getName());
        PagerArgs bundle = new PagerArgs();
        bundle.putString("path", dir.getAbsolutePath());
        stickerPages.add(new StickerPage(dir.getAbsolutePath()));
        bundle.putInt("id", stickerIndex);
        // The tab title turns each %20 into a space, so a folder named My%20Pack shows as My Pack
        // and is matched against the selected name in that form.
        String title = dir.getName().replaceAll("%20", " ");
        bundle.putString("title", title);
        pages.add(PagerItem.of(title, StickerFramePageFragment.class, bundle.build()));

        if (selectedSticker != null && selectedSticker.equals(title)) {
            selectedPage = stickerIndex;
            if (!TextUtils.isEmpty(selectedName)) {
                // The file names are sorted, so click_item is an index in name order. For example,
                // files b.png and a.png with selectedName b.png give a click_item of 1.
                String[] files = dir.list();
                Arrays.sort(files);
                for (int i = 0; i < files.length; i++) {
                    if (files[i].equals(selectedName)) {
                        bundle.putInt("click_item", i);
                        break;
                    }
                }
            }
        }
        stickerIndex++;
    }

    private boolean isStickerAvailable(String stickerName) {
        // Without a loaded catalog every folder counts as available
        if (LayoutConfig.catalog == null || LayoutConfig.catalog.getStickers() == null) {
            return true;
        }
        for (StickerItem item : LayoutConfig.catalog.getStickers()) {
            // Matched by exact title, so a folder name must equal a catalog title character for
            // character.
            if (item.getTitle().equals(stickerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * stickerIds and navigationItems are read at the same index, so both arrays must be in the
     * same order and navigationItems must be at least as long.
     */
    private void addBuiltInStickers(int[][] stickerIds, StickerNavigationItem[] navigationItems, PagerItems pages, String selectedSticker) {
        if (stickerIds != null) {
            for (int i = 0; i < stickerIds.length; i++) {
                PagerArgs bundle = new PagerArgs();
                bundle.putIntArray("sticker_list", stickerIds[i]);
                stickerPages.add(new StickerPage(stickerIds[i]));
                bundle.putInt("id", stickerIndex);
                if (selectedSticker != null && selectedSticker.equals(navigationItems[i].title)) {
                    selectedPage = stickerIndex;
                    // For built-in pages the item index comes from the selectedStickerPos
                    // argument, which is -1 when that argument was not given.
                    bundle.putInt("click_item", selectedStickerPos);
                }
                if (navigationItems[i].isDark()) {
                    bundle.putInt("bg_color", ContextCompat.getColor(getActivity(), R.color.sticker_background_dark_theme));
                }
                pages.add(PagerItem.of(navigationItems[i].title, StickerFramePageFragment.class, bundle.build()));
                stickerIndex++;
            }
        }
    }

    private void loadStickers(String selectedSticker) {
        // Pages are ordered as folders first, then the first built-in set, then the second;
        // stickerIndex numbers them in that order.
        PagerItems pages = new PagerItems(getActivity());
        stickerPages = new ArrayList<>();
        stickerIndex = 0;

        File root = AppUtils.getStorageDir(getActivity(), "/s/", "");
        List<String> stickerList = new ArrayList<>();

        File[] dirs = root.listFiles();
        for (int i = 0; i < dirs.length; i++) {
            // The Troll folder is added whenever it has any entry, without the catalog and
            // validity checks the other folders go through.
            if (dirs[i].isDirectory() && dirs[i].getName().equals("Troll") && dirs[i].listFiles().length > 0) {
                addFolderStickers(stickerList, dirs[i], pages, selectedSticker);
                continue;
            }
            if (dirs[i].isDirectory() && isStickerAvailable(dirs[i].getName())) {
                // Other folders need more than one entry; those with zero or one are skipped and
                // left on disk. A folder that fails AppUtils.isValidDir is deleted together with
                // its sibling file of the same name plus .dat.
                if (dirs[i].listFiles().length > 1) {
                    if (AppUtils.isValidDir(dirs[i])) {
                        addFolderStickers(stickerList, dirs[i], pages, selectedSticker);
                    } else {
                        AppUtils.deleteDir(dirs[i].getAbsolutePath());
                        File datFile = new File(dirs[i].getAbsolutePath() + ".dat");
                        if (datFile.exists()) {
                            datFile.delete();
                        }
                    }
                }
            }
        }

        addBuiltInStickers(BuiltInStickerResources.getStickerResourceIds(), BuiltInStickerResources.createNavigationItems(getActivity()), pages, selectedSticker);
        addBuiltInStickers(StickerResources.getStickerResourceIds(), StickerResources.createNavigationItems(getActivity()), pages, selectedSticker);
        // A new adapter is made on each load; setupViewPager must then be called to attach it.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages);
    }

    /**
     * The page last selected, or the page to show once a rebuild has finished layout.
     */
    int pendingPage;

    private void onPageSelected(int position) {
        // A marked page is refreshed once and then unmarked; the mark is removed before the page
        // lookup, so it is dropped even when that page has not been created yet. A non-empty path
        // means a folder page; otherwise the resource ids are used.
        if (pagesToReload.contains(position)) {
            pagesToReload.remove(Integer.valueOf(position));
            StickerFramePageFragment page = (StickerFramePageFragment) pagerAdapter.getPage(position);
            if (page != null) {
                StickerPage item = stickerPages.get(position);
                if (item.getPath() != null && !item.getPath().equals("")) {
                    page.loadStickersFromPath(item.getPath(), "");
                } else {
                    page.setStickerIds(item.getStickerIds());
                }
                page.refreshStickers();
            }
        }
        pendingPage = position;
    }

    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Only pages above 0 are set, since the pager starts on page 0; a value of -1 leaves it
        // there as well.
        if (selectedPage > 0) {
            viewPager.setCurrentItem(selectedPage);
        }
        // The listener is set on the tab layout, which forwards the page changes of the pager it
        // was given just above.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                StickerFrameFragment.this.onPageSelected(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);

        tabLayout = view.findViewById(R.id.stl_fragment_sticker_frame);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);

        Bundle args = getArguments();
        String selectedSticker = null;
        if (args != null) {
            selectedSticker = getArguments().getString("selectedSticker", null);
            selectedStickerPos = getArguments().getInt("selectedStickerPos", -1);
            selectedName = getArguments().getString("name", null);
        }

        // Must exist before setupViewPager, because a page selection reads it.
        pagesToReload = new ArrayList<>();
        loadStickers(selectedSticker);
        setupViewPager();
        return view;
    }

    /**
     * Returns null when the adapter has not created that page.
     */
    public View getStickerView(int position, int stickerPosition) {
        StickerFramePageFragment page = (StickerFramePageFragment) pagerAdapter.getPage(position);
        if (page != null) {
            return page.getViewAtPosition(stickerPosition);
        }
        return null;
    }

    public void selectSticker(String name) {
        if (name != null && !name.equals("")) {
            // Moves to the first page whose tab title equals name; a null, empty or unmatched name
            // leaves the pager where it is.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (name.equals(pagerAdapter.getPageTitle(i).toString())) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    public void reloadStickers() {
        int pageIndex = viewPager.getCurrentItem();
        // Passing the current title makes the rebuild record that page's new index as
        // selectedPage, which the pager returns to.
        loadStickers(pagerAdapter.getPageTitle(pageIndex).toString());
        // Falls back to page 0 when no page has ever matched and selectedPage is still -1.
        pendingPage = Math.max(selectedPage, 0);
        // The tab strip's scroll offset is saved now, because attaching the new adapter rebuilds
        // the tabs; it is restored after layout.
        final int scrollY = tabLayout.getScrollY();
        final int scrollX = tabLayout.getScrollX();
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed first, so the work below runs for one layout pass
                    // only; the older method name is used before Jelly Bean.
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Every page is marked, so each one reloads its content the next time it is
                // selected.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (!pagesToReload.contains(i)) {
                        pagesToReload.add(i);
                    }
                }
                int currentPos = viewPager.getCurrentItem();
                // Moving the pager to the page it already shows raises no selection, so
                // onPageSelected is called directly; otherwise the jump without animation raises
                // it through the listener.
                if (currentPos == pendingPage) {
                    onPageSelected(pendingPage);
                } else {
                    viewPager.setCurrentItem(pendingPage, false);
                }
                tabLayout.scrollTo(scrollX, scrollY);
            }
        });
        // Runs before the layout listener fires: it attaches the new adapter and may move the
        // pager to selectedPage. For example, if the current tab X moved from index 3 to 2, the
        // pager goes to 2, and the listener then finds it already there and reloads it directly.
        setupViewPager();
    }

    public void onDataChanged() {
    }
}

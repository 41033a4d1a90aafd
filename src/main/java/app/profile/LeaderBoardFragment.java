/*
 * Fetches the leaderboard through a Firebase ValueEventListener and fills a horizontal tab strip
 * and a ViewPager from the same list of tabs. The strip and the pager drive each other: a tab
 * click sets the pager's current item, and a page change selects the matching tab.
 * notifyCompletion offers back presses to every page and notifies the listener only when all pages
 * pass. refreshTabs and refreshTabsExcept reset follow states on the pages.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import app.post.LeaderBoardRepository;
import app.post.LoadingOverlay;
import app.social.list.TabAdapter;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the leaderboard and builds a header tab strip plus one pager page per tab. setContainerId
 * and setRegisterContainerId must be called before the data arrives, because setupPager hands both
 * values to every page.
 */
public class LeaderBoardFragment extends Fragment implements TabAdapter.TabListener {

    private FragmentActivity hostActivity;
    private RecyclerView tabRecycler;
    private ViewPager viewPager;

    private TabAdapter tabAdapter;
    private TabPagerAdapter pagerAdapter;

    private LeaderBoardListener listener;

    private int containerId;
    private int registerContainerId;
    private LoadingOverlay loader;

    public LeaderBoardFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps page fragments and titles in two parallel lists; addFragment appends to both, so index
     * i refers to the same page in each. getItem returns the prebuilt instance at that index and
     * never creates a new one.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        hostActivity = getActivity();
        viewPager = view.findViewById(R.id.viewpager);
        tabRecycler = view.findViewById(R.id.rcv_leader_board_header);

        // The overlay stays up until setupPager finishes or error() hides it.
        loader = new LoadingOverlay();
        loader.attach(hostActivity, (ViewGroup) view, -1);
        loader.show();

        loadLeaderBoard();
        return view;
    }

    private void loadLeaderBoard() {
        LeaderBoardRepository.loadLeaderBoard(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each path checks isAdded before touching the UI, because the callback can arrive
                // after the fragment has been detached, when getString and getChildFragmentManager
                // would throw.
                if (dataSnapshot == null) {
                    if (isAdded()) {
                        error();
                    }
                    return;
                }

                // A snapshot that cannot be mapped to LeaderBoard, or that has no list, is handled
                // as an error.
                final LeaderBoard leaderBoard = dataSnapshot.getValue(LeaderBoard.class);
                if (leaderBoard == null || leaderBoard.list == null) {
                    if (isAdded()) {
                        error();
                    }
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                // Setup top tab
                setupTabs(leaderBoard.list);

                // Setup pager
                setupPager(leaderBoard.list);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (isAdded()) {
                    error();
                }
            }

            // Shared by all failure paths: hides the overlay and shows a long toast.
            private void error() {
                loader.hide();
                Toast.makeText(hostActivity, getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the first tab selected before building the adapter, so tabs must hold at least one
     * entry; with an empty list, get(0) throws.
     */
    private void setupTabs(List<LeaderBoardTab> tabs) {
        tabs.get(0).setSelected(true);
        tabAdapter = new TabAdapter(hostActivity, tabs);
        tabAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        tabRecycler.setAdapter(tabAdapter);
        tabRecycler.setLayoutManager(layoutManager);
    }

    private void setupPager(final List<LeaderBoardTab> tabs) {
        // Pages are managed by the child fragment manager because they live inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Both comparators sort in descending order. With likeTotal 5 and 9, compare(5, 9) returns
        // 1, so the user with 9 comes first. Equal totals keep their incoming order because
        // Collections.sort is stable.
        Comparator<UserForLeaderBoard> mostLiked = new Comparator<UserForLeaderBoard>() {
            @Override
            public int compare(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                if (o1.likeTotal > o2.likeTotal) {
                    return -1;
                }
                if (o1.likeTotal < o2.likeTotal) {
                    return 1;
                }
                return 0;
            }
        };

        Comparator<UserForLeaderBoard> mostFollowers = new Comparator<UserForLeaderBoard>() {
            @Override
            public int compare(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                if (o1.followerTotal > o2.followerTotal) {
                    return -1;
                }
                if (o1.followerTotal < o2.followerTotal) {
                    return 1;
                }
                return 0;
            }
        };

        // Type 1 tabs are sorted in place by likes and type 2 tabs by followers; tabs of any other
        // type keep the order they arrived in.
        for (int i = 0; i < tabs.size(); i++) {
            LeaderBoardTab tab = tabs.get(i);
            LeaderBoardPageFragment fragment = new LeaderBoardPageFragment();
            if (tab.type == 1) {
                // Most Liked
                Collections.sort(tab.list, mostLiked);
            } else if (tab.type == 2) {
                // Most Followers
                Collections.sort(tab.list, mostFollowers);
            }
            fragment.setBoards(tab.list, tab.type, tab.description);
            fragment.setContainerId(containerId);
            fragment.setRegisterContainerId(registerContainerId);
            // Page numbers are 1-based; refreshTabsExcept compares against them.
            fragment.setPageNumber(i + 1);
            // Every page gets the same title.
            pagerAdapter.addFragment(fragment, "Header");
        }
        viewPager.setAdapter(pagerAdapter);
        // ViewPager positions are 0-based, while the page numbers given to the pages start at 1.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabAdapter != null) {
                    tabAdapter.selectTab(position);
                    Analytics.logEvent(hostActivity, "LeaderBoard", "Tab: " + position);
                }
            }
        });
        // The listener is added after the adapter is set, so it does not report the initial page;
        // that page is logged here before the overlay is hidden.
        Analytics.logEvent(hostActivity, "LeaderBoard", "Tab: 0");
        loader.hide();
    }

    /**
     * Returns true when the pager is not built yet, or when every page's handleBackPressed returns
     * true. It stops at the first false, so later pages are not asked: with three pages where page
     * 2 returns false, page 3 is never called.
     */
    private boolean noPageHandledBack() {
        if (pagerAdapter == null) {
            return true;
        }

        Fragment f;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            f = pagerAdapter.getItem(i);
            if (f != null && f instanceof LeaderBoardPageFragment) {
                if (!((LeaderBoardPageFragment) f).handleBackPressed()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * On true, the listener's onComplete runs if one is set and the caller learns the press was
     * finished here; on false, the listener is not called.
     */
    public boolean notifyCompletion() {
        if (noPageHandledBack()) {
            if (listener != null) {
                listener.onComplete();
            }
            return true;
        }

        return false;
    }

    /**
     * Calls clearFollowStates on every page; does nothing before the pager is built.
     */
    public void refreshTabs() {
        if (pagerAdapter != null) {
            Fragment f;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                f = pagerAdapter.getItem(i);
                if (f != null && f instanceof LeaderBoardPageFragment) {
                    ((LeaderBoardPageFragment) f).clearFollowStates();
                }
            }
        }
    }

    /**
     * Clears follow states on every page except the one whose 1-based page number equals the given
     * pageNumber.
     */
    public void refreshTabsExcept(int pageNumber) {
        if (pagerAdapter != null) {
            Fragment f;
            LeaderBoardPageFragment page;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                f = pagerAdapter.getItem(i);
                if (f != null && f instanceof LeaderBoardPageFragment) {
                    page = (LeaderBoardPageFragment) f;
                    // A ViewPager position must have 1 added: passing 2 skips the page at index 1
                    // and clears all the others.
                    if (page.getPageNumber() != pageNumber) {
                        page.clearFollowStates();
                    }
                }
            }
        }
    }

    public interface LeaderBoardListener {
        void onComplete();
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setListener(LeaderBoardListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the current item fires onPageSelected, which selects the tab, so the tab highlight
     * updates through the pager listener.
     */
    @Override
    public void onTabClick(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }
}

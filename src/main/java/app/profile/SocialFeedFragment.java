/*
 * A fragment that shows a vertical list of social posts, with banner ads mixed in and, for
 * category feeds, a row of hash tags at the top, in one of five feed types chosen through setters
 * before the view is created. onCreateView picks a load path by feedType. A first page goes
 * through setPosts: the posts are sorted into items, loadAdsPage fetches ads one page at a time,
 * insertAds places them, applyPosts builds the adapter, and loadNextAd keeps fetching ads.
 * Scrolling near the end calls loadMorePosts, whose replies are appended to the same items list.
 * Like, follow, comment and delete taps come back from the adapter, change posts or open other
 * fragments, and refresh rows.
 */
package app.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.decoration.DividerItemDecoration;
import app.post.FollowService;
import app.post.PostLoader;
import app.post.PostRepository;
import app.post.SocialUtils;
import app.post.UserRepository;
import session.UserSession;
import app.social.list.CategoryAdapter;
import app.social.list.SocialFeedAdapter;
import app.ui.FragmentNavigator;
import util.AlertDialogs;
import util.Logger;

import ads.AdCallback;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentLinearLayoutManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.photo.frame.ads.AdBannerHelper;
import com.sackcentury.shinebuttonlib.ShineButton;

import decoration.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives post actions from SocialFeedAdapter and category picks from CategoryAdapter. Fields set
 * through the setters are read in onCreateView, so they must be set before the view is created.
 */
public class SocialFeedFragment extends Fragment implements SocialFeedAdapter.PostActionListener, CategoryAdapter.CategorySelectListener {
    /**
     * Ad views fetched so far, in fetch order. The ad at index i belongs at list position
     * getAdPosition(i). resetFeed and reloadFeed replace this list with an empty one.
     */
    private List<Object> adItems = new ArrayList<>();
    /**
     * True while no follow request is running; onFollowClick clears it and the request callback
     * sets it again.
     */
    private boolean followAllowed = true;
    /**
     * Same guard as followAllowed, for like and unlike requests.
     */
    private boolean likeAllowed = true;
    private PostRepository postService;
    /**
     * True from the start of loadMorePosts until its reply is handled; while true, onScrolled
     * starts no further page.
     */
    private boolean isLoadingMore;
    /**
     * Once true, onScrolled returns at once, so no more pages are requested until a reset clears
     * it.
     */
    private boolean noMorePosts;
    /**
     * Set when a follow or delete happens here; handed to the listener by onBackRequested so the
     * caller can tell whether posts changed.
     */
    private boolean postsChanged;
    private boolean showNotificationBadge;
    private boolean showBackButton;
    private boolean compactItems;
    /**
     * Chooses the "not funny" ordering in sortAndAddPosts and the adapter's haha mode; set by
     * selectLikeButton and cleared by resetLikeButton.
     */
    private boolean sortByFunny;
    private FragmentActivity activity;
    /**
     * After a sign-in started from this feed, the feed reloads as the recent feed, and
     * MainActivity, when it is the host, refreshes its leaderboard. A failed sign-in does nothing.
     */
    private SocialRegisterFragment.LoginListener signInListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onSuccess() {
            resetFeed();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshLeaderBoard();
            }
        }

        @Override
        public void onFailure() {
        }
    };
    private String title = "Feeds";
    private View notificationBadgeContainer;
    private PostLoader postLoader;
    /**
     * Paging keys returned by the last hash-tag load; loadMorePosts passes them to fillTags and
     * the loader for the next category page.
     */
    private Map<String, String> hashTagPagingKeys;
    private HashTagCategory selectedCategory;
    private int selectedCategoryIndex;
    private FeedListener listener;
    private TextView headerText;
    /**
     * Read by onCreateView, sortAndAddPosts, applyPosts, setupAdapter, loadMorePosts and
     * showEmptyState; reloadFeed switches it between 0, 3 and 4.
     */
    private int feedType;
    /**
     * When non-null, loadTagPosts shows these posts instead of fetching the first tag page.
     */
    private List<Post> cachedPosts;
    private ShimmerFrameLayout shimmerLayout;
    private LottieAnimationView loadingAnimation;
    private TextView notificationBadge;
    private View noDataView;
    private View feedListContainer;
    /**
     * Mixed rows handed to the adapter: Post objects, ad view objects and, in type 4 feeds, the
     * selected category's tag list at index 0.
     */
    private List<Object> items = new ArrayList<>();
    private RecyclerView postRecycler;
    private RecyclerView hashTagRecycler;
    private String singlePostId;
    /**
     * Page index where the current loadNextAd run began; insertAdsFrom starts from it when the run
     * ends.
     */
    private int adRunStartPage;
    /**
     * The first page last passed to setPosts; applyPosts uses its size to decide whether more
     * pages exist.
     */
    private List<Post> posts;
    /**
     * Number of ads actually placed into items since the last reset; loadNextAd subtracts it to
     * get the post count back.
     */
    private int insertedAdCount;
    private boolean isLoadingAds;
    private SocialFeedAdapter postAdapter;
    /**
     * Cursor for the next page: the postId of the first element of the latest reply, read before
     * sorting.
     */
    private String lastPostId;
    /**
     * Kept so setupAdapter can remove the old divider before adding a new one; without that, each
     * rebuild would stack another divider.
     */
    private DividerItemDecoration divider;
    private long loadStartTime;
    private String focusedPostId;
    private boolean hasItemDecoration;
    private boolean compactMode;
    /**
     * Index in items to scroll to when the adapter is built; each insertion at or before it moves
     * it down by one.
     */
    private int focusPosition;
    private ShineButton hahaButton;
    private ShineButton likeButton;
    /**
     * The like or haha button, whichever selectLikeButton chose; animateLike plays on this one.
     */
    private ShineButton activeLikeButton;
    private int registerContainerId;
    private WrapContentLinearLayoutManager layoutManager;
    private List<String> highlightedCommentIds;
    private List<String> likeUserIds;
    /**
     * Likes animated since the last random-colour burst; see animateLike.
     */
    private int likeAnimCount;
    private SocialUserListFragment likeListFragment;
    private CommentFragment commentFragment;
    private ProfileFragment profileFragment;
    private SocialFeedFragment childFeedFragment;
    private NotificationFragment notificationFragment;
    private String hashTag;
    private int containerId;
    private boolean hashTagsEnabled;
    private int hashTagPage;
    /**
     * The post recycler outlives adapter rebuilds, so its scroll listener is added only once.
     */
    private boolean hasScrollListener;
    /**
     * Row of the post whose comments are open; handleBackPress refreshes it when the comment
     * screen reports a change.
     */
    private int commentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Read when the view is built and again by every updateNotificationBadge call; false hides the
     * whole badge container.
     */
    public void setShowNotificationBadge(boolean showNotificationBadge) {
        this.showNotificationBadge = showNotificationBadge;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public void setCompactItems(boolean compactItems) {
        this.compactItems = compactItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_social_feeds, container, false);

        activity = getActivity();
        // Start time for logTiming; each log line reports milliseconds since this point.
        loadStartTime = System.currentTimeMillis();

        shimmerLayout = root.findViewById(R.id.sfl_feed_social_container);
        boolean showHeader = true;
        // Row to scroll to in feed type 2; the other types either ignore it or use focusPosition.
        int position = 0;
        if (getArguments() != null) {
            showHeader = getArguments().getBoolean("show_header", true);
            position = getArguments().getInt("position");
        }

        headerText = root.findViewById(R.id.textView_header);
        // headerText must be found first, since updateHeader writes to it without a null check.
        updateHeader();

        if (compactMode) {
            root.setPadding(0, 0, 0, 0);
        }

        if (!showHeader) {
            root.findViewById(R.id.tool_bar).setVisibility(View.GONE);
            root.findViewById(R.id.rlt_save_decoration_line).setVisibility(View.GONE);
        }

        hahaButton = root.findViewById(R.id.sbtn_feed_haha);
        hahaButton.init(activity);
        hahaButton.setVisibility(View.INVISIBLE);

        likeButton = root.findViewById(R.id.sbtn_feed_like);
        likeButton.init(activity);
        likeButton.setVisibility(View.INVISIBLE);
        // Starts as the plain like button; selectLikeButton may switch it to haha for funny tags
        // or categories.
        activeLikeButton = likeButton;

        notificationBadgeContainer = root.findViewById(R.id.fml_notification_badge);
        notificationBadge = root.findViewById(R.id.txt_social_badge);

        notificationBadgeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications need an account, so a signed-out user gets the register screen. A
                // signed-in user sees the badge cleared before the notification screen opens.
                if (UserSession.session == null) {
                    FragmentNavigator.showRegisterFragment(SocialFeedFragment.this.getActivity(), signInListener, registerContainerId);
                } else {
                    notificationBadge.setVisibility(View.GONE);
                    notificationFragment = FragmentNavigator.showNotificationFragment(activity, containerId, registerContainerId, compactMode);
                    Analytics.logScreen(SocialFeedFragment.this.activity, "Notification-Feed");
                }
            }
        });
        // Sets the badge count, or hides the container, before any posts load.
        updateNotificationBadge();

        postRecycler = root.findViewById(R.id.rcv_social_main);
        hashTagRecycler = root.findViewById(R.id.rcv_social_hash_tag_category);
        loadingAnimation = root.findViewById(R.id.lav_feed_loading);
        noDataView = root.findViewById(R.id.rlt_social_no_data);
        feedListContainer = root.findViewById(R.id.ll_social_feed_list);

        if (showBackButton) {
            addBackButton(root);
        }

        // Feed types: 0 recent feed, 1 single post, 2 given posts, 3 single hash tag, 4 hash tag category
        if (feedType == 4 && selectedCategory != null) {
            hashTagPage = 0;
            // Must run before the load, since it sets sortByFunny, which the comparator in
            // sortAndAddPosts reads.
            selectLikeButton();
            loadHashTagPosts(true);
        } else if (feedType == 3 && !TextUtils.isEmpty(hashTag)) {
            selectLikeButton();
            loadTagPosts();
        } else if (feedType == 1 && !TextUtils.isEmpty(singlePostId)) {
            // Single-post feed. Nothing is sorted and no ads are fetched: the post goes straight
            // into items. A null reply hides the shimmer but shows neither a list nor the empty
            // state.
            PostRepository.loadPost(singlePostId, new PostRepository.SinglePostCallback() {
                @Override
                public void onPostLoaded(Post post) {
                    // The reply can come after the fragment is detached. The adapter and view
                    // calls need an attached fragment, because getResources on a detached fragment
                    // throws.
                    if (isAdded()) {
                        if (post != null) {
                            items.add(post);
                            setupAdapter(0, false);
                        }
                        hideLoading();
                    }
                }
            });
            // Set at once, not in the callback, so scrolling never starts paging for a single
            // post.
            noMorePosts = true;
        } else if (feedType == 2) {
            // Given-posts feed: items was filled earlier by setPostItems, so the adapter is built
            // directly with no bottom loader and no ads.
            setupAdapter(position, false);
            hideLoading();
            noMorePosts = true;
        } else {
            // Recent feed. It also covers type 4 without a category, type 3 with an empty tag and
            // type 1 with an empty id.
            loadFeed();
        }

        return root;
    }

    private void addBackButton(View root) {
        ImageButton backButton = root.findViewById(R.id.menu_back);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }

    private void loadFeed() {
        // The first page is requested with a null cursor. On reply the category row selects its
        // first type-0 category before the posts are shown.
        PostRepository.PostListCallback postCallback = new PostRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                if (isAdded()) {
                    showHashTagCategories(true);
                    setPosts(posts);
                }
            }
        };
        getPostService().loadRecentPosts(null, UserSession.getPageSize(), postCallback);
    }

    /**
     * Created on first use and then reused for every recent-feed, like, not-funny and delete call.
     */
    private PostRepository getPostService() {
        if (postService == null) {
            postService = new PostRepository();
        }
        return postService;
    }

    private void loadTagPosts() {
        if (cachedPosts == null) {
            // First tag page: null cursor, the current tag and one page size. The reply is dropped
            // if the fragment is no longer added.
            new PostLoader().loadPosts(null, hashTag, UserSession.getPageSize(), true, new PostLoader.PostsLoadedCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (isAdded()) {
                        setPosts(posts);
                    }
                }
            });
            return;
        }
        setPosts(cachedPosts);
    }

    /**
     * A non-empty page records the cursor, sorts into items and starts the ad pass at page 1,
     * which ends in applyPosts. A null or empty page hides the shimmer and shows the empty state,
     * and the adapter is never built.
     */
    private void setPosts(List<Post> posts) {
        this.posts = posts;
        if (posts != null && posts.size() > 0) {
            lastPostId = posts.get(0).postId;
            sortAndAddPosts(posts);
            logTiming("Fetch post: ");
            loadAdsPage(1);
            return;
        }
        hideLoading();
        showEmptyState();
    }

    /**
     * Sorts the page in place, then appends it to items. Hidden posts are skipped.
     */
    private void sortAndAddPosts(List<Post> posts) {
        logTiming("start sort list ");
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post lhs, Post rhs) {
                // Funny mode orders by getNotFunnyCount, largest first, and breaks ties by
                // dateTime, newest first. The normal mode orders by dateTime alone, newest first.
                if (sortByFunny) {
                    if (lhs.getNotFunnyCount() > rhs.getNotFunnyCount()) {
                        return -1;
                    } else {
                        if (lhs.getNotFunnyCount() < rhs.getNotFunnyCount()) {
                            return 1;
                        } else {
                            if (lhs.dateTime > rhs.dateTime) {
                                return -1;
                            } else if (lhs.dateTime < rhs.dateTime) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                } else {
                    if (lhs.dateTime > rhs.dateTime) {
                        return -1;
                    } else {
                        if (lhs.dateTime < rhs.dateTime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        });
        logTiming("end sort list ");

        // Walks the sorted page from its end back to its start, so rows are appended in reverse of
        // the comparator order. For example, dateTimes 30, 20, 10 after sorting are appended as
        // 10, 20, 30.
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (!post.hide) {
                // Only in tag feeds. The focused post's index i is taken within the sorted page,
                // not within items.
                if (feedType == 3 && !TextUtils.isEmpty(focusedPostId) && focusedPostId.equals(post.postId)) {
                    focusPosition = i;
                }
                items.add(post);
            }
        }
    }

    /**
     * Hides the skeleton placeholder. The callers decide whether the list or the empty state shows
     * instead.
     */
    private void hideLoading() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Slot for the ad of page pageIndex: adStart plus pageIndex times adInterval, so both branches
     * give adStart for page 0. With adStart 3 and interval 5, pages 0, 1 and 2 map to slots 3, 8
     * and 13.
     */
    private int getAdPosition(int pageIndex) {
        return pageIndex == 0 ? UserSession.getAdStart() : (UserSession.getAdStart() + (pageIndex * UserSession.getAdInterval()));
    }

    /**
     * Fetches ads one after another before the list first appears. Each reply, loaded or failed,
     * moves on to the next page, and fetching stops at maxAdPages or when the page's slot is at or
     * beyond the current item count. With adStart 3, interval 5 and 10 items: page 1 (slot 3) and
     * page 2 (slot 8) are fetched, and page 3 (slot 13) stops. A null ad view is not stored, but
     * the page still advances.
     */
    private void loadAdsPage(final int pageIndex) {
        if (pageIndex <= UserSession.getMaxAdPages() && getAdPosition(pageIndex - 1) < items.size()) {
            AdBannerHelper.loadAd(activity, null, R.layout.item_social_ads, false, new AdCallback() {
                @Override
                public void onAdFailed() {
                    loadAdsPage(pageIndex + 1);
                }

                @Override
                public void onAdLoaded(Object adView) {
                    if (adView != null) {
                        adItems.add(adView);
                    }
                    loadAdsPage(pageIndex + 1);
                }
            });
        } else if (isAdded()) {
            // Runs only when isAdded() holds, and the order matters. Ads go in first, then applyPosts
            // puts the tag row at index 0 and builds the adapter over the combined list, so that
            // row moves every ad down by one.
            insertAds();
            applyPosts();
            // The follow-up run starts at the page where this pass stopped, so it only fetches
            // slots the first pass did not reach.
            adRunStartPage = pageIndex;
            loadNextAd(pageIndex);
        }
    }

    /**
     * Places ad i at getAdPosition(i) in a list that already holds the earlier ads. Slots past the
     * end are skipped and not counted. With 10 posts, adStart 3 and interval 5, two ads go to
     * index 3 and then index 8 of the 11-row list.
     */
    private void insertAds() {
        if (adItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < adItems.size(); i++) {
            int insertPosition = getAdPosition(i);
            if (insertPosition >= 0 && insertPosition <= items.size()) {
                insertItem(insertPosition, adItems.get(i));
                insertedAdCount++;
            }
        }
    }

    /**
     * Like insertAds, but starts at adItems index pageIndex - 1, so ads placed by earlier runs are
     * not placed twice. Returns whether anything went in, so the caller only rebuilds the adapter
     * when the list changed.
     */
    private boolean insertAdsFrom(int pageIndex) {
        if (adItems.size() <= 0) {
            return false;
        }
        boolean isItemInserted = false;
        for (int i = pageIndex - 1; i < adItems.size(); i++) {
            int insertPosition = getAdPosition(i);
            if (insertPosition >= 0 && insertPosition <= items.size()) {
                insertItem(insertPosition, adItems.get(i));
                insertedAdCount++;
                isItemInserted = true;
            }
        }
        return isItemInserted;
    }

    /**
     * Every insertion goes through here so that focusPosition keeps pointing at the same post.
     */
    private void insertItem(int position, Object item) {
        items.add(position, item);
        shiftFocusPosition(position);
    }

    private void shiftFocusPosition(int position) {
        // A focus of 0 is never moved. Any other focus moves down by one when the insertion is at
        // or before it.
        if (focusPosition > 0 && position <= focusPosition) {
            focusPosition += 1;
        }
    }

    /**
     * Keeps fetching ads after the list is shown, then inserts only the ads fetched in this run.
     * adRunStartPage keeps the value set when the run began, so insertAdsFrom starts there while
     * pageIndex advances. isLoadingAds stays true during the run so appendPosts does not start
     * a second one.
     */
    private void loadNextAd(final int pageIndex) {
        isLoadingAds = true;
        if (!isAdded()) {
            return;
        }
        // Stop test against the post count plus the run's page number. With adStart 3, interval 5,
        // 12 items of which 2 are ads and pageIndex 3: slot 13 is at least 12 + 3 - 2 = 13, so the
        // run ends without fetching.
        int adPosition = getAdPosition(pageIndex - 1);
        if (adPosition >= items.size() + pageIndex - insertedAdCount) {
            if (insertAdsFrom(adRunStartPage)) {
                // The adapter gets the list again before the full refresh, so it shows the newly
                // placed ads.
                postAdapter.setItems(items);
                postAdapter.notifyDataSetChanged();
            }
            logTiming("load finish: ");
            isLoadingAds = false;
            return;
        }
        AdBannerHelper.loadAd(activity, null, R.layout.item_social_ads, false, new AdCallback() {
            @Override
            public void onAdFailed() {
                loadNextAd(pageIndex + 1);
            }

            @Override
            public void onAdLoaded(Object adView) {
                if (adView != null) {
                    adItems.add(adView);
                }
                loadNextAd(pageIndex + 1);
            }
        });
    }

    /**
     * Called once per first page, after insertAds. The tag row is inserted first so that
     * focusPosition shifts past it before the adapter scrolls there.
     */
    private void applyPosts() {
        insertRecommendedTags();
        if (posts != null) {
            setupAdapter(focusPosition, true);
            // A first page shorter than pageSize means there is nothing more, except in type 4,
            // where paging ends only when fillTags yields no keys.
            if (feedType != 4 && posts.size() < UserSession.getPageSize()) {
                noMorePosts = true;
                if (postAdapter != null) {
                    postAdapter.hideBottomLoader();
                }
            }
        }
        if (listener != null) {
            // The listener hears about the first page even when posts is null.
            listener.onPostsLoaded(posts);
        }
        hideLoading();
    }

    /**
     * Only type 4 feeds with tags enabled and a non-empty config get the tag row, taken from the
     * selected category's index; a stale index outside the config list would throw here.
     */
    private void insertRecommendedTags() {
        if (items != null && UserSession.config != null && UserSession.config.hashTagCategory.size() > 0 && hashTagsEnabled && feedType == 4) {
            insertItem(0, UserSession.config.hashTagCategory.get(selectedCategoryIndex).hashTagList);
        }
    }

    /**
     * Builds a new adapter over items on every call and attaches it with a new layout manager. The
     * flags and haha mode follow the fragment's current state. Returns early when the fragment is
     * detached, since getResources is used below.
     */
    private void setupAdapter(int position, boolean showBottomLoader) {
        if (!isAdded()) {
            return;
        }
        postAdapter = new SocialFeedAdapter(items, activity);
        postAdapter.setListener(this);
        postAdapter.setCropEnabled(false);
        postAdapter.setFadeEnabled(false);
        postAdapter.setAlternateColors(false);
        postAdapter.setPlaceholderTinted(false);
        postAdapter.setOwnPostEditable(compactItems);
        postAdapter.setHasBottomLoader(showBottomLoader);
        postAdapter.setHahaMode(sortByFunny);

        feedListContainer.setVisibility(View.VISIBLE);
        postRecycler.setVisibility(View.VISIBLE);

        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        postRecycler.setAdapter(postAdapter);
        postRecycler.setLayoutManager(layoutManager);

        // Removes the previous divider so rebuilds do not draw dividers twice.
        if (divider != null) {
            postRecycler.removeItemDecoration(divider);
        }

        divider = new DividerItemDecoration(postRecycler.getContext(), R.drawable.social_divider);
        divider.setDividerHeight((int) getResources().getDimension(R.dimen.item_social_divider_height));

        if (feedType == 0) {
            postRecycler.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
        } else if (feedType == 4) {
            // Type 4 lists have the tag row at index 0; the divider gets a skip count of 1.
            divider.setSkipCount(1);
            postRecycler.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
        } else {
            postRecycler.setOverScrollMode(ViewGroup.OVER_SCROLL_ALWAYS);
        }

        postRecycler.addItemDecoration(divider);

        if (!hasScrollListener) {
            hasScrollListener = true;
            // Added once, but it reads the layoutManager, items and postAdapter fields at each
            // event, so it keeps working with the newest adapter.
            postRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Work is done only when scrolling settles. Every Post with a loaded GIF and
                    // imageType 1 whose row is outside the visible range is paused.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        List<Integer> visiblePositions = new ArrayList<>();
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        for (int i = first; i <= last; i++) {
                            if (i >= 0) {
                                visiblePositions.add(i);
                            }
                        }
                        // Pause loaded GIFs that scrolled out of view
                        for (int i = 0; i < items.size(); i++) {
                            Object item = items.get(i);
                            if (item != null && item instanceof Post) {
                                Post post = (Post) item;
                                if (post.isIsLoadedGif() && post.imageType == 1) {
                                    if (!SocialUtils.containsId(i, visiblePositions)) {
                                        postAdapter.pauseGif(post, postRecycler.findViewHolderForAdapterPosition(i));
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger paging.
                    if (dy > 0) {
                        if (noMorePosts) {
                            return;
                        }
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // Waits until the rows seen so far plus the prefetch margin reach the
                        // total. With 5 visible, first visible 20 and prefetch 3, a total of 28
                        // loads the next page, while 29 does not yet.
                        if (isLoadingMore || visibleItemCount + firstVisibleItemPosition + UserSession.getPrefetchThreshold() < totalItemCount) {
                            return;
                        }
                        loadMorePosts();
                    }
                }
            });
        }
        // Position 0 is the top already, so only later rows cause a scroll.
        if (position > 0) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Sets the loading flag first so further scroll events do not start a second request. The
     * reply goes to appendPosts or appendHashTagPosts, depending on feedType.
     */
    private void loadMorePosts() {
        isLoadingMore = true;
        if (feedType == 3 && !TextUtils.isEmpty(hashTag)) {
            new PostLoader().loadPosts(lastPostId, hashTag, UserSession.getPageSize(), true, new PostLoader.PostsLoadedCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    appendPosts(posts);
                }
            });
        } else if (feedType == 4) {
            if (hashTagPagingKeys != null) {
                int pageSize = UserSession.getPageSize();
                // fillTags gets the current keys and page counter and returns the next counter. If
                // the key map is then empty, paging ends here instead of sending a request.
                hashTagPage = SocialUtils.fillTags(false, selectedCategory, hashTagPagingKeys, pageSize, hashTagPage);
                if (hashTagPagingKeys.size() > 0) {
                    new PostLoader().loadHashTagPosts(hashTagPagingKeys, pageSize, new PostLoader.HashTagPostsCallback() {
                        @Override
                        public void onPostsLoaded(Map<String, String> pagingKeys, List<Post> posts) {
                            // Stored before appendHashTagPosts, which stores it again; the next
                            // page starts from these keys.
                            hashTagPagingKeys = pagingKeys;
                            appendHashTagPosts(pagingKeys, posts);
                        }
                    });
                    return;
                }
                noMorePosts = true;
                isLoadingMore = false;
                postAdapter.hideBottomLoader();
            }
        } else {
            // Recent and other feeds page with the cursor taken from the previous reply.
            getPostService().loadRecentPosts(lastPostId, UserSession.getPageSize(), new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    appendPosts(posts);
                }
            });
        }
    }

    /**
     * With selectFeedCategory, the first category of type 0 is selected. If none exists, the old
     * index stays and selection marks are left as they were. The row scrolls only when the
     * selection is past the first category.
     */
    private void showHashTagCategories(boolean selectFeedCategory) {
        if (UserSession.config != null && UserSession.config.hashTagCategory.size() > 0 && hashTagsEnabled) {
            if (selectFeedCategory) {
                int i = 0;
                while (true) {
                    if (i >= UserSession.config.hashTagCategory.size()) {
                        break;
                    }
                    HashTagCategory category = UserSession.config.hashTagCategory.get(i);
                    if (category.type == 0) {
                        selectedCategoryIndex = i;
                        selectCategory(UserSession.config.hashTagCategory, i);
                        break;
                    }
                    i++;
                }
            } else {
                selectCategory(UserSession.config.hashTagCategory, selectedCategoryIndex);
            }
            // The layout manager and adapter are new on each call; the category objects carry
            // their own selected flags.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            hashTagRecycler.setLayoutManager(linearLayoutManager);

            CategoryAdapter adapter = new CategoryAdapter(activity);
            adapter.setCategories(UserSession.config.hashTagCategory);
            adapter.setListener(this);
            hashTagRecycler.setAdapter(adapter);
            hashTagRecycler.setVisibility(View.VISIBLE);

            // The spacing decoration is added only on the first call, so repeated calls do not
            // widen the gaps.
            if (!hasItemDecoration) {
                hasItemDecoration = true;

                int gridSpacingInPixels = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);

                hashTagRecycler.addItemDecoration(new ListSpacingDecoration(gridSpacingInPixels, 1));
            }

            if (selectedCategoryIndex > 0) {
                // The offset of 10 is in pixels from the row's start edge.
                linearLayoutManager.scrollToPositionWithOffset(selectedCategoryIndex, 10);
                return;
            }
            return;
        }
        // Without config, categories or the enabled flag, the row stays hidden.
        hashTagRecycler.setVisibility(View.GONE);
    }

    private void hideHashTagRow() {
        hashTagRecycler.setVisibility(View.GONE);
    }

    /**
     * The last element of each reply is removed before use, so a reply of zero or one post ends
     * paging. The cursor comes from the first remaining post. With pageSize 10, a reply of 10
     * leaves 9 and paging goes on, while a reply of 8 leaves 7, which is fewer than 9, and paging
     * ends.
     */
    private void appendPosts(List<Post> posts) {
        if (posts != null) {
            if (posts.size() <= 1) {
                noMorePosts = true;
                isLoadingMore = false;
                postAdapter.hideBottomLoader();
                return;
            }
            posts.remove(posts.size() - 1);
            lastPostId = posts.get(0).postId;
            sortAndAddPosts(posts);
            postAdapter.notifyDataSetChanged();
            isLoadingMore = false;
            if (posts.size() < UserSession.getPageSize() - 1) {
                noMorePosts = true;
                postAdapter.hideBottomLoader();
            }
            // A new ad run starts at the page after the last fetched ad, unless a run is still
            // going; that run will place the new slots when it stops.
            int targetPageIndex = this.adItems.size() + 1;
            if (!isLoadingAds) {
                adRunStartPage = targetPageIndex;
                loadNextAd(targetPageIndex);
            }
        }
    }

    /**
     * Posts already in the list are dropped. If nothing new is left, the next page is requested at
     * once, and this repeats until posts arrive or fillTags runs out of keys.
     */
    private void appendHashTagPosts(Map<String, String> pagingKeys, List<Post> posts) {
        hashTagPagingKeys = pagingKeys;
        if (posts != null) {
            removeDuplicates(posts);
        }
        if (posts != null && posts.size() > 0) {
            sortAndAddPosts(posts);
            postAdapter.notifyDataSetChanged();
            isLoadingMore = false;
            int targetPageIndex = this.adItems.size() + 1;
            if (!isLoadingAds) {
                adRunStartPage = targetPageIndex;
                loadNextAd(targetPageIndex);
                return;
            }
            return;
        }
        loadMorePosts();
    }

    /**
     * Walks backwards so removing an element does not skip the one after it.
     */
    private void removeDuplicates(List<Post> posts) {
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (containsPost(posts.get(i))) {
                posts.remove(i);
            }
        }
    }

    /**
     * Linear scan by postId over every row; ads and the tag row are ignored.
     */
    private boolean containsPost(Post post) {
        if (items != null) {
            for (Object object : items) {
                if (object != null && object instanceof Post) {
                    Post p = (Post) object;
                    if (p.postId.equals(post.postId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the "no data" view with a looping Lottie animation at 1.8 scale. Type 4 keeps the
     * container and tag row visible and hides only the posts, so another category can still be
     * picked.
     */
    private void showEmptyState() {
        noDataView.setVisibility(View.VISIBLE);

        loadingAnimation.setAnimation("em.json");
        loadingAnimation.setScale(1.8f);
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();

        if (feedType == 4) {
            postRecycler.setVisibility(View.GONE);
            hashTagRecycler.setVisibility(View.VISIBLE);
            feedListContainer.setVisibility(View.VISIBLE);
            return;
        }

        feedListContainer.setVisibility(View.GONE);
    }

    /**
     * Clears the empty state and stops its animation before a reload.
     */
    private void stopLoadingAnimation() {
        noDataView.setVisibility(View.GONE);
        loadingAnimation.cancelAnimation();
    }

    private void logTiming(String label) {
        Logger.log(label + (System.currentTimeMillis() - loadStartTime));
    }

    /**
     * Clears every category's flag, then marks only index; an index outside the list throws.
     */
    private void selectCategory(List<HashTagCategory> categoryList, int index) {
        for (HashTagCategory category : categoryList) {
            category.setSelected(false);
        }
        categoryList.get(index).setSelected(true);
    }

    /**
     * Stores the pick, then restarts the feed for it through reloadFeed.
     */
    @Override
    public void onCategorySelected(HashTagCategory category, int index) {
        selectedCategory = category;
        selectedCategoryIndex = index;

        reloadFeed(true);
    }

    /**
     * First load for a category. A result with no posts retries with firstPage false, so the
     * page counter advances until posts arrive or fillTags yields no keys, which shows the empty
     * state.
     */
    private void loadHashTagPosts(boolean firstPage) {
        // No category, or one with no tags, shows the row and the empty state without a request.
        if (selectedCategory == null || selectedCategory.hashTagList.size() <= 0) {
            showHashTagCategories(false);
            setPosts(null);
            return;
        }
        int pageSize = UserSession.getPageSize();
        Map<String, String> keys = new HashMap<>();
        hashTagPage = SocialUtils.fillTags(firstPage, selectedCategory, keys, pageSize, hashTagPage);
        if (keys.size() > 0) {
            // Kept in a field so reloadFeed can cancel it when another category is picked.
            postLoader = new PostLoader();
            postLoader.loadHashTagPosts(keys, pageSize, new PostLoader.HashTagPostsCallback() {
                @Override
                public void onPostsLoaded(Map<String, String> pagingKeys, List<Post> posts) {
                    if (isAdded()) {
                        if (posts != null && posts.size() > 0) {
                            // Keys are stored only when posts arrive; an empty reply falls through
                            // to the retry below.
                            hashTagPagingKeys = pagingKeys;
                            showHashTagCategories(false);
                            setPosts(posts);
                            return;
                        }
                        loadHashTagPosts(false);
                    }
                }
            });
            return;
        }
        showHashTagCategories(false);
        setPosts(null);
    }

    /**
     * True when hTag is listed under a category named exactly "Funny"; any number of such
     * categories is checked.
     */
    private boolean isFunnyTag(String hTag) {
        if (UserSession.config != null && UserSession.config.hashTagCategory != null) {
            for (HashTagCategory hashTagCategory : UserSession.config.hashTagCategory) {
                if (hashTagCategory.name.equals("Funny")) {
                    for (String tag : hashTagCategory.hashTagList) {
                        if (tag.equals(hTag)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Picks the haha button and funny ordering for the "Funny" category or, without a category,
     * for a tag listed under "Funny"; everything else uses the like button and date ordering. The
     * chosen button stays hidden until animateLike shows it.
     */
    private void selectLikeButton() {
        if (selectedCategory == null) {
            if (!TextUtils.isEmpty(hashTag) && isFunnyTag(hashTag)) {
                activeLikeButton = hahaButton;
                sortByFunny = true;
            } else {
                activeLikeButton = likeButton;
                sortByFunny = false;
            }
        } else if (selectedCategory != null && selectedCategory.name.equals("Funny")) {
            activeLikeButton = hahaButton;
            sortByFunny = true;
        } else {
            activeLikeButton = likeButton;
            sortByFunny = false;
        }
        activeLikeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the plain like button and date ordering; used when the feed goes back to recent
     * posts.
     */
    private void resetLikeButton() {
        activeLikeButton = likeButton;
        sortByFunny = false;
        activeLikeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The count is checked before it is raised, so setAllowRandomColor(true) is used on the fifth
     * like and then on every fourth after that. At 4 the count resets to 0 and is then raised to 1. The fade starts
     * after 1000 ms and lasts 500 ms; the button shows at its start and hides at its end.
     */
    private void animateLike() {
        if (likeAnimCount >= 4) {
            activeLikeButton.setAllowRandomColor(true);
            likeAnimCount = 0;
        } else {
            activeLikeButton.setAllowRandomColor(false);
        }

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(1000);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                activeLikeButton.setVisibility(View.VISIBLE);
                activeLikeButton.showAnim();
            }

            public void onAnimationEnd(Animation animation) {
                activeLikeButton.setVisibility(View.INVISIBLE);
            }
        });

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(anim);
        activeLikeButton.startAnimation(animation);
        likeAnimCount++;
    }

    /**
     * Opens a tag feed (type 3) as a new SocialFeedFragment in the same container, with a back
     * button, the tag as title and no badge. Its back request removes it again through the
     * listener. Empty tags are ignored.
     */
    private void openHashTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        SocialFeedFragment.FeedListener feedListener = new SocialFeedFragment.FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
            }

            @Override
            public void onBackRequested(boolean postsChanged) {
                if (childFeedFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(childFeedFragment).commit();
                }
            }
        };
        childFeedFragment = SocialFeedFragment.newInstance(null, true, 0);
        // A null list leaves the child's items empty, so it fetches its own posts.
        childFeedFragment.setPostItems(null);
        childFeedFragment.setContainerId(containerId);
        childFeedFragment.setRegisterContainerId(registerContainerId);
        childFeedFragment.setShowNotificationBadge(false);
        childFeedFragment.setCompactItems(false);
        childFeedFragment.setHashTag(tag);
        childFeedFragment.setFeedListener(feedListener);
        childFeedFragment.setFeedType(3);
        childFeedFragment.setShowBackButton(true);
        childFeedFragment.setCompactMode(compactMode);
        childFeedFragment.setTitle("#" + tag);

        FragmentNavigator.showFragment(activity, containerId, childFeedFragment);
    }

    /**
     * The skeleton animates only while it is visible and the fragment is resumed; onPause stops it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.shimmerLayout.getVisibility() == View.VISIBLE) {
            this.shimmerLayout.startShimmer();
        }
    }

    @Override
    public void onPause() {
        if (this.shimmerLayout.getVisibility() == View.VISIBLE) {
            this.shimmerLayout.stopShimmer();
        }
        super.onPause();
    }

    /**
     * Opens the post's image full screen.
     */
    @Override
    public void onPostClick(Post post, int position) {
        FragmentNavigator.showFullScreenSocial(activity, containerId, post.imagePath);
        Analytics.logEvent(activity, "FeedTag", "Fullscreen");
    }

    /**
     * Fetches the missing author, marks them as followed when the signed-in user's id is in their
     * followerList, and refreshes the row. Errors and empty snapshots leave the post unchanged.
     */
    @Override
    public void onNoAuthor(Post post, int position) {
        UserRepository.fetchUser(post.authorId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null) {
                        post.author = user;
                        if (UserSession.session != null) {
                            for (String followerId : post.author.followerList) {
                                if (followerId.equals(UserSession.session.userId)) {
                                    post.author.followByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        refreshItem(position);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * A signed-out user gets the register screen, and a post without an author shows a "Cannot
     * follow" toast.
     */
    @Override
    public void onFollowClick(Post post, int position) {
        User user = UserSession.session;
        if (user != null) {
            if (post.author != null) {
                // followAllowed true means no follow request is running. It is cleared here and
                // set again in the callback whatever the result, so taps during a request are
                // ignored. Follow state and the list update at once, before the request answers.
                if (followAllowed) {
                    followAllowed = false;
                    if (post.author.isFollowedByUser(user.userId)) {
                        UserRepository.unfollowUser(post.author, UserSession.session, new FollowService.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                followAllowed = true;
                            }
                        });
                        updateFollowState(post.authorId, false);
                        Analytics.logEvent(activity, "FeedTag", "UnFollow");
                    } else {
                        UserRepository.followUser(post.author, UserSession.session, new FollowService.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                followAllowed = true;
                            }
                        });
                        updateFollowState(post.authorId, true);
                        Analytics.logEvent(activity, "FeedTag", "Follow");
                    }
                    // A full refresh, since updateFollowState may have changed several rows by the
                    // same author.
                    refreshAdapter();
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).markLeaderBoardPending();
                    }
                    postsChanged = true;
                    return;
                }
                return;
            }
            Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            return;
        }
        FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
    }

    /**
     * Sets the follow mark on every post by authorId that has a loaded author.
     */
    private void updateFollowState(String authorId, boolean isFollow) {
        for (Object object : items) {
            if (object != null && object instanceof Post) {
                Post p = (Post) object;
                if (p.authorId.equals(authorId) && p.author != null) {
                    p.author.followByCurrentUser(isFollow);
                }
            }
        }
    }

    /**
     * Comments need an account. The row is remembered so that the back press can refresh it.
     */
    @Override
    public void onCommentClick(Post post, int position) {
        if (UserSession.session != null) {
            commentFragment = FragmentNavigator.showCommentFragment(activity, containerId, registerContainerId, post, position, highlightedCommentIds, compactMode);
            commentPosition = position;
            Analytics.logEvent(activity, "FeedTag", "ShowComment");
            return;
        }
        FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
    }

    /**
     * Opens the list of users who liked the post; no sign-in is needed.
     */
    @Override
    public void onLikeTotalClick(Post post, int position) {
        likeListFragment = FragmentNavigator.showUserListFragment(activity, containerId, registerContainerId, post.likedList, likeUserIds, compactMode);
        Analytics.logEvent(activity, "FeedTag", "ShowLike");
    }

    /**
     * Tapping one's own name does nothing; otherwise the profile opens, and its close callback
     * removes it.
     */
    @Override
    public void onAuthorClick(Post post, int position) {
        if (UserSession.session == null || !UserSession.session.userId.equals(post.authorId)) {
            ProfileFragment.CloseListener profileCloseListener = new ProfileFragment.CloseListener() {
                @Override
                public void onClose() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                }
            };
            profileFragment = FragmentNavigator.showProfileFragmentWithCallback(activity, post.author, post.authorId, containerId, registerContainerId, null, false, compactMode, profileCloseListener);
            Analytics.logEvent(activity, "FeedTag", "ClickProfile");
        }
    }

    @Override
    public void onLikeClick(Post post, int position) {
        if (UserSession.session == null) {
            FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
        } else if (likeAllowed) {
            // Same guard as for follows: likeAllowed is restored in the callback on success or
            // failure.
            likeAllowed = false;
            // The choice uses the post's liked state at the moment of the tap. Only a new like
            // plays the animation.
            if (post.isLiked()) {
                getPostService().unlikePost(post, UserSession.session, new FollowService.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        likeAllowed = true;
                    }
                });
                Analytics.logEvent(activity, "FeedTag", "Unlike");
            } else {
                getPostService().likePost(post, UserSession.session, new FollowService.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        likeAllowed = true;
                    }
                });
                animateLike();
                Analytics.logEvent(activity, "FeedTag", "Like");
            }
            refreshItem(position);
        }
    }

    /**
     * Redraws one row; does nothing before the adapter exists.
     */
    public void refreshItem(int position) {
        if (postAdapter != null) {
            postAdapter.notifyItemChanged(position);
        }
    }

    public void refreshAdapter() {
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a popup with a delete entry. After confirmation the post is deleted with normalized
     * tags, and the row at the position captured when the menu opened is removed. Returning true
     * marks every menu click as handled.
     */
    @Override
    public void onEditPostClick(View view, final Post post, final int position, final List<String> hashTags) {
        PopupMenu menu = new PopupMenu(activity, view);
        menu.getMenuInflater().inflate(R.menu.edit_post_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    AlertDialogs.showConfirmDialog(activity, getString(R.string.confirm_dialog_button), getString(R.string.delete_message_dialog_button), getString(R.string.delete_dialog_button), true, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<String> tags = SocialUtils.normalizeTags(hashTags);
                            getPostService().deletePost(activity, post, UserSession.session, tags);
                            if (postAdapter != null) {
                                postAdapter.removeItem(position);
                            }
                            postsChanged = true;
                            Analytics.logEvent(activity, "FeedTag", "DeletePost");
                        }
                    });
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Toggles the user's not-funny mark on the post and redraws the row. Unlike likes, no guard
     * flag blocks repeated taps.
     */
    @Override
    public void onNotFunnyClick(List<String> hashTags, Post post, int position) {
        User user = UserSession.session;
        if (user != null) {
            if (post.isNotFunnyByCurrentUser(user.userId)) {
                getPostService().removeNotFunny(post, UserSession.session);
            } else {
                getPostService().markNotFunny(post, UserSession.session, hashTags);
            }
            refreshItem(position);
            return;
        }
        FragmentNavigator.showRegisterFragment(getActivity(), signInListener, registerContainerId);
    }

    @Override
    public void onHashTagClick(String tag) {
        openHashTag(tag);
    }

    /**
     * Sends back to the first visible overlay, in a fixed order: comments, profile, likes, full
     * screen, register, notifications, child tag feed. With none visible, the listener gets
     * onBackRequested. Always returns true, so the press counts as handled.
     */
    public boolean handleBackPress() {
        FullscreenImageFragment fullscreenImageFragment = FragmentNavigator.findFullScreenSocialFragment(activity);
        SocialRegisterFragment authFragment = FragmentNavigator.findRegisterFragment(activity);
        if (commentFragment != null && commentFragment.isVisible()) {
            if (commentFragment.onBackPressed()) {
                refreshItem(commentPosition);
            }
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else if (likeListFragment != null && likeListFragment.isVisible()) {
            likeListFragment.handleBackPressed();
        } else if (fullscreenImageFragment != null && fullscreenImageFragment.isVisible()) {
            fullscreenImageFragment.navigateBack();
        } else if (authFragment != null && authFragment.isVisible()) {
            authFragment.onBackPressed();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
            updateNotificationBadge();
        } else if (childFeedFragment != null && childFeedFragment.isVisible()) {
            childFeedFragment.handleBackPress();
        } else {
            if (listener != null) {
                listener.onBackRequested(postsChanged);
            }
        }
        return true;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An empty title keeps the text already shown. Needs the view, because headerText is set in
     * onCreateView.
     */
    public void updateHeader() {
        if (!TextUtils.isEmpty(title)) {
            headerText.setText(title);
        }
    }

    public void onBackClicked() {
        if (listener != null) {
            listener.onBackRequested(postsChanged);
        }
    }

    /**
     * Counts notifications not yet seen. When the badge is enabled but the view is not built yet,
     * nothing happens.
     */
    public void updateNotificationBadge() {
        if (this.showNotificationBadge) {
            if (notificationBadge == null) {
                return;
            }
            int badgeCount = 0;
            if (UserSession.session != null) {
                for (Notification notification : UserSession.session.notificationsList) {
                    if (!notification.seen) {
                        badgeCount++;
                    }
                }
            }
            // Unseen notifications: 1 to 9 use the big text size and 10 to 99 the normal size.
            // Above 99 the badge shows "99+" in the small size, and 0 hides it. Sizes are in
            // pixels, matching getDimension.
            if (badgeCount > 0 && badgeCount < 10) {
                notificationBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_big));
                notificationBadge.setText("" + badgeCount);
                notificationBadge.setVisibility(View.VISIBLE);
            } else if (badgeCount >= 10 && badgeCount <= 99) {
                notificationBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_normal));
                notificationBadge.setText("" + badgeCount);
                notificationBadge.setVisibility(View.VISIBLE);
            } else if (badgeCount > 99) {
                notificationBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_small));
                notificationBadge.setText("99+");
                notificationBadge.setVisibility(View.VISIBLE);

            } else {
                notificationBadge.setVisibility(View.GONE);
            }
        } else if (notificationBadgeContainer != null) {
            notificationBadgeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears paging and ad state and replaces items and adItems with new lists, so the old adapter
     * keeps the old rows until the next setupAdapter. The skeleton shows while the recent feed
     * loads. feedType is left as it is.
     */
    public void resetFeed() {
        isLoadingMore = false;
        noMorePosts = false;
        lastPostId = null;
        items = new ArrayList<>();
        adItems = new ArrayList<>();
        insertedAdCount = 0;

        feedListContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        setTitle(getString(R.string.feeds));
        updateHeader();
        updateNotificationBadge();
        stopLoadingAnimation();
        resetLikeButton();
        loadFeed();
    }

    /**
     * Restarts for the chosen category or tag. No category, or a type-0 one, goes to the recent
     * feed through resetFeed. Other categories cancel the previous loader and restart hash-tag
     * paging at page 0. byCategory false switches to a single-tag feed and hides the category
     * row.
     */
    public void reloadFeed(boolean byCategory) {
        isLoadingMore = false;
        noMorePosts = false;
        lastPostId = null;
        items = new ArrayList<>();
        adItems = new ArrayList<>();
        insertedAdCount = 0;

        feedListContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        updateNotificationBadge();
        stopLoadingAnimation();
        selectLikeButton();

        if (byCategory) {
            // resetFeed repeats the clearing done above and loads the recent feed.
            if (selectedCategory == null || selectedCategory.type == 0) {
                feedType = 0;
                resetFeed();
            } else {
                if (postLoader != null) {
                    // Cancels the loader kept by loadHashTagPosts before a new category load
                    // starts.
                    postLoader.cancelLoad(true);
                }
                hashTagPage = 0;
                feedType = 4;
                loadHashTagPosts(true);
            }
        } else {
            feedType = 3;
            hideHashTagRow();
            loadTagPosts();
        }
    }

    /**
     * Adds followerId to the follower list of every post by authorId when missing, or removes
     * every copy of it. followByCurrentUser is set to following on each such post whatever
     * followerId is. The list is redrawn only if a follower list changed.
     */
    public void updateAuthorFollow(String authorId, String followerId, boolean following) {
        boolean changed = false;

        for (Object object : items) {
            if (object != null && object instanceof Post) {
                Post post = (Post) object;
                if (post.authorId.equals(authorId)) {
                    if (post.author != null) {
                        if (following) {
                            if (!SocialUtils.containsExact(followerId, post.author.followerList)) {
                                post.author.followerList.add(followerId);
                                changed = true;
                            }
                        } else {
                            for (int i = post.author.followerList.size() - 1; i >= 0; i--) {
                                if (post.author.followerList.get(i).equals(followerId)) {
                                    post.author.followerList.remove(i);
                                    changed = true;
                                }
                            }
                        }
                        post.author.followByCurrentUser(following);
                    }
                }
            }
        }
        if (changed) {
            refreshAdapter();
        }
    }

    public void setHighlightedCommentIds(List<String> highlightedCommentIds) {
        this.highlightedCommentIds = highlightedCommentIds;
    }

    public void setFeedListener(FeedListener listener) {
        this.listener = listener;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public void setCategory(HashTagCategory category, int selectedCategoryIndex) {
        this.selectedCategory = category;
        this.selectedCategoryIndex = selectedCategoryIndex;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setLikeUserIds(List<String> likeUserIds) {
        this.likeUserIds = likeUserIds;
    }

    /**
     * Copies the given posts into a new items list; null leaves items unchanged.
     */
    public void setPostItems(List<Post> postItems) {
        if (postItems != null) {
            items = new ArrayList<>();
            for (Post post : postItems) {
                items.add(post);
            }
        }
    }

    public void setSinglePostId(String singlePostId) {
        this.singlePostId = singlePostId;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    public void setHashTagsEnabled(boolean hashTagsEnabled) {
        this.hashTagsEnabled = hashTagsEnabled;
    }

    /**
     * Does nothing before the view exists.
     */
    public void setBadgeVisibility(int visibility) {
        if (notificationBadge != null) {
            notificationBadge.setVisibility(visibility);
        }
    }

    @Override
    public void onTagClick(String tag) {
        openHashTag(tag);
    }

    /**
     * show_header and position are read back in onCreateView; author_id is stored with them.
     */
    public static SocialFeedFragment newInstance(String authorId, boolean showHeader, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("author_id", authorId);
        bundle.putBoolean("show_header", showHeader);
        bundle.putInt("position", position);
        SocialFeedFragment fragment = new SocialFeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onPostsLoaded is called after the first page is applied; onBackRequested reports whether
     * posts were changed here.
     */
    public interface FeedListener {
        void onPostsLoaded(List<Post> posts);

        void onBackRequested(boolean postsChanged);
    }
}

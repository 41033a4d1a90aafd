/*
 * Shows one user's profile: name, avatar, follower, following and post counts, and a three-column
 * grid of that user's posts, with follow, settings and create-post controls. The caller supplies
 * the user, or only its id, through init and the setters before the view is created. onCreateView
 * builds the grid and the image picker, then calls setupListeners either at once or after reading
 * the user record by id. setupListeners binds the user, starts loading posts and wires the
 * buttons, and later count and button refreshes all read the user field. Creating a post runs from
 * the navigation bar through PermissionHelper, openGallery and onActivityResult to the image
 * picker.
 */
package app.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentGridLayoutManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.PostAdapter;
import analytics.Analytics;
import decoration.GridSpacingDecoration;
import app.ui.FragmentNavigator;
import permissions.RationaleCallback;
import app.picker.ImagePicker;
import app.post.FollowService;
import app.post.LoadingOverlay;
import app.post.PostRepository;
import app.post.UserRepository;
import session.UserSession;
import util.AppUtils;

/**
 * Taps on grid items arrive through PostAdapter.PostClickListener and open the post viewer at the
 * tapped position.
 */
public class ProfileFragment extends Fragment implements PostAdapter.PostClickListener {

    private TextView nameText;
    private TextView postedCountText;
    private TextView followerCountText;
    private TextView followingCountText;
    private TextView noPostText;

    private View followerContainer;
    private View followingContainer;
    private View navigationBar;
    private TextView followerNameText;
    private TextView followingNameText;
    private TextView postedNameText;

    private ImageView settingsButton;
    private Button followButton;
    private RecyclerView recyclerView ;
    private ImageView avatarView;
    private PostRepository postService;
    private List<Post> posts;
    private PostAdapter postAdapter;
    private SocialUserListFragment userListFragment;
    private SocialFeedFragment postViewerFragment;
    /**
     * Set to true when the post viewer reports a change and never reset here; onBackPressed
     * returns it.
     */
    private boolean postsChanged;
    /**
     * Read only when the view is created, so it must be set before then.
     */
    private boolean hideBackButton;
    /**
     * Read in onCreateView to drop the root padding, and passed on to the user list and the post
     * viewer.
     */
    private boolean embedded;
    /**
     * Preferred over userId; when it is null at view creation, the record is fetched by userId.
     */
    private User user;
    private String userId;
    private LoadingOverlay loader;
    /**
     * Cleared while a follow or unfollow request is in flight and set again in its callback, so
     * further taps are ignored until then.
     */
    private boolean followActionEnabled = true;
    private ImagePicker createPostHelper;
    /**
     * The register screen's container id, passed unchanged to every screen opened from here. It is
     * also used for both container ids of post creation.
     */
    private int registerContainerId;
    /**
     * Null until onCreateView assigns it; every handler below reads this cached value.
     */
    private FragmentActivity activity;
    private int containerId;
    /**
     * When set, it takes over closing from the back button. It is also called on logout inside
     * MainActivity and from onBackPressed when no child screen is visible.
     */
    private CloseListener closeListener;
    public interface CloseListener{
        void onClose();
    }
    /**
     * Given to the register screen when a signed-out user taps follow. After sign-in the session
     * exists, so updateFollowState redraws the buttons for that user.
     */
    private SocialRegisterFragment.LoginListener loginListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onSuccess() {
            updateFollowState();
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).refreshLeaderBoard();
                ((MainActivity)activity).refreshFeeds();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    private void setupRecycler() {
        float columnGap = getResources().getDimension(R.dimen.profile_adapter_item);
        // Three square columns with four gaps: one at each edge and two between columns. For
        // example, a 1080 px screen with a 12 px gap gives (1080 - 48) / 3 = 344 px per item.
        float itemWidth=    (getResources().getDisplayMetrics().widthPixels - columnGap * 4) / 3;
        postAdapter = new PostAdapter(new ArrayList<Post>(), activity,R.layout.item_profile_social);
        postAdapter.setItemWidth(itemWidth);
        postAdapter.setItemHeight(itemWidth);
        postAdapter.setClickListener(this);
        // RecyclerView allows stable ids to change only before the adapter has observers, so this
        // call must stay ahead of setAdapter.
        postAdapter.setHasStableIds(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(activity, 2), true));
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(activity,3));
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, items are not cross-faded when the data set is refreshed.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(postAdapter);

    }

    private void setupBackButton(View view) {
        ImageButton backButton = view.findViewById(R.id.menu_back);
        if(hideBackButton){
            backButton.setVisibility(View.GONE);
        }else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close listener, when set, decides how this screen closes; otherwise the
                    // fragment removes itself from the activity.
                    if(closeListener != null){
                        closeListener.onClose();
                    }else {
                        activity.getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commit();
                    }
                }
            });
        }
    }

    private void setupCreatePost() {
        createPostHelper = new ImagePicker(activity);
        createPostHelper.setCallback(new ImagePicker.ImagePickerCallback() {
            @Override
            public void onImagePicked() {

                // Opens the post screen with the picked image path, using the register container
                // for both container ids.
                AppUtils.showCreatePost(activity,createPostHelper.selectedPath,registerContainerId,registerContainerId,null
                        ,"PostInProfile",new CreatePostFragment.OnPostCreatedListener() {
                            @Override
                            public void onPostCreated(User newUser) {
                                // A null user from the post screen keeps the current one; the
                                // counts are redrawn either way.
                                if(newUser != null){
                                    user = newUser;
                                }
                                if(activity != null && activity instanceof MainActivity){
                                    ((MainActivity) activity).applyPendingProfileUpdate();
                                }
                                updateCounts();
                            }
                        });
                Analytics.logEvent(ProfileFragment.this.activity,"Profile-CreatePost");
            }
        });
    }

    private void setupListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && !TextUtils.isEmpty(user.avatarUrl)) {
                    FragmentNavigator.showFullScreenSocial(activity, containerId, user.avatarUrl);
                    Analytics.logEvent(ProfileFragment.this.activity,"Profile-Avatar");
                }
            }
        });
        // The calls below all read user, so this method runs only once user is non-null: either
        // directly from onCreateView or after the fetch there.
        bindUserInfo();
        loadPosts();
        followerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty list opens the user list screen. The opened fragment is kept so
                // that onBackPressed can route to it.
                if(user.followerList.size() > 0){
                    userListFragment = FragmentNavigator.showUserListFragment(activity, containerId,registerContainerId, user.followerList, null, embedded);
                    Analytics.logEvent(ProfileFragment.this.activity,"Profile-Follower");
                }
            }
        });
        followingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.followingList.size() > 0){
                    userListFragment = FragmentNavigator.showUserListFragment(activity, containerId,registerContainerId, user.followingList, null, embedded);
                    Analytics.logEvent(ProfileFragment.this.activity,"Profile-Following");
                }
            }
        });
        // Draws the counts and, through updateFollowState, the follow or owner controls.
        updateCounts();
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, settingsButton);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.profile_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Logout signs out of Firebase and clears the session. Only inside
                        // MainActivity does it also reset the main screens and call the close
                        // listener.
                        if (item.getItemId() == R.id.menu_profile_logout) {
                            FirebaseAuth.getInstance().signOut();
                            if(activity instanceof MainActivity){
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.removeProfileListener();
                                UserSession.session = null;
                                mainActivity.showHomeTab();
                                mainActivity.notifyFeedsRefresh();
                                mainActivity.hideFeedBadge();
                                mainActivity.refreshLeaderBoard();
                                if(closeListener != null){
                                    closeListener.onClose();
                                }
                            }else{
                                UserSession.session = null;
                            }
                            Analytics.logEvent(ProfileFragment.this.activity,"Profile-Logout");
                        }else if(item.getItemId() == R.id.menu_profile_edit){
                            // When the edit finishes, the name and avatar are rebound from the
                            // current user field.
                            FragmentNavigator.showProfileEditing(activity, containerId, new ProfileEditFragment.OnResultListener() {
                                @Override
                                public void onResult(boolean done) {
                                    if(done){
                                        bindUserInfo();
                                        Analytics.logEvent(ProfileFragment.this.activity,"Profile-DoneEdit");
                                    }
                                }
                            });
                            Analytics.logEvent(ProfileFragment.this.activity,"Profile-Edit");
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed out, the register screen opens with loginListener. Signed in with no user
                // loaded, a toast is shown instead.
                if (UserSession.session != null) {
                    if (user != null) {
                        if (followActionEnabled) {
                            boolean newFollow = false;
                            // Blocks repeat taps until the repository callback runs; the callback
                            // re-enables the button whatever its result.
                            followActionEnabled = false;
                            // The current state decides the action: a user followed by the session
                            // user is unfollowed, and any other user is followed.
                            if (user.isFollowedByUser(UserSession.session.userId)) {
                                UserRepository.unfollowUser(user, UserSession.session, new FollowService.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        followActionEnabled = true;
                                        if(activity != null && activity instanceof MainActivity){
                                            ((MainActivity) activity).updateFeedAuthorFollow(user.userId,UserSession.session.userId,false);
                                            ((MainActivity) activity).refreshLeaderBoard();
                                        }
                                    }
                                });
                                Analytics.logEvent(ProfileFragment.this.activity,"Profile-UnFollowOther");
                            } else {
                                UserRepository.followUser(user, UserSession.session, new FollowService.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        followActionEnabled = true;
                                        if(activity != null && activity instanceof MainActivity){
                                            ((MainActivity) activity).updateFeedAuthorFollow(user.userId,UserSession.session.userId,true);
                                            ((MainActivity) activity).refreshLeaderBoard();
                                        }
                                    }
                                });
                                newFollow = true;
                                Analytics.logEvent(ProfileFragment.this.activity,"Profile-FollowOther");
                            }
                            // The label and counts are redrawn right away, without waiting for the
                            // repository callback.
                            setFollowButtonText(newFollow);
                            updateCounts();
                        }
                    } else {
                        Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
                    }
                } else {
                        FragmentNavigator.showRegisterFragment(getActivity(), loginListener,registerContainerId);
                }
            }
        });
        navigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 2608 is carried through PermissionHelper into openGallery, and it is
                // the only code onActivityResult hands to the picker.
                PermissionHelper.requestStoragePermission(ProfileFragment.this, 2608);
            }
        });
    }

    /**
     * Shows a dialog explaining why storage access is requested.
     *  @param listener receives the user's answer.
     */
    private void showRationale(final RationaleCallback listener) {
        // Not cancelable, so the dialog closes only through its two buttons: positive calls
        // proceed, negative calls cancel.
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.positive_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                listener.proceed();
                            }
                        })
                .setNegativeButton(R.string.negative_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                listener.cancel();
                            }
                        })

                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message)
                .show();

    }

    /**
     * Runs after changes to the post list. With no items, the grid is made INVISIBLE, keeping its
     * space, and the empty text is shown. The adapter is then told to redraw.
     */
    private void updateEmptyState() {
        if(postAdapter != null){
            if(postAdapter.getItemCount() <= 0){
                noPostText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                noPostText.setVisibility(View.GONE);
            }
            postAdapter.notifyDataSetChanged();
        }
    }

    private void updateFollowState() {
        // Own profile: settings and create-post bar are shown, with no follow button. Any other
        // profile, or signed out: the follow button is shown, and its label is set only when
        // signed in. user must be non-null here.
        if (UserSession.session != null && UserSession.session.userId.equals(user.userId)) {
            followButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.VISIBLE);
            navigationBar.setVisibility(View.VISIBLE);

        } else {
            settingsButton.setVisibility(View.GONE);

            // The extra top padding on the three count labels applies only to other users'
            // profiles.
            int padding = (int) getResources().getDimension(R.dimen.padding_profile_navigation_text);
            followerNameText.setPadding(0, padding, 0, 0);
            followingNameText.setPadding(0, padding, 0, 0);
            postedNameText.setPadding(0, padding, 0, 0);
            if (UserSession.session != null) {
                if (user.isFollowedByUser(UserSession.session.userId)) {
                    setFollowButtonText(true);
                } else {
                    setFollowButtonText(false);
                }
            }
            navigationBar.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the following label, and false shows the follow label.
     */
    private void setFollowButtonText(boolean follow) {
        if (follow) {
            followButton.setText(getResources().getString(R.string.following));
        } else {
            followButton.setText(getResources().getString(R.string.follow));
        }
    }

    private void bindUserInfo() {
        nameText.setText(user.getDisplayName());
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // With no avatar URL, the image view is left as it is. While loading and on error, the
        // default avatar drawable is shown.
        if (user.avatarUrl != null && !user.avatarUrl.equals("")) {
            RequestCreator creator = Picasso.get().load(user.avatarUrl);
            creator
                    .placeholder(R.drawable.ic_avatar_user_2)
                    .error(R.drawable.ic_avatar_user_2);
            creator.noFade();
            creator.into(avatarView);
        }
    }

    private void loadPosts() {
        // A new list on each call, so a reload drops earlier posts. The grid stays hidden behind
        // the loader until the callback runs.
        posts = new ArrayList<>();
        loader.show();
        recyclerView.setVisibility(View.INVISIBLE);
        // The stored post count disagrees with the id list: load the old way and repair both
        if (user.postIdList.size() != user.postCount) {
            getPostService().loadPostsByAuthor(user, new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> loadedPosts) {
                    // Results that arrive after the fragment was detached are dropped before any
                    // view is touched.
                    if (!isAdded()) {
                        return;
                    }
                    loader.hide();
                    if (loadedPosts != null) {
                        // Sorted by dateTime ascending, so the oldest post comes first.
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            @Override
                            public int compare(Post first, Post second) {
                                return Long.compare(first.dateTime, second.dateTime);
                            }
                        });
                        posts.addAll(loadedPosts);
                        postAdapter.setItems(posts);
                        // Writes back the real count. For example, a stored count of 5 with 4
                        // posts loaded becomes 4, which is saved and redrawn.
                        if (user.postCount != posts.size()) {
                            user.postCount = posts.size();
                            UserRepository.updatePostCount(user.userId, user.postCount);
                            updateCounts();
                        }
                        if (posts.size() > 0) {
                            // Rebuilds the id list as postId mapped to true for each loaded post
                            // and saves it; with no posts, nothing is written.
                            Map<String, Object> postIds = new HashMap<>();
                            for (Post post : posts) {
                                postIds.put(post.postId, Boolean.TRUE);
                            }
                            UserRepository.updatePostIds(user.userId, postIds);
                        }
                    }
                    updateEmptyState();
                }
            });
            Analytics.logEvent(activity, "Profile-OldLoadList");
        } else {
            new PostRepository().loadUserPosts(user, new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> loadedPosts) {
                    if (!isAdded()) {
                        return;
                    }
                    loader.hide();
                    if (loadedPosts != null) {
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            @Override
                            public int compare(Post first, Post second) {
                                return Long.compare(first.dateTime, second.dateTime);
                            }
                        });
                        posts.addAll(loadedPosts);
                        postAdapter.setItems(posts);
                    } else {
                        // A null result shows an empty grid.
                        posts = new ArrayList<>();
                        postAdapter.setItems(posts);
                    }
                    updateEmptyState();
                }
            });
        }
    }

    /**
     * Counts are redrawn first. The post is inserted only once loadPosts has created the list, and
     * position must lie within 0 to the list size.
     */
    public void addPost(Post post, int position) {
        updateCounts();
        if (posts != null) {
            posts.add(position, post);
            updateEmptyState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 2608 is handed to the image picker.
        if (requestCode == 2608) {
            if (resultCode == Activity.RESULT_OK) {
                createPostHelper.handleResult(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PermissionHelper, which acts only on code 9.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Called by PermissionHelper when a rationale should be shown before asking again.
     */
    public void onPermissionRationale(final RationaleCallback callback) {
        showRationale(callback);
    }

    /**
     * Created on first use and reused afterwards; only the count-repair path of loadPosts calls
     * it.
     */
    public PostRepository getPostService() {
        if (postService == null) {
            postService = new PostRepository();
        }
        return postService;
    }


    /**
     * Handles one back press. The first visible screen in this order is closed; otherwise the
     * close listener runs. It returns postsChanged whichever branch ran.
     */
    public boolean onBackPressed() {
        FullscreenImageFragment fullscreenImageFragment = FragmentNavigator.findFullScreenSocialFragment(activity);
        ProfileEditFragment profileEditFragment = FragmentNavigator.findProfileEditingFragment(activity);
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(activity);
        CreatePostFragment createPostFragment = FragmentNavigator.findPostFragment(activity);
        if(profileEditFragment != null && profileEditFragment.isVisible()){
            profileEditFragment.closeEditor();
        }else if(userListFragment != null && userListFragment.isVisible()){
            // Counts are redrawn only when the user list reports a change.
            boolean userChanged = userListFragment.handleBackPressed();
            if(userChanged){
                updateCounts();
            }
        }else if(postViewerFragment != null && postViewerFragment.isVisible()){
            postViewerFragment.handleBackPress();
        }else if(fullscreenImageFragment != null && fullscreenImageFragment.isVisible()){
            fullscreenImageFragment.navigateBack();
        }else if(registerFragment != null && registerFragment.isVisible()){
            registerFragment.onBackPressed();
        }else if(createPostFragment != null && createPostFragment.isVisible()){
            createPostFragment.confirmDiscard();
        }else if(closeListener != null){
            closeListener.onClose();
        }
        return postsChanged;
    }

    /**
     * Opens a chooser for any image type, and requestCode comes back in onActivityResult. When no
     * app can handle it, a toast is shown instead of failing.
     */
    public void openGallery(int requestCode){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try{
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes effect only if set before the view is created.
     */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Read by setupBackButton during onCreateView, so it must be set before then.
     */
    public void setHideBackButton(boolean hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    /**
     * Container for every screen opened from this profile: user lists, edit, full-screen avatar
     * and post viewer.
     */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();

        nameText = view.findViewById(R.id.txt_profile_user_name);
        avatarView = view.findViewById(R.id.imv_profile_avatar);
        postedCountText = view.findViewById(R.id.txt_profile_posted);
        recyclerView = view.findViewById(R.id.rcv_profile_list_post);
        followerCountText = view.findViewById(R.id.txt_profile_follower);
        followingCountText = view.findViewById(R.id.txt_profile_following);
        settingsButton = view.findViewById(R.id.imb_profile_setting);
        followButton = view.findViewById(R.id.btn_profile_follow);
        followerContainer = view.findViewById(R.id.ll_profile_follower);
        followingContainer = view.findViewById(R.id.ll_profile_following);
        navigationBar = view.findViewById(R.id.rlt_profile_btn_navigation);
        TextView navigationText = view.findViewById(R.id.txt_profile_btn_navigation);
        followerNameText = view.findViewById(R.id.txt_profile_follower_name);
        followingNameText = view.findViewById(R.id.txt_profile_following_name);
        postedNameText = view.findViewById(R.id.txt_profile_posted_name);
        noPostText = view.findViewById(R.id.txt_profile_no_post);

        RelativeLayout loadingLayout = view.findViewById(R.id.rlt_profile_loading);
        loader = new LoadingOverlay();
        loader.attach(activity, loadingLayout, -1);
        if(embedded){
            view.setPadding(0,0,0,0);
        }
        setupBackButton(view);
        setupCreatePost();
        // The recycler is set up before setupListeners, since loadPosts feeds postAdapter.
        setupRecycler();
        // With neither a user nor a non-empty userId, nothing is bound and no listeners are set.
        if(user == null){
            if(!TextUtils.isEmpty(userId)){
                // A record that cannot be read as a User, or one that arrives after detachment,
                // leaves the screen unbound.
                UserRepository.fetchUser(userId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null){
                            User fetchedUser = dataSnapshot.getValue(User.class);
                            // The user's record is read once; then the listeners are bound and the
                            // posts loaded.
                            if(fetchedUser != null &&  isAdded()){
                                user = fetchedUser;
                                setupListeners();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }else{
            setupListeners();
        }

        return view;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    /**
     * user may be null when only userId is known; onCreateView then fetches the record.
     */
    public void init(User user, String userId) {
        this.user = user;
        this.userId = userId;
    }

    /**
     * Needs both user and the inflated views. Redraws the three counts from the list sizes and
     * postCount, then the follow controls.
     */
    public void updateCounts() {
        followingCountText.setText("" + user.followingList.size());
        followerCountText.setText("" + user.followerList.size());
        postedCountText.setText("" + user.postCount);
        updateFollowState();
    }

    @Override
    public void onPostClick(Post post, int position) {

        // When the viewer goes back, it is removed. On a change, the own profile takes the session
        // user, counts and posts reload, postsChanged is set and the feeds refresh.
        SocialFeedFragment.FeedListener feedListener = new SocialFeedFragment.FeedListener() {
            @Override
            public void onBackRequested(boolean changed) {
                if(postViewerFragment != null){
                    activity.getSupportFragmentManager().beginTransaction().remove(postViewerFragment).commit();
                }
                if(changed){
                    if(user != null &&  UserSession.session != null && user.userId.equals(UserSession.session.userId)){
                        // Only on the session user's own profile does the session's user object
                        // replace the field, so the counts come from it.
                        user = UserSession.session;
                    }
                    updateCounts();
                    loadPosts();
                    postsChanged = true;
                    if(activity != null && activity instanceof MainActivity){
                        ((MainActivity) activity).refreshFeeds();
                    }
                }

            }

            @Override
            public void onPostsLoaded(List<Post> posts) {
            }
        };
        // The viewer opens at the tapped position and uses the same container and register
        // container as this screen.
        postViewerFragment = SocialFeedFragment.newInstance(user.userId,true,position);
        // The viewer copies the grid's list, so it holds the same posts in a list of its own.
        postViewerFragment.setPostItems(posts);
        postViewerFragment.setContainerId(containerId);
        postViewerFragment.setShowNotificationBadge(false);
        postViewerFragment.setFeedType(2);
        postViewerFragment.setRegisterContainerId(registerContainerId);
        postViewerFragment.setCompactItems(true);
        postViewerFragment.setFeedListener(feedListener);
        postViewerFragment.setCompactMode(embedded);
        postViewerFragment.setShowBackButton(true);
        postViewerFragment.setTitle(user.getDisplayName());
        FragmentNavigator.showFragment(activity, containerId,postViewerFragment);
        Analytics.logEvent(activity,"Profile-SeePost");
    }
}

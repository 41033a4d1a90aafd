/*
 * Shows a list of users given by id and lets the viewer open a profile or follow and unfollow a
 * user. newInstance packs the ids, highlight ids, container ids and fullscreen flag into
 * arguments, and onCreateView reads them back. Users load asynchronously through UserRepository
 * behind a loading overlay. The adapter is built only when they arrive and the fragment is still
 * added, with highlighted users flagged and moved to the top. A profile opened from a row is kept
 * so handleBackPressed can give it back presses before this fragment removes itself.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.post.FollowService;
import app.post.LoadingOverlay;
import app.post.UserRepository;
import app.social.list.UserAdapter;
import app.ui.FragmentNavigator;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.social.model.User;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SocialUserListFragment extends Fragment implements UserAdapter.UserListener {
    private FragmentActivity activity;
    private UserAdapter adapter;
    private int containerId, registerContainerId;
    /**
     * userIds chooses which users load. highlightIds picks the ones flagged and moved up; it may
     * be null or empty.
     */
    private List<String> userIds, highlightIds;
    private boolean fullscreen;
    private ProfileFragment profileFragment;
    /**
     * Lets only one follow request run at a time. Each request's callback sets it again, whatever
     * the result.
     */
    private boolean followAllowed = true;

    /**
     * Linear scan comparing the user's id with each entry. ids must be non-null, and the only
     * caller checks this first.
     */
    private boolean isHighlighted(User user, List<String> ids) {
        for (String id:ids) {
            if (user.userId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    public SocialUserListFragment() {
        // Required empty public constructor
    }

    /**
     * containerId is stored under "layoutId" and registerContainerId under "registerId", and
     * onCreateView reads them back under those same keys.
     */
    public static SocialUserListFragment newInstance(ArrayList<String> userIds, ArrayList<String> highlightIds, int containerId, int registerContainerId, boolean fullscreen) {
        Bundle args = new Bundle();
        args.putStringArrayList("listUser", userIds);
        args.putStringArrayList("highlightList", highlightIds);
        args.putInt("layoutId", containerId);
        args.putInt("registerId", registerContainerId);
        args.putBoolean("fullscreen", fullscreen);
        SocialUserListFragment fragment = new SocialUserListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_list_user, container, false);

        activity = getActivity();
        Bundle args = getArguments();
        userIds = args.getStringArrayList("listUser");
        highlightIds = args.getStringArrayList("highlightList");
        containerId = args.getInt("layoutId");
        registerContainerId = args.getInt("registerId");
        fullscreen = args.getBoolean("fullscreen");

        final RecyclerView recyclerView = view.findViewById(R.id.rcv_social_list_user);

        final LoadingOverlay loadingOverlay = new LoadingOverlay();
        loadingOverlay.attach(activity, (ViewGroup) view, -1);
        loadingOverlay.show();
        // Loading is asynchronous, so adapter and list setup happen in this callback, and the
        // overlay stays up until then.
        new UserRepository().loadUsers(userIds, new UserRepository.UsersCallback() {
            @Override
            public void onUsersLoaded(List<User> users) {
                // When isAdded() is false the rest is skipped. adapter then stays null, so refreshItem
                // does nothing.
                if (!isAdded()) {
                    return;
                }
                adapter = new UserAdapter(activity);
                // Each highlighted user is inserted at index 0, so highlighted users end up first
                // in reverse load order while the rest keep theirs. Example: loaded A, B, C, D
                // with B and D highlighted gives D, B, A, C.
                if (highlightIds != null && highlightIds.size() > 0) {
                    List<User> orderedUsers = new ArrayList<>();
                    for (User user: users) {
                        if (isHighlighted(user, highlightIds)) {
                            user.setHighLight(true);
                            orderedUsers.add(0, user);
                        } else {
                            orderedUsers.add(user);
                        }
                    }
                    adapter.setUsers(orderedUsers);
                } else {
                    adapter.setUsers(users);
                }
                adapter.setListener(SocialUserListFragment.this);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(linearLayoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                        linearLayoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);

                loadingOverlay.hide();
            }
        });
        // Fullscreen removes the root view's padding. The same flag is also passed to
        // showProfileFragmentWithCallback when a profile opens.
        if (fullscreen) {
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    @Override
    public void onProfileClick(User user, int position) {
        User current = UserSession.session;
        // A tap on one's own row does nothing. A signed-out viewer can open any profile.
        if (current == null || !current.userId.equals(user.userId)) {
            profileFragment = FragmentNavigator.showProfileFragmentWithCallback(activity, user, user.userId, containerId, registerContainerId, null, false, fullscreen,
                    new ProfileFragment.CloseListener() {
                        @Override
                        public void onClose() {
                            activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                        }
                    });
        }
    }

    /**
     * Returns false when a visible profile took the press. Otherwise it removes this fragment and
     * returns true, so the caller knows the list is gone.
     */
    public boolean handleBackPressed() {
        if (profileFragment != null) {
            if (profileFragment.isVisible()) {
                profileFragment.onBackPressed();
                return false;
            }
        }

        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    @Override
    public void onFollowClick(final User user, final int position) {
        User current = UserSession.session;

        // Signed-out viewers and taps on one's own row are ignored, with no register prompt.
        if (current != null && !current.userId.equals(user.userId)) {
            if (followAllowed) {
                followAllowed = false;
                // Whether to follow or unfollow is decided from the user object's state for the
                // session user's id. The row is redrawn right after the request is sent, not when
                // it completes.
                if (user.isFollowedByUser(UserSession.session.userId)) {
                    UserRepository.unfollowUser(user, UserSession.session, new FollowService.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            followAllowed = true;
                        }
                    });
                } else {
                    UserRepository.followUser(user, UserSession.session, new FollowService.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            followAllowed = true;
                        }
                    });
                }
                refreshItem(position);
            }
        }
    }

    /**
     * Public so the owner can redraw one row. Does nothing until the users have loaded and the
     * adapter exists.
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }
}

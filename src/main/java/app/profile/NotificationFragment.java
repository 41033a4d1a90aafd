/*
 * Shows the signed-in user's notifications and opens what each one points at. onCreateView turns
 * the session's notification list into display rows. Each row repeats a notification with its
 * users deduplicated by id, reduced to the unseen ones if any are unseen, and rows are sorted by
 * latest dateTime first. A tap marks the row seen, opens a profile, a user list or a single-post
 * feed as a child fragment in containerId, and saves the seen flag on the session copy. Back first
 * closes whichever child is visible; otherwise every notification and user entry is marked seen,
 * the user is saved and this fragment is removed.
 */
package app.profile;

import session.UserSession;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.post.UserRepository;
import app.social.list.NotificationAdapter;
import app.ui.FragmentNavigator;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import databinding.FragmentSocialNotificationBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.NotificationListener {
    private FragmentSocialNotificationBinding binding;
    private NotificationAdapter adapter;
    /**
     * Shallow copy of the session list, holding the unchanged notifications with their full user
     * lists; clicks search it for other notifications about the same post.
     */
    private List<Notification> notifications;
    private FragmentActivity activity;
    /**
     * Each of the three child fragment fields keeps the last child of its kind that was opened, so
     * onBackPressed can route back to it while it is visible.
     */
    private SocialUserListFragment userFragment;
    private ProfileFragment profileFragment;
    private SocialFeedFragment postFragment;
    /**
     * Read when a notification is clicked, so setContainerId and setRegisterContainerId can be
     * called any time before then. compactPadding is also read in onCreateView and must be set
     * before the view is created.
     */
    private int containerId;
    private int registerContainerId;
    private boolean compactPadding;
    /**
     * Cleared while a profile fetch is pending, so repeated taps do not start a second fetch;
     * either result callback sets it back.
     */
    private boolean canOpenProfile = true;

    /**
     * Linear match by userId, used to keep only one entry per user when building rows.
     */
    private boolean containsUser(final UserForNotification userForNotification, final List<UserForNotification> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userId.equals(userForNotification.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list.
     */
    private boolean hasUnseen(final List<UserForNotification> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).seen) {
                return true;
            }
        }
        return false;
    }


    /**
     * The clicked row is a separate object built in onCreateView, so the persistent flag is set by
     * matching notificationId in the session list. Only the notification-level flag is set here,
     * and the user is saved only if some id matched.
     */
    private void markSeen(final Notification notification) {
        if (UserSession.session == null) {
            return;
        }
        boolean modified = false;
        for (final Notification n : UserSession.session.notificationsList) {
            if (n.notificationId.equals(notification.notificationId)) {
                n.seen = true;
                modified = true;
            }
        }
        if (modified) {
            UserRepository.saveUser(UserSession.session);
        }
    }

    /**
     * Updates the row object the adapter holds and redraws it at once, before any save.
     */
    private void markSeenAndRefresh(final Notification notification, final int index) {
        notification.seen = true;
        refreshItem(index);
    }


    /**
     * Clears both the notification flags and every user entry's flag, then saves the session user
     * once, and only if something changed.
     */
    private void markAllSeen() {
        if (UserSession.session == null) {
            return;
        }
        boolean modified = false;
        for (final Notification notification : UserSession.session.notificationsList) {
            if (!notification.seen) {
                notification.seen = true;
                modified = true;
            }
            for (final UserForNotification user : notification.listUser) {
                if (!user.seen) {
                    user.seen = true;
                    modified = true;
                }
            }
        }
        if (modified) {
            UserRepository.saveUser(UserSession.session);
        }
    }

    /**
     * true shows the empty view with its looping animation and hides the list; false reverses this
     * and stops the animation. Used both when there is no session and when there is nothing to
     * list.
     */
    private void showLoading(final boolean isVisible) {
        if (isVisible) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.emptyAnimation.setAnimation("em.json");
            binding.emptyAnimation.loop(true);
            binding.emptyAnimation.setScale(1.8f);
            binding.emptyAnimation.playAnimation();
            binding.notificationList.setVisibility(View.GONE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.emptyAnimation.cancelAnimation();
            binding.notificationList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, container, false);
        activity = getActivity();
        if (UserSession.session == null) {
            showLoading(true);
        } else {
            notifications = new ArrayList<>(UserSession.session.notificationsList);
            final List<Notification> rows = new ArrayList<>();
            // Walks the session list from the end, building a new Notification per entry; the new
            // rows share their user objects with the session.
            for (int i = UserSession.session.notificationsList.size() - 1; i >= 0; i--) {
                final Notification notification = UserSession.session.notificationsList.get(i);
                final boolean hasUnseen = hasUnseen(notification.listUser);
                final List<UserForNotification> userForNotifications = new ArrayList<>();
                // Example: users [A seen, B unseen, A unseen] include an unseen entry, so walking
                // from the end keeps A (unseen) and B and skips the seen A, giving [A, B]. If all
                // were seen, each user id is kept once, and the entry nearest the end wins.
                for (int j = notification.listUser.size() - 1; j >= 0; j--) {
                    final UserForNotification userForNotification = notification.listUser.get(j);
                    if (hasUnseen) {
                        if (!userForNotification.seen && !containsUser(userForNotification, userForNotifications)) {
                            userForNotifications.add(userForNotification);
                        }
                    } else {
                        if (!containsUser(userForNotification, userForNotifications)) {
                            userForNotifications.add(userForNotification);
                        }
                    }
                }
                rows.add(new Notification(notification.notificationId, notification.type, notification.postId, userForNotifications, notification.dateTime, notification.seen));
            }
            // The list is shown unless there are no rows or there is exactly one row with no
            // users.
            if (rows.size() > 0 && !(rows.size() == 1 && rows.get(0).listUser.size() == 0)) {
                showLoading(false);
                // Sorts by descending dateTime; Collections.sort is stable, so rows with equal
                // times keep the reversed order built above.
                Collections.sort(rows, new Comparator<Notification>() {
                    @Override
                    public int compare(Notification o1, Notification o2) {
                        if (o1.getDateTime() > o2.getDateTime()) {
                            return -1;
                        } else if (o1.getDateTime() < o2.getDateTime()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                binding.notificationList.setHasFixedSize(true);
                binding.notificationList.setLayoutManager(layoutManager);
                final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
                binding.notificationList.addItemDecoration(dividerItemDecoration);
                adapter = new NotificationAdapter(activity, rows);
                adapter.setListener(this);
                binding.notificationList.setAdapter(adapter);
            } else {
                showLoading(true);
            }
        }

        // compactPadding removes all padding from the root.
        if (compactPadding) {
            binding.getRoot().setPadding(0, 0, 0, 0);
        }
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return binding.getRoot();
    }


    /**
     * Delegates to the first visible child, checking the user list, the single-post feed and the
     * profile in that order. It always returns true, so the caller treats back as handled.
     */
    public boolean onBackPressed() {
        if (userFragment != null && userFragment.isVisible()) {
            userFragment.handleBackPressed();
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.handleBackPress();
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else {
            markAllSeen();
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        return true;
    }

    public void setCompactPadding(boolean compactPadding) {
        this.compactPadding = compactPadding;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    /**
     * Refresh data changed.
     *
     * @param position position of item changed.
     */
    public void refreshItem(int position) {
        // adapter stays null when the empty view was shown, so this call then does nothing.
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }


    @Override
    public void onNotificationClick(int position, Notification notification) {
        if (notification != null) {
            // The row is marked seen before any navigation, so the change shows even if nothing
            // opens.
            markSeenAndRefresh(notification, position);
            if (notification.type == 4) {
                // For type 4, one user fetches that user and opens the profile, and several users
                // open the user list. With one user and a fetch already pending, the tap only
                // marks the row seen.
                if (notification.listUser.size() == 1 && !TextUtils.isEmpty(notification.listUser.get(0).userId) && canOpenProfile) {
                    canOpenProfile = false;
                    binding.progressView.setVisibility(View.VISIBLE);
                    UserRepository.fetchUser(notification.listUser.get(0).userId, new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                            canOpenProfile = true;
                            binding.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            canOpenProfile = true;
                            binding.progressView.setVisibility(View.GONE);
                            // The profile opens only when the snapshot converts to a User; the
                            // return skips the error toast below.
                            if (snapshot != null) {
                                final User user = snapshot.getValue(User.class);
                                if (user != null) {
                                    profileFragment = FragmentNavigator.showProfileFragmentWithCallback(
                                            activity,
                                            user,
                                            user.userId,
                                            containerId,
                                            registerContainerId,
                                            null,
                                            false,
                                            compactPadding,
                                            new ProfileFragment.CloseListener() {
                                                @Override
                                                public void onClose() {
                                                    // Removes whichever profile fragment the field holds
                                                    // at close time.
                                                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
                                                }
                                            }
                                    );
                                    return;
                                }
                            }
                            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (notification.listUser.size() > 1) {
                    // Passes all user ids of the row and the ones not yet seen.
                    userFragment = FragmentNavigator.showUserListFragment(activity, containerId, registerContainerId, notification.getListUserId(), notification.getListUserIdNotSeen(), compactPadding);
                }
            } else if (notification.type == 3 ||
                    notification.type == 1 ||
                    notification.type == 2) {

                // A post notification without a postId returns here before markSeen, so only the
                // row object is marked seen and nothing is saved.
                if (TextUtils.isEmpty(notification.postId)) {
                    return;
                }
                SocialFeedFragment.FeedListener feedListener = new SocialFeedFragment.FeedListener() {
                    @Override
                    public void onBackRequested(boolean postsChanged) {
                        if (postFragment != null) {
                            activity.getSupportFragmentManager().beginTransaction().remove(postFragment).commit();
                        }
                    }

                    @Override
                    public void onPostsLoaded(List<Post> posts) {

                    }
                };
                // Configured as a one-post feed with a back button; its back request removes it
                // from the activity.
                postFragment = SocialFeedFragment.newInstance(null, true, 0);
                postFragment.setPostItems(null);
                postFragment.setContainerId(containerId);
                postFragment.setShowNotificationBadge(false);
                postFragment.setSinglePostId(notification.postId);
                postFragment.setRegisterContainerId(registerContainerId);
                postFragment.setCompactItems(false);
                postFragment.setFeedType(1);
                postFragment.setFeedListener(feedListener);
                postFragment.setCompactMode(compactPadding);
                postFragment.setShowBackButton(true);
                postFragment.setTitle("Post");
                List<String> likeUserIds = null;
                List<String> commentIds = null;
                // Scans the unchanged session notifications for the same post. A type 3 entry
                // supplies the unseen like user ids, and a type 1 or 2 entry supplies the unseen
                // comment ids. When several match, the last one of each kind wins; when none
                // match, null is passed.
                for (final Notification entry : notifications) {
                    if (entry.postId != null && entry.postId.equals(notification.postId)) {
                        if (entry.type == 3) {
                            likeUserIds = entry.getListUserIdNotSeen();
                        }
                        if (entry.type == 2) {
                            commentIds = entry.getListCommentIdNotSeen();
                        } else if (entry.type == 1) {
                            commentIds = entry.getListCommentIdNotSeen();
                        }
                    }
                }

                postFragment.setHighlightedCommentIds(commentIds);
                postFragment.setLikeUserIds(likeUserIds);
                FragmentNavigator.showFragment(activity, containerId, postFragment);
            }
            // Reached by every tap not returned above, including types with no branch, and runs
            // right after a fetch or navigation starts, so the save does not wait for the profile
            // to load.
            markSeen(notification);
        }
    }
}

package app.post;

import android.text.TextUtils;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Notifications, kept in the notificationsList of the user they are for. One notification per
 * type and post (per type alone for follows) gathers the users who acted.
 */
public class FollowService {

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    /**
     * Adds from to the toUserId's notification of this type and post, or starts one, and marks it
     * unseen at time. Nothing is sent to oneself.
     */
    public void sendNotification(final long time, final UserForNotification from, final String postId, final String toUserId, final int type, final BooleanCallback callback) {
        if (from.userId.equals(toUserId)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        UserRepository.fetchUser(toUserId, new NotificationsUpdate(toUserId, callback) {
            @Override
            void update(List<Notification> notifications) {
                Notification notification = find(notifications, postId, type);
                if (notification == null) {
                    notification = new Notification(UserRepository.usersRef().push().getKey(), type, postId, new ArrayList<UserForNotification>(), time, false);
                    notifications.add(notification);
                }
                notification.listUser.add(from);
                notification.dateTime = time;
                notification.seen = false;
            }
        });
    }

    /**
     * Takes fromUserId (and, when commentId is given, only that comment) out of the toUserId's
     * notification of this type and post; a notification left with no user is removed.
     */
    public void removeNotification(final String postId, final String toUserId, final String fromUserId, final String commentId, final int type, final BooleanCallback callback) {
        UserRepository.fetchUser(toUserId, new NotificationsUpdate(toUserId, callback) {
            @Override
            void update(List<Notification> notifications) {
                Notification notification = find(notifications, postId, type);
                if (notification != null) {
                    Iterator<UserForNotification> users = notification.listUser.iterator();
                    while (users.hasNext()) {
                        UserForNotification user = users.next();
                        if (user.userId.equals(fromUserId) && (commentId == null || commentId.equals(user.commentId))) {
                            users.remove();
                        }
                    }
                    if (notification.listUser.isEmpty()) {
                        notifications.remove(notification);
                    }
                }
            }
        });
    }

    private static Notification find(List<Notification> notifications, String postId, int type) {
        for (Notification notification : notifications) {
            if (notification.type == type && TextUtils.equals(notification.postId, postId)) {
                return notification;
            }
        }
        return null;
    }

    /** Reads the user's notifications, lets update change them and writes them back. */
    private abstract static class NotificationsUpdate implements ValueEventListener {
        final String userId;
        final BooleanCallback callback;

        NotificationsUpdate(String userId, BooleanCallback callback) {
            this.userId = userId;
            this.callback = callback;
        }

        abstract void update(List<Notification> notifications);

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            User user = snapshot.getValue(User.class);
            if (user != null) {
                update(user.notificationsList);
                UserRepository.usersRef().child(userId).child("notificationsList").setValue(user.notificationsList);
            }
            if (callback != null) {
                callback.onResult(user != null);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}

/*
 * Holds one notification and the users listed in it, and derives id lists from listUser; each
 * getter builds a new list in listUser order, keeping duplicates.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** An entry of User.notificationsList. type: 1 comment, 2 reply, 3 like, 4 follow. */
public class Notification {
    public String notificationId;
    public int type;
    public String postId;
    public List<UserForNotification> listUser = new ArrayList<>();
    public long dateTime;
    public boolean seen;

    public Notification() {
    }

    public Notification(String notificationId, int type, String postId, List<UserForNotification> listUser, long dateTime, boolean seen) {
        this.notificationId = notificationId;
        this.type = type;
        this.postId = postId;
        this.listUser = listUser;
        this.dateTime = dateTime;
        this.seen = seen;
    }

    public long getDateTime() {
        return dateTime;
    }

    public ArrayList<String> getListUserId() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            ids.add(user.userId);
        }
        return ids;
    }

    public ArrayList<String> getListUserIdNotSeen() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            // Only users whose own seen flag is false count, whatever the notification's seen
            // field says.
            if (!user.seen) {
                ids.add(user.userId);
            }
        }
        return ids;
    }

    public ArrayList<String> getListCommentIdNotSeen() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserForNotification user : listUser) {
            // Entries without a commentId are skipped, so this list can be shorter than the unseen
            // user list.
            if (!user.seen && user.commentId != null) {
                ids.add(user.commentId);
            }
        }
        return ids;
    }
}

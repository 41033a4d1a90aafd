/*
 * Tests the follow operations in UserRepository against the database, and checks both sides of
 * each relation: the followed user's followerList, the follower's followingList, and the followed
 * user's single follow notification, whose list of user ids grows and shrinks with each follower.
 * One follow passes the followed User object and the other passes only its id, and both must write
 * to the same stored record. The in-memory User is checked straight after the call. AppTest.idle()
 * runs before each read, so the queued writes have landed by then.
 */
package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.AppTest;

/** Follows: both users' lists, at once and stored, and the follow notification. */
public class UserRepositoryTest extends AppTest {
    /**
     * Collects every success flag passed to the shared callback, in call order. The last assertion
     * expects four true entries, one per follow or unfollow call, so a call that never reports
     * back leaves the list short.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final FollowService.BooleanCallback callback = new FollowService.BooleanCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };

    @Test
    public void followAndUnfollowKeepBothListsAndTheNotification() {
        User ann = other("ann");
        User ben = other("ben");
        User cid = other("cid");

        // Ben follows from Ann's profile, Cid from a leaderboard row (by id).
        UserRepository.followUser(ann, ben, callback);
        // The in-memory user is updated at once, without waiting for idle.
        assertTrue(ann.isFollowedByUser(ben.userId));
        assertEquals(Collections.singletonList(ann.userId), ben.followingList);
        UserRepository.addFollower(ann.userId, cid, callback);
        AppTest.idle();
        assertEquals(Arrays.asList(ben.userId, cid.userId), read("User/" + ann.userId, User.class).followerList);
        assertEquals(Collections.singletonList(ann.userId), read("User/" + cid.userId, User.class).followingList);
        List<Notification> notifications = read("User/" + ann.userId, User.class).notificationsList;
        assertEquals(1, notifications.size());
        // Both follows produce one notification of type 4, not one each, and it lists the
        // followers in the order they followed.
        assertEquals(4, notifications.get(0).type);
        assertEquals(Arrays.asList(ben.userId, cid.userId), notifications.get(0).getListUserId());

        UserRepository.unfollowUser(ann, ben, callback);
        assertFalse(ann.isFollowedByUser(ben.userId));
        AppTest.idle();
        assertEquals(Collections.singletonList(cid.userId), read("User/" + ann.userId, User.class).followerList);
        assertTrue(read("User/" + ben.userId, User.class).followingList.isEmpty());
        // Unfollowing takes Ben out of the notification's id list, but the notification stays
        // while Cid still follows.
        assertEquals(Collections.singletonList(cid.userId), read("User/" + ann.userId, User.class).notificationsList.get(0).getListUserId());

        UserRepository.removeFollower(ann.userId, cid, callback);
        AppTest.idle();
        User stored = read("User/" + ann.userId, User.class);
        assertTrue(stored.followerList.isEmpty());
        // Once the last follower is gone, the notification itself is removed rather than left with
        // an empty id list.
        assertTrue(stored.notificationsList.isEmpty());
        assertEquals(Arrays.asList(true, true, true, true), results);
    }
}

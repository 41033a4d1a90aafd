package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Follows: both users' lists, at once and stored, and the follow notification. */
@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {
    private final List<Boolean> results = new ArrayList<>();
    private final FollowService.BooleanCallback callback = new FollowService.BooleanCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };

    @Before
    public void setUp() {
        SocialData.reset();
    }

    @Test
    public void followAndUnfollowKeepBothListsAndTheNotification() {
        User ann = SocialData.user("ann");
        User ben = SocialData.user("ben");
        User cid = SocialData.user("cid");

        // Ben follows from Ann's profile, Cid from a leaderboard row (by id).
        UserRepository.followUser(ann, ben, callback);
        assertTrue(ann.isFollowedByUser("ben"));
        assertEquals(Collections.singletonList("ann"), ben.followingList);
        UserRepository.addFollower("ann", cid, callback);
        SocialData.idle();
        assertEquals(Arrays.asList("ben", "cid"), SocialData.read("User/ann", User.class).followerList);
        assertEquals(Collections.singletonList("ann"), SocialData.read("User/cid", User.class).followingList);
        List<Notification> notifications = SocialData.read("User/ann", User.class).notificationsList;
        assertEquals(1, notifications.size());
        assertEquals(4, notifications.get(0).type);
        assertEquals(Arrays.asList("ben", "cid"), notifications.get(0).getListUserId());

        UserRepository.unfollowUser(ann, ben, callback);
        assertFalse(ann.isFollowedByUser("ben"));
        SocialData.idle();
        assertEquals(Collections.singletonList("cid"), SocialData.read("User/ann", User.class).followerList);
        assertTrue(SocialData.read("User/ben", User.class).followingList.isEmpty());
        assertEquals(Collections.singletonList("cid"), SocialData.read("User/ann", User.class).notificationsList.get(0).getListUserId());

        UserRepository.removeFollower("ann", cid, callback);
        SocialData.idle();
        User stored = SocialData.read("User/ann", User.class);
        assertTrue(stored.followerList.isEmpty());
        assertTrue(stored.notificationsList.isEmpty());
        assertEquals(Arrays.asList(true, true, true, true), results);
    }
}

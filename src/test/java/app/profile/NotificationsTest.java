/*
 * Checks the signed-in user's side of notifications. Another user's follow, like or comment,
 * written through the repositories, must show a badge and a snackbar on the home screen or a count
 * on the feed. From there a list of notifications opens, and a row leads to the follower's profile
 * or to the liked post. Each test signs in through Social before the other user acts, then idles
 * so the database listeners deliver. Opening the list marks the stored notifications seen.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.post.CommentRepository;
import app.post.PostRepository;
import app.post.UserRepository;
import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testing.AppTest;

/** What another user does reaches the signed-in user as notifications, which lead on when opened. */
public class NotificationsTest extends AppTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
    }

    @Test
    public void aFollowShowsTheBadgeAndSnackbarAndOpensTheFollowersProfile() {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        User bob = other("Bob");

        // With a null callback the follow is still stored, and it is observed only through the
        // signed-in user's listeners.
        UserRepository.addFollower(ann.userId, bob, null);
        AppTest.idle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.vie_home_feed_badge).getVisibility());
        // The snackbar's text and action are found by the Material library's ids under the
        // activity's view.
        assertEquals("You have new notifications", ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTest.idleFor(500);
        RecyclerView list = find(Social.top(home, NotificationFragment.class).getView(), RecyclerView.class);
        // Rows are found by their displayed text, which is built from the other user's name and
        // the action.
        row(list, "Bob recently started following you").performClick();
        AppTest.idleFor(500);

        assertEquals("Bob", ((TextView) Social.top(home, ProfileFragment.class).getView().findViewById(R.id.txt_profile_user_name)).getText().toString());
        // Opening the row marks the follow notification seen in the stored user record.
        assertTrue(read("User/" + ann.userId, User.class).notificationsList.get(0).seen);
    }

    @Test
    public void aRecycledRowShowsNoAvatarOfTheNotificationBefore() throws Exception {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        User bob = other("Bob");
        // Only Bob has an avatar, so the row for Cid's like has none to show.
        bob.avatarUrl = Social.avatar();
        UserRepository.addFollower(ann.userId, bob, null);
        new PostRepository().likePost(publish(ann, "my frame"), other("Cid"), null);
        AppTest.idle();

        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTest.idleFor(500);
        RecyclerView list = find(Social.top(home, NotificationFragment.class).getView(), RecyclerView.class);
        // The row that showed Bob's follow is rebound to position 0, which holds Cid's like, and
        // it must not keep Bob's photo.
        View row = Social.rebind(list, "Bob recently started following you", R.id.imv_item_notification_avatar, 0);

        assertEquals("Cid recently liked your post", ((TextView) row.findViewById(R.id.txt_item_notification_content)).getText().toString());
        assertFalse(Social.showsPhoto(row.findViewById(R.id.imv_item_notification_avatar)));
    }

    @Test
    public void aLikeAndACommentOpenThePostFromTheFeedBadge() throws Exception {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        final List<Post> published = new ArrayList<>();
        // Published directly rather than through the screen; the callback keeps the post so the
        // like and comment can target it.
        PostRepository.publishPost(AppTest.photo(home, 100, 100), ann, "my frame", new ArrayList<String>(), false, new PostRepository.PostPublishCallback() {
            @Override
            public void onSuccess(Post post) {
                published.add(post);
            }

            @Override
            public void onError() {
            }
        });
        AppTest.idle();
        // The feed is open before Bob acts, so its badge must update while it is shown.
        home.findViewById(R.id.btn_main_feed).performClick();
        AppTest.idleFor(500);
        User bob = other("Bob");

        new PostRepository().likePost(published.get(0), bob, null);
        AppTest.idle();
        CommentRepository.postComment(published.get(0), "nice one", System.currentTimeMillis(), bob, ok -> { });
        AppTest.idle();

        View feed = Social.top(home, SocialFeedFragment.class).getView();
        // One like plus one comment gives a badge of 2.
        assertEquals("2", ((TextView) feed.findViewById(R.id.txt_social_badge)).getText().toString());
        feed.findViewById(R.id.fml_notification_badge).performClick();
        AppTest.idleFor(500);
        NotificationFragment notifications = Social.top(home, NotificationFragment.class);
        RecyclerView list = find(notifications.getView(), RecyclerView.class);
        row(list, "Bob recently liked your post").performClick();
        AppTest.idleFor(500);

        List<String> post = texts(Social.top(home, SocialFeedFragment.class).getView());
        // The post must show its caption with one like and one comment; the text list doubles as
        // the failure message.
        assertTrue(post.toString(), post.contains("my frame") && post.contains("1 like") && post.contains("1 comment"));
        View back = notifications.getView().findViewById(R.id.back_button);
        // Back is pressed twice before the notification list is gone.
        back.performClick();
        AppTest.idle();
        back.performClick();
        AppTest.idle();
        assertNull(Social.top(home, NotificationFragment.class));
        // Every notification ends up seen, including the comment that was never opened.
        for (Notification notification : read("User/" + ann.userId, User.class).notificationsList) {
            assertTrue(notification.seen);
        }
    }
}

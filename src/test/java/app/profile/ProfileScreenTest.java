/*
 * Checks the signed-in user's profile tab and another user's profile reached from the feed. setUp
 * starts home, creates Ben as another user and signs in as Ann, so Ann is the session user in
 * every test. Posts and follows are seeded through publish and UserRepository before the tab
 * opens. The header values are read from inside the profile fragment's container.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.post.UserRepository;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import testing.AppTest;

/** The profile tab and another user's profile opened from the feed. */
public class ProfileScreenTest extends AppTest {
    private MainActivity home;
    private User ann;
    private User ben;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
        ben = other("Ben");
        ann = Social.signIn("Ann");
    }

    @Test
    public void profileTabShowsCountsAndTheGridOfPosts() throws Exception {
        publish(ann, "older");
        publish(ann, "newer");
        // The counts below show that followUser(ann, ben) gives ann one follower and no following,
        // so the second argument is the user who follows.
        UserRepository.followUser(ann, ben, null);
        AppTest.idle();
        // Signs in again so the session User is read after the posts and the follow were written.
        ann = Social.signIn("Ann");

        openProfile();

        assertEquals("Ann", text(R.id.txt_profile_user_name));
        // Two published posts give a posted count of 2 and two cells in the grid.
        assertEquals("2", text(R.id.txt_profile_posted));
        assertEquals("1", text(R.id.txt_profile_follower));
        assertEquals("0", text(R.id.txt_profile_following));
        RecyclerView grid = home.findViewById(R.id.rcv_profile_list_post);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void followerAndFollowingCountsOpenTheirUserLists() throws Exception {
        User cid = other("Cid");
        UserRepository.followUser(ann, ben, null);
        UserRepository.followUser(cid, ann, null);
        AppTest.idle();
        openProfile();

        home.findViewById(R.id.ll_profile_follower).performClick();
        AppTest.idleFor(500);
        // Social.text binds row 0 itself, so the check does not depend on the list having been
        // laid out.
        assertEquals("Ben", Social.text(userList(), 0, R.id.txt_item_list_user_name));

        home.findViewById(R.id.ll_profile_following).performClick();
        AppTest.idleFor(500);
        assertEquals("Cid", Social.text(userList(), 0, R.id.txt_item_list_user_name));
    }

    @Test
    public void gridPostOpensThePostViewerAtThatPost() throws Exception {
        // Five posts, which the viewer lists newest first, so grid cell 3 holds "post 1".
        for (int i = 0; i < 5; i++) {
            publish(ann, "post " + i);
        }
        openProfile();

        // Tapping cell 3 opens the post viewer with the author's name as header. It holds all five
        // posts, and its first visible position is 3, the tapped post.
        row(home.findViewById(R.id.rcv_profile_list_post), 3).performClick();
        AppTest.idleFor(500);

        View viewer = Social.top(home, SocialFeedFragment.class).getView();
        assertEquals("Ann", ((TextView) viewer.findViewById(R.id.textView_header)).getText().toString());
        RecyclerView posts = viewer.findViewById(R.id.rcv_social_main);
        assertEquals(Arrays.asList("post 4", "post 3", "post 2", "post 1", "post 0"), Social.captions(posts));
        assertEquals(3, ((LinearLayoutManager) posts.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void followThenUnfollowOnTheAuthorsProfile() throws Exception {
        publish(ben, "sunny");
        home.findViewById(R.id.btn_main_feed).performClick();
        AppTest.idleFor(500);
        // Tapping the author's title on feed row 0 opens that author's profile as a new
        // ProfileFragment.
        row(home.findViewById(R.id.rcv_social_main), 0).findViewById(R.id.txt_item_social_title).performClick();
        AppTest.idle();

        View profile = Social.top(home, ProfileFragment.class).getView();
        TextView follow = profile.findViewById(R.id.btn_profile_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        AppTest.idle();
        assertEquals("Following", follow.getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.txt_profile_follower)).getText().toString());
        // Following writes the signed-in user's id into the author's follower list. The second tap
        // removes it, and the button text flips back each time.
        assertEquals(Arrays.asList(ann.userId), read("User/" + ben.userId, User.class).followerList);

        follow.performClick();
        AppTest.idle();
        assertEquals("Follow", follow.getText().toString());
        assertTrue(read("User/" + ben.userId, User.class).followerList.isEmpty());
    }

    private void openProfile() {
        click(home, R.id.btn_main_profile);
    }

    private RecyclerView userList() {
        return Social.top(home, SocialUserListFragment.class).getView().findViewById(R.id.rcv_social_list_user);
    }

    /**
     * The lookup is limited to the profile tab's container, so views with the same id in other
     * fragments are not matched.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(R.id.fml_main_profile_fragment).findViewById(id)).getText().toString();
    }
}

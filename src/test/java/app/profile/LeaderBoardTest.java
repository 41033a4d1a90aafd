/*
 * Runs the leaderboard screen inside MainActivity against seeded database content. It checks what
 * each board page lists, and that a follow from a row writes both users' lists and a type 4
 * notification. It also checks that a failed follow turns the row back, that recycled rows drop
 * old avatars, and that a false leaderBoardActive config shows the maintenance message in a dialog
 * instead of opening the board. setUp starts a fresh home activity for each test, and every test
 * that reads a page first taps the leaderboard button and waits for the pages to fill.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import session.UserSession;
import testing.AppTest;

/** The leaderboard tab: ranked users per board, follow and profile from a row, the maintenance switch. */
public class LeaderBoardTest extends AppTest {
    /**
     * The home activity for the current test, created in setUp.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
    }

    @Test
    public void theTabsRankTheSeededUsersAndARowFollowsAndOpensTheProfile() {
        User dee = Social.signInWithGoogle(home, "dee", "Dee Roy");
        home.findViewById(R.id.btn_main_leader_board).performClick();
        // Half a second lets the board's data arrive and the pager create its pages before they
        // are read.
        AppTest.idleFor(500);
        LeaderBoardFragment board = Social.top(home, LeaderBoardFragment.class);
        RecyclerView tabs = board.getView().findViewById(R.id.rcv_leader_board_header);
        assertEquals(Arrays.asList("Most liked", "Most followed"), texts(tabs));
        // Each page starts with a header, then three texts per user: name, count and follow label.
        // The liked board orders Ben, Ann and Cid by likes, 120 then 42 then 15.
        assertEquals(Arrays.asList("Most liked this week", "Ben", "120 likes", "Follow", "Ann", "42 likes", "Follow", "Cid", "15 likes", "Follow"),
                texts(page(board, 0)));

        row(tabs, "Most followed").findViewById(R.id.btn_item_leader_board_tab).performClick();
        AppTest.idleFor(500);
        // Tapping the second tab moves the pager to index 1.
        assertEquals(1, ((ViewPager) board.getView().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView followed = page(board, 1);
        assertEquals(Arrays.asList("Most followed this week", "Cid", "21 followers", "Follow", "Ann", "7 followers", "Follow", "Ben", "3 followers", "Follow"),
                texts(followed));
        row(followed, "Cid").findViewById(R.id.btn_item_leader_board_follow).performClick();
        AppTest.idle();

        // After the write, the tapped row's label reads Following.
        assertTrue(texts(row(followed, "Cid")).contains("Following"));
        // Leaderboard rows address users by seeded ids such as seed-user-cid, so the follow is
        // stored under that id on both sides.
        assertEquals(Collections.singletonList("seed-user-cid"), read("User/" + dee.userId, User.class).followingList);
        User cid = read("User/seed-user-cid", User.class);
        assertEquals(Collections.singletonList(dee.userId), cid.followerList);
        assertEquals(4, cid.notificationsList.get(0).type);

        // A tap on the row body, not its follow button, opens that user's profile.
        row(followed, "Ann").performClick();
        AppTest.idleFor(500);
        assertEquals("Ann", ((TextView) Social.top(home, ProfileFragment.class).getView().findViewById(R.id.txt_profile_user_name)).getText().toString());
    }

    @Test
    public void aFollowThatFailsTurnsTheRowBack() {
        Social.signInWithGoogle(home, "dee", "Dee Roy");
        // Ben's stored user record is removed before the board loads, so his follow fails and the
        // row must read Follow again.
        FirebaseDatabase.getInstance().getReference("User/seed-user-ben").removeValue();
        home.findViewById(R.id.btn_main_leader_board).performClick();
        AppTest.idleFor(500);
        RecyclerView liked = page(Social.top(home, LeaderBoardFragment.class), 0);

        row(liked, "Ben").findViewById(R.id.btn_item_leader_board_follow).performClick();
        AppTest.idle();

        assertEquals(Arrays.asList("Ben", "120 likes", "Follow"), texts(row(liked, "Ben")));
    }

    @Test
    public void aRecycledRowShowsNoAvatarOfTheUserBefore() throws Exception {
        // Gives one seeded entry of the first board an avatar, so a recycled row has a photo it
        // could carry over.
        FirebaseDatabase.getInstance().getReference("LeaderBoard/list/0/list/1/avatarUrl").setValue(Social.avatar());
        home.findViewById(R.id.btn_main_leader_board).performClick();
        AppTest.idleFor(500);

        View row = Social.rebind(page(Social.top(home, LeaderBoardFragment.class), 0), "Ben", R.id.imv_item_leader_board_avatar, 2);

        assertEquals("Ann", ((TextView) row.findViewById(R.id.txt_item_list_user_name)).getText().toString());
        // The rebound row now shows Ann, and its image view must not keep the photo from the row's
        // earlier binding.
        assertFalse(Social.showsPhoto(row.findViewById(R.id.imv_item_leader_board_avatar)));
    }

    @Test
    public void anInactiveLeaderBoardShowsTheMaintenanceMessage() {
        // Both config values are written before the click, because the button decides from them.
        FirebaseDatabase.getInstance().getReference("Config").child("leaderBoardActive").setValue(false);
        FirebaseDatabase.getInstance().getReference("Config").child("leaderBoardMaintenanceMessage").setValue("Back on Monday");

        click(home, R.id.btn_main_leader_board);

        // The session's copy of the config follows the database change.
        assertFalse(UserSession.config.leaderBoardActive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Back on Monday"));
        // No board fragment is added while the board is inactive.
        assertNull(Social.top(home, LeaderBoardFragment.class));
    }

    /** The list of the board's page at index, as the pager holds it. */
    private static RecyclerView page(LeaderBoardFragment board, int index) {
        ViewPager pager = board.getView().findViewById(R.id.viewpager);
        // instantiateItem returns the pager's fragment for that index, creating it if needed.
        // finishUpdate then commits the adapter's pending transaction, so the page has a view to
        // search.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return find(page.getView(), RecyclerView.class);
    }
}

package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.post.PostRepository;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import testing.AppTest;

/** The feed tab: recent posts, paging, categories, hash tags and a post from a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SocialFeedTest {
    private ContentServer server;
    private MainActivity home;
    private User ann;
    private User ben;

    @Before
    public void setUp() throws Exception {
        AppTest.resetData();
        server = AppTest.startServer();
        home = AppTest.startHome();
        ben = Social.other("Ben");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedTabShowsRecentPostsNewestFirstAndNoFillAdsLeaveNoRows() throws Exception {
        for (int i = 0; i < 4; i++) {
            Social.publish(ben, "post " + i);
        }
        ann = Social.signIn("Ann");

        RecyclerView list = openFeed();

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("post 3", "post 2", "post 1", "post 0"), Social.captions(list));
        assertEquals("Ben", Social.text(list, 0, R.id.txt_item_social_title));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 14; i++) {
            Social.publish(ben, "post " + i);
        }
        RecyclerView list = openFeed();
        assertEquals(10, Social.captions(list).size());

        list.scrollBy(0, 100000);
        AppTest.idle();

        List<String> shown = Social.captions(list);
        assertEquals(14, shown.size());
        assertEquals("post 0", shown.get(13));
    }

    @Test
    public void scrollingPastAFullLastPageEndsPaging() throws Exception {
        for (int i = 0; i < 10; i++) {
            Social.publish(ben, "post " + i);
        }
        RecyclerView list = openFeed();
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        AppTest.idle();
        list.scrollBy(0, 100000);
        AppTest.idle();

        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(10, Social.captions(list).size());
    }

    @Test
    public void funnyCategoryShowsItsTagsInHahaModeWithHahaAndNotFunny() throws Exception {
        Social.publish(ben, "plain #frame", "frame");
        Post meme = Social.publish(ben, "joke #meme", "meme");
        ann = Social.signIn("Ann");
        RecyclerView list = openFeed();

        RecyclerView chips = home.findViewById(R.id.rcv_social_hash_tag_category);
        assertEquals("Funny", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        AppTest.idleFor(500);

        assertEquals(Arrays.asList("joke #meme"), Social.captions(list));
        View row = Social.row(list, 1);
        assertEquals("Haha", ((TextView) row.findViewById(R.id.txt_item_social_like_btn)).getText().toString());
        row.findViewById(R.id.btn_item_social_like).performClick();
        AppTest.idle();
        row.findViewById(R.id.btn_item_social_not_funny).performClick();
        AppTest.idle();

        Post stored = Social.read("Post/" + meme.postId, Post.class);
        assertEquals(Arrays.asList(ann.userId), stored.likedList);
        assertTrue(stored.notFunnyList.containsKey(ann.userId));
    }

    @Test
    public void hashTagInACaptionOpensThatTagsFeed() throws Exception {
        Social.publish(ben, "plain #frame", "frame");
        Social.publish(ben, "joke #meme", "meme");
        RecyclerView list = openFeed();

        TextView caption = Social.row(list, 0).findViewById(R.id.txt_item_social_caption);
        ClickableSpan[] tags = ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class);
        tags[0].onClick(caption);
        AppTest.idleFor(500);

        SocialFeedFragment tagFeed = top(SocialFeedFragment.class);
        assertEquals("#meme", ((TextView) tagFeed.getView().findViewById(R.id.textView_header)).getText().toString());
        assertEquals(Arrays.asList("joke #meme"), Social.captions(tagFeed.getView().findViewById(R.id.rcv_social_main)));
    }

    @Test
    public void notificationOfALikeOpensThatPost() throws Exception {
        ann = Social.signIn("Ann");
        Post post = Social.publish(ann, "mine");
        new PostRepository().likePost(post, ben, null);
        AppTest.idle();
        ann = Social.signIn("Ann");
        openFeed();

        TextView badge = home.findViewById(R.id.txt_social_badge);
        assertEquals("1", badge.getText().toString());
        home.findViewById(R.id.fml_notification_badge).performClick();
        AppTest.idleFor(500);
        RecyclerView notifications = top(NotificationFragment.class).getView().findViewById(R.id.notification_list);
        Social.row(notifications, 0).performClick();
        AppTest.idleFor(500);

        SocialFeedFragment single = top(SocialFeedFragment.class);
        assertEquals(Arrays.asList("mine"), Social.captions(single.getView().findViewById(R.id.rcv_social_main)));
    }

    private <T extends Fragment> T top(Class<T> type) {
        return Social.top(home, type);
    }

    private RecyclerView openFeed() {
        home.findViewById(R.id.btn_main_feed).performClick();
        AppTest.idleFor(500);
        return home.findViewById(R.id.fml_main_feeds_fragment).findViewById(R.id.rcv_social_main);
    }
}

package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTest;

/** The feed tab: recent posts, paging, categories and hash tags. */
public class SocialFeedTest extends AppTest {
    private MainActivity home;
    private User ann;
    private User ben;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
        ben = other("Ben");
    }

    @Test
    public void feedTabShowsRecentPostsNewestFirstAndNoFillAdsLeaveNoRows() throws Exception {
        for (int i = 0; i < 4; i++) {
            publish(ben, "post " + i);
        }
        ann = Social.signIn("Ann");

        RecyclerView list = Social.openFeed(home);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("post 3", "post 2", "post 1", "post 0"), Social.captions(list));
        assertEquals("Ben", Social.text(list, 0, R.id.txt_item_social_title));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 14; i++) {
            publish(ben, "post " + i);
        }
        RecyclerView list = Social.openFeed(home);
        assertEquals(10, Social.captions(list).size());

        list.scrollBy(0, 100000);
        AppTest.idle();

        List<String> newestFirst = new ArrayList<>();
        for (int i = 13; i >= 0; i--) {
            newestFirst.add("post " + i);
        }
        assertEquals(newestFirst, Social.captions(list));
    }

    @Test
    public void scrollingPastAFullLastPageEndsPaging() throws Exception {
        for (int i = 0; i < 10; i++) {
            publish(ben, "post " + i);
        }
        RecyclerView list = Social.openFeed(home);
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
        publish(ben, "plain #frame", "frame");
        Post meme = publish(ben, "joke #meme", "meme");
        ann = Social.signIn("Ann");
        RecyclerView list = Social.openFeed(home);

        RecyclerView chips = home.findViewById(R.id.rcv_social_hash_tag_category);
        assertEquals("Funny", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        AppTest.idleFor(500);

        assertEquals(Arrays.asList("joke #meme"), Social.captions(list));
        View row = row(list, 1);
        assertEquals("Haha", ((TextView) row.findViewById(R.id.txt_item_social_like_btn)).getText().toString());
        row.findViewById(R.id.btn_item_social_like).performClick();
        AppTest.idle();
        row.findViewById(R.id.btn_item_social_not_funny).performClick();
        AppTest.idle();

        Post stored = read("Post/" + meme.postId, Post.class);
        assertEquals(Arrays.asList(ann.userId), stored.likedList);
        assertTrue(stored.notFunnyList.containsKey(ann.userId));
    }

    @Test
    public void hashTagInACaptionOpensThatTagsFeed() throws Exception {
        publish(ben, "plain #frame", "frame");
        publish(ben, "joke #meme", "meme");
        RecyclerView list = Social.openFeed(home);

        TextView caption = row(list, 0).findViewById(R.id.txt_item_social_caption);
        ClickableSpan[] tags = ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class);
        tags[0].onClick(caption);
        AppTest.idleFor(500);

        SocialFeedFragment tagFeed = Social.top(home, SocialFeedFragment.class);
        assertEquals("#meme", ((TextView) tagFeed.getView().findViewById(R.id.textView_header)).getText().toString());
        assertEquals(Arrays.asList("joke #meme"), Social.captions(tagFeed.getView().findViewById(R.id.rcv_social_main)));
    }
}

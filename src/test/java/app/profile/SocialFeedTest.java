/*
 * Exercises the feed tab: newest-first order, paging in pages of ten, row recycling, the GIF
 * loader, ad banners, category chips and clickable hash tags. Posts are seeded with publish before
 * the feed opens. Rows are read through Social.captions and Social.text, which bind through the
 * adapter. Ben, created in setUp, is the usual author, while Ann signs in only where a viewer is
 * needed.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.post.UserRepository;
import app.social.list.SocialFeedAdapter;
import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

        // Four posts give exactly four items, so ad rows that get no ad leave no empty rows
        // behind. The title on row 0 is the author's name.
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
        // With 14 posts the first page holds 10. Scrolling to the end loads the other 4, giving
        // all 14 newest first.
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
        // Exactly ten posts give 11 items, one more than there are post rows. After scrolling to
        // the end twice, that extra row is gone, ten posts remain, and nothing is logged under the
        // WrapContentLinearLayout tag.
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        AppTest.idle();
        list.scrollBy(0, 100000);
        AppTest.idle();

        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(10, Social.captions(list).size());
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("WrapContentLinearLayout"));
    }

    @Test
    public void aRecycledRowShowsNoAuthorOfThePostBefore() throws Exception {
        ben.avatarUrl = Social.avatar();
        UserRepository.saveUser(ben);
        publish(ben, "framed");
        User gus = other("Gus");
        publish(gus, "orphan");
        // Removing Gus's User record leaves his post with no author to show. Being the newer post,
        // it sits at position 0.
        FirebaseDatabase.getInstance().getReference("User").child(gus.userId).removeValue();
        RecyclerView list = Social.openFeed(home);

        // Binds the holder of the row that showed Ben's photo to the orphan post. The row must
        // then show no title and no photo, not Ben's.
        View row = Social.rebind(list, "framed", R.id.imv_social_avatar, 0);

        assertEquals("", ((TextView) row.findViewById(R.id.txt_item_social_title)).getText().toString());
        assertFalse(Social.showsPhoto(row.findViewById(R.id.imv_social_avatar)));
    }

    @Test
    public void aGifLoaderStopsWhenTheGifFailsAndWhenItsRowShowsAnotherPost() throws Exception {
        Post first = publish(ben, "first gif");
        Post second = publish(ben, "second gif");
        // Both posts are marked imageType 1, and the newer post, at row 0, has its image file
        // deleted so its load fails.
        FirebaseDatabase.getInstance().getReference("Post/" + first.postId + "/imageType").setValue(1);
        FirebaseDatabase.getInstance().getReference("Post/" + second.postId + "/imageType").setValue(1);
        new File(Uri.parse(second.imagePath).getPath()).delete();
        RecyclerView list = Social.openFeed(home);
        View row = row(list, 0);
        View loader = row.findViewById(R.id.lav_item_social_loading);

        // The first tap starts loading the missing GIF, and the loader hides once the load fails.
        // The second tap shows it again, and binding the row to position 1, the other post, hides
        // it at once.
        row.findViewById(R.id.imv_item_social_preview).performClick();
        AppTest.waitFor(() -> loader.getVisibility() == View.GONE);
        row.findViewById(R.id.imv_item_social_preview).performClick();
        assertEquals(View.VISIBLE, loader.getVisibility());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void aBannerShownAgainInAnotherRowMovesThere() {
        // An adapter over a single AdView. Binding two holders to that one item must leave the
        // banner as the only child of the second holder's ad container, so the view moves rather
        // than being added twice.
        SocialFeedAdapter adapter = new SocialFeedAdapter(new ArrayList<Object>(Collections.singletonList(new AdView(home))), home);
        RecyclerView.ViewHolder first = adapter.createViewHolder(new FrameLayout(home), adapter.getItemViewType(0));
        RecyclerView.ViewHolder second = adapter.createViewHolder(new FrameLayout(home), adapter.getItemViewType(0));

        adapter.bindViewHolder(first, 0);
        adapter.bindViewHolder(second, 0);

        assertEquals(1, ((ViewGroup) second.itemView.findViewById(R.id.ll_item_social_ad_rectangle)).getChildCount());
    }

    @Test
    public void funnyCategoryShowsItsTagsInHahaModeWithHahaAndNotFunny() throws Exception {
        // The third publish argument gives each post its category, and chip 1, "Funny", keeps only
        // the meme post.
        publish(ben, "plain #frame", "frame");
        Post meme = publish(ben, "joke #meme", "meme");
        ann = Social.signIn("Ann");
        RecyclerView list = Social.openFeed(home);

        RecyclerView chips = home.findViewById(R.id.rcv_social_hash_tag_category);
        assertEquals("Funny", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        AppTest.idleFor(500);

        assertEquals(Arrays.asList("joke #meme"), Social.captions(list));
        // In this mode the like button reads "Haha". Tapping it puts the viewer's id in likedList,
        // and tapping not-funny adds the viewer as a key of notFunnyList.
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
        // Row 0 is the newer post, "joke #meme", so its first clickable span is #meme. Calling
        // onClick on it opens a SocialFeedFragment headed "#meme" that holds only that post.
        ClickableSpan[] tags = ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class);
        tags[0].onClick(caption);
        AppTest.idleFor(500);

        SocialFeedFragment tagFeed = Social.top(home, SocialFeedFragment.class);
        assertEquals("#meme", ((TextView) tagFeed.getView().findViewById(R.id.textView_header)).getText().toString());
        assertEquals(Arrays.asList("joke #meme"), Social.captions(tagFeed.getView().findViewById(R.id.rcv_social_main)));
    }
}

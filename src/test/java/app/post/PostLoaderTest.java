/*
 * Pages through posts by tag the way the feed does and checks that every post appears exactly
 * once. For a category, tag keys are filled a page at a time, and each load returns the next keys
 * until none remain.
 */
package app.post;

import static org.junit.Assert.assertEquals;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import testing.AppTest;

/** Hash tag feeds: paging gives each post once, newest first for a tag, hidden ones left out. */
public class PostLoaderTest extends AppTest {
    private User ann;
    /**
     * Replaced by each category load's callback, which decides when the loop ends.
     */
    private Map<String, String> pagingKeys;

    @Before
    public void setUp() {
        ann = other("ann");
    }

    @Test
    public void tagPagesGiveEachPostOnceNewestFirst() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Inserting at 0 leaves the newest post first.
            newestFirst.add(0, publish(ann, "caption", "cat").postId);
        }

        // As SocialFeedFragment pages: the next page ends at the oldest post shown, which it drops.
        List<String> shown = new ArrayList<>();
        List<Post> page = loadPosts(null);
        while (true) {
            // Each page arrives oldest first, so it is read backwards to show newest first.
            for (int i = page.size() - 1; i >= 0; i--) {
                shown.add(page.get(i).postId);
            }
            // With 5 posts and page size 2 the pages are [p4,p5], then [p3,p4] trimmed to [p3],
            // then [p2], then [p1], and finally [p1] alone, which ends the loop.
            page = loadPosts(page.get(0).postId);
            if (page.size() <= 1) {
                break;
            }
            // The last entry is the anchor post, already shown by the previous page.
            page.remove(page.size() - 1);
        }
        assertEquals(newestFirst, shown);
    }

    @Test
    public void categoryPagesGiveEachPostOnceWithoutHiddenOnes() throws Exception {
        HashTagCategory category = new HashTagCategory();
        category.hashTagList = Arrays.asList("Meme", "troll", "lol");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Eight posts, half tagged meme and troll, half lol; the category's mixed-case tags
            // must still match them.
            expected.add(publish(ann, "caption", "meme", "troll").postId);
            expected.add(publish(ann, "caption", "lol").postId);
        }
        // Hides the first post under both its tags, so it drops out of the expected list.
        PostLoader.updateTags(expected.remove(0), Arrays.asList("meme", "troll"), true);

        // As SocialFeedFragment pages a category, with one page size for tags and posts per tag.
        List<String> shown = new ArrayList<>();
        pagingKeys = new HashMap<>();
        // Starts at tag page 0 with two tags per page and returns the tag page to continue from.
        int tagPage = SocialUtils.fillTags(true, category, pagingKeys, 2, 0);
        while (!pagingKeys.isEmpty()) {
            for (Post post : loadHashTagPosts(pagingKeys)) {
                shown.add(post.postId);
            }
            tagPage = SocialUtils.fillTags(false, category, pagingKeys, 2, tagPage);
        }
        // Set equality with equal sizes means no post is missing or repeated.
        assertEquals(new HashSet<>(expected), new HashSet<>(shown));
        assertEquals(expected.size(), shown.size());
    }

    private List<Post> loadPosts(String lastPostId) {
        final List<Post> loaded = new ArrayList<>();
        // The tag is asked for as "Cat" while posts carry "cat", so the lookup must not depend on
        // case.
        new PostLoader().loadPosts(lastPostId, "Cat", 2, true, new PostLoader.PostsLoadedCallback() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                loaded.addAll(posts);
            }
        });
        AppTest.idle();
        return loaded;
    }

    private List<Post> loadHashTagPosts(Map<String, String> keys) {
        final List<Post> loaded = new ArrayList<>();
        new PostLoader().loadHashTagPosts(keys, 2, new PostLoader.HashTagPostsCallback() {
            @Override
            public void onPostsLoaded(Map<String, String> nextKeys, List<Post> posts) {
                pagingKeys = nextKeys;
                if (posts != null) {
                    loaded.addAll(posts);
                }
            }
        });
        AppTest.idle();
        return loaded;
    }
}

package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import session.UserSession;

/** Posts: what publish, like, not-funny and delete keep in Post, User and HashTag, and feed paging. */
@RunWith(RobolectricTestRunner.class)
public class PostRepositoryTest {
    private final PostRepository repository = new PostRepository();
    private final List<Boolean> results = new ArrayList<>();
    private final FollowService.BooleanCallback callback = new FollowService.BooleanCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };
    private User ann;
    private User ben;

    @Before
    public void setUp() {
        SocialData.reset();
        ann = SocialData.user("ann");
        ben = SocialData.user("ben");
    }

    @Test
    public void publishStoresThePostOnceWithItsAuthorAndTags() throws Exception {
        List<Post> published = SocialData.publish(ann, "meme", "cat");

        assertEquals(1, published.size());
        String postId = published.get(0).postId;
        assertEquals(1, SocialData.read("Post").getChildrenCount());
        Post stored = SocialData.read("Post/" + postId, Post.class);
        assertEquals("ann", stored.authorId);
        assertTrue(stored.dateTime < 0);
        assertTrue(new File(Uri.parse(stored.imagePath).getPath()).isFile());
        User author = SocialData.read("User/ann", User.class);
        assertEquals(1, author.postCount);
        assertEquals(Collections.singleton(postId), author.postIdList.keySet());
        assertEquals(false, SocialData.read("HashTag/meme/" + postId + "/hide").getValue());
        assertEquals(false, SocialData.read("HashTag/cat/" + postId + "/hide").getValue());
    }

    @Test
    public void likesKeepTheListsAndNotifyTheAuthorButNotOneself() throws Exception {
        Post post = SocialData.publish(ann, "cat").get(0);

        repository.likePost(post, ben, callback);
        repository.likePost(post, ann, callback);
        SocialData.idle();
        Post stored = SocialData.read("Post/" + post.postId, Post.class);
        assertEquals(Arrays.asList("ben", "ann"), stored.likedList);
        assertEquals("ben", stored.likeDateTimeList.get(0).authorId);
        assertEquals(2, stored.likeDateTimeList.size());
        List<Notification> notifications = SocialData.read("User/ann", User.class).notificationsList;
        assertEquals(1, notifications.size());
        assertEquals(3, notifications.get(0).type);
        assertEquals(post.postId, notifications.get(0).postId);
        assertEquals(Collections.singletonList("ben"), notifications.get(0).getListUserId());

        repository.unlikePost(post, ben, callback);
        SocialData.idle();
        stored = SocialData.read("Post/" + post.postId, Post.class);
        assertEquals(Collections.singletonList("ann"), stored.likedList);
        assertEquals("ann", stored.likeDateTimeList.get(0).authorId);
        assertEquals(1, stored.likeDateTimeList.size());
        assertTrue(SocialData.read("User/ann", User.class).notificationsList.isEmpty());
        assertEquals(Arrays.asList(true, true, true), results);
    }

    @Test
    public void notFunnyMarksHideTheFunnyTagsAtTheThreshold() throws Exception {
        UserSession.config = SocialData.read("Config", Config.class);
        Post post = SocialData.publish(ann, "meme", "cat").get(0);
        List<String> tags = Arrays.asList("Meme", "cat");

        repository.markNotFunny(post, ben, tags);
        repository.markNotFunny(post, SocialData.user("cid"), tags);
        SocialData.idle();
        assertEquals(false, SocialData.read("HashTag/meme/" + post.postId + "/hide").getValue());

        repository.markNotFunny(post, SocialData.user("dan"), tags);
        repository.removeNotFunny(post, ben);
        SocialData.idle();
        Post stored = SocialData.read("Post/" + post.postId, Post.class);
        assertEquals(2, stored.getNotFunnyCount());
        assertFalse(stored.notFunnyList.containsKey("ben"));
        assertEquals(true, SocialData.read("HashTag/meme/" + post.postId + "/hide").getValue());
        assertEquals(false, SocialData.read("HashTag/cat/" + post.postId + "/hide").getValue());
    }

    @Test
    public void deleteRemovesThePostFromItsAuthorTagsAndStorage() throws Exception {
        Post post = SocialData.publish(ann, "cat").get(0);
        Post other = SocialData.publish(ann, "cat").get(0);
        File image = new File(Uri.parse(post.imagePath).getPath());

        repository.deletePost(null, post, ann, Collections.singletonList("cat"));
        SocialData.idle();
        assertFalse(SocialData.read("Post/" + post.postId).exists());
        assertFalse(image.exists());
        User author = SocialData.read("User/ann", User.class);
        assertEquals(1, author.postCount);
        assertEquals(Collections.singleton(other.postId), author.postIdList.keySet());
        assertEquals(Collections.singleton(other.postId), ((Map<?, ?>) SocialData.read("HashTag/cat").getValue()).keySet());

        // Without the author only the post, its image and its tags go.
        repository.deletePost(null, other, null, Collections.singletonList("cat"));
        SocialData.idle();
        assertFalse(SocialData.read("Post").exists());
        assertFalse(SocialData.read("HashTag").exists());
    }

    @Test
    public void feedPagesGiveEachPostOnceNewestFirstWithItsAuthor() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            newestFirst.add(0, SocialData.publish(i % 2 == 0 ? ann : ben).get(0).postId);
        }

        // As SocialFeedFragment pages: the next page ends at the oldest post shown, which it drops.
        List<String> shown = new ArrayList<>();
        List<Post> page = loadRecentPosts(null);
        while (true) {
            for (int i = page.size() - 1; i >= 0; i--) {
                shown.add(page.get(i).postId);
                assertEquals(page.get(i).authorId, page.get(i).author.userId);
            }
            page = loadRecentPosts(page.get(0).postId);
            if (page.size() <= 1) {
                break;
            }
            page.remove(page.size() - 1);
        }
        assertEquals(newestFirst, shown);
    }

    private List<Post> loadRecentPosts(String lastPostId) {
        final List<Post> loaded = new ArrayList<>();
        repository.loadRecentPosts(lastPostId, 3, new PostRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                loaded.addAll(posts);
            }
        });
        SocialData.idle();
        return loaded;
    }
}

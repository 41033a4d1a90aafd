/*
 * Drives PostRepository against the test store and reads back the Post, User and HashTag records.
 * It covers likes and unlikes with the author's notifications, not-funny marks against the
 * threshold from Config, and deleting posts with and without the author.
 */
package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import session.UserSession;
import testing.AppTest;

/** Posts: what like, not-funny and delete keep in Post, User and HashTag. */
public class PostRepositoryTest extends AppTest {
    private final PostRepository repository = new PostRepository();
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Collects callback outcomes in call order; markNotFunny and deletePost take none.
     */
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
        ann = other("ann");
        ben = other("ben");
    }

    @Test
    public void likesKeepTheListsAndNotifyTheAuthorButNotOneself() throws Exception {
        Post post = publish(ann, "caption", "cat");

        repository.likePost(post, ben, callback);
        // The author likes their own post too, which must not notify them.
        repository.likePost(post, ann, callback);
        AppTest.idle();
        Post stored = read("Post/" + post.postId, Post.class);
        // Likes keep their order, with one timestamped entry per like.
        assertEquals(Arrays.asList(ben.userId, ann.userId), stored.likedList);
        assertEquals(ben.userId, stored.likeDateTimeList.get(0).authorId);
        assertEquals(2, stored.likeDateTimeList.size());
        List<Notification> notifications = read("User/" + ann.userId, User.class).notificationsList;
        assertEquals(1, notifications.size());
        // Type 3 is the like notice, naming the post and the liker.
        assertEquals(3, notifications.get(0).type);
        assertEquals(post.postId, notifications.get(0).postId);
        assertEquals(Collections.singletonList(ben.userId), notifications.get(0).getListUserId());

        repository.unlikePost(post, ben, callback);
        AppTest.idle();
        stored = read("Post/" + post.postId, Post.class);
        assertEquals(Collections.singletonList(ann.userId), stored.likedList);
        assertEquals(ann.userId, stored.likeDateTimeList.get(0).authorId);
        assertEquals(1, stored.likeDateTimeList.size());
        // Unliking removes the user from both lists and withdraws the author's notification.
        assertTrue(read("User/" + ann.userId, User.class).notificationsList.isEmpty());
        assertEquals(Arrays.asList(true, true, true), results);
    }

    @Test
    public void notFunnyMarksHideTheFunnyTagsAtTheThreshold() throws Exception {
        // The threshold comes from the stored Config, so it is loaded into the session first.
        UserSession.config = read("Config", Config.class);
        Post post = publish(ann, "caption", "meme", "cat");
        List<String> tags = Arrays.asList("Meme", "cat");

        repository.markNotFunny(post, ben, tags);
        repository.markNotFunny(post, other("cid"), tags);
        AppTest.idle();
        // Two marks stay under the threshold, so the post still shows under meme.
        assertEquals(false, read("HashTag/meme/" + post.postId + "/hide", Boolean.class));

        repository.markNotFunny(post, other("dan"), tags);
        // The third mark hides it; taking one back leaves a count of 2, but the hide flag stays
        // set.
        repository.removeNotFunny(post, ben);
        AppTest.idle();
        Post stored = read("Post/" + post.postId, Post.class);
        assertEquals(2, stored.getNotFunnyCount());
        assertFalse(stored.notFunnyList.containsKey(ben.userId));
        assertEquals(true, read("HashTag/meme/" + post.postId + "/hide", Boolean.class));
        // The cat tag is left visible, so only some of the post's tags get hidden.
        assertEquals(false, read("HashTag/cat/" + post.postId + "/hide", Boolean.class));
    }

    @Test
    public void deleteRemovesThePostFromItsAuthorTagsAndStorage() throws Exception {
        Post post = publish(ann, "caption", "cat");
        Post other = publish(ann, "caption", "cat");
        // The post's image path is a file URI whose file must go with the post.
        File image = new File(Uri.parse(post.imagePath).getPath());

        repository.deletePost(null, post, ann, Collections.singletonList("cat"));
        AppTest.idle();
        assertNull(read("Post/" + post.postId, Object.class));
        assertFalse(image.exists());
        User author = read("User/" + ann.userId, User.class);
        // The author's count and post map drop only the deleted post.
        assertEquals(1, author.postCount);
        assertEquals(Collections.singleton(other.postId), author.postIdList.keySet());
        // The tag keeps only the remaining post.
        assertEquals(Collections.singleton(other.postId), read("HashTag/cat", Map.class).keySet());

        // Without the author only the post, its image and its tags go.
        repository.deletePost(null, other, null, Collections.singletonList("cat"));
        AppTest.idle();
        // Removing the last post and the last tagged post removes the Post and HashTag nodes
        // entirely.
        assertNull(read("Post", Object.class));
        assertNull(read("HashTag", Object.class));
    }
}

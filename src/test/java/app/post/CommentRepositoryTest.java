/*
 * Posts two comments on one post, one by another user and one by the author, then deletes the
 * first. The stored Post and User records are read after each batch of queued writes has settled.
 */
package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.AppTest;

/** Comments: the stored list and the notifications to the post's author and other commenters. */
public class CommentRepositoryTest extends AppTest {
    /**
     * Collects each callback outcome in call order, checked at the end.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final CommentRepository.PostCallback callback = new CommentRepository.PostCallback() {
        @Override
        public void onResult(boolean result) {
            results.add(result);
        }
    };

    @Test
    public void commentsAreStoredAndNotifyTheAuthorAndEarlierCommenters() throws Exception {
        User ann = other("ann");
        User ben = other("ben");
        Post post = publish(ann, "caption");

        CommentRepository.postComment(post, "first", 1000, ben, callback);
        // idle runs the queued asynchronous work so the reads below see the writes.
        AppTest.idle();
        CommentRepository.postComment(post, "reply", 2000, ann, callback);
        AppTest.idle();
        List<Comment> stored = read("Post/" + post.postId, Post.class).commentList;
        assertEquals(2, stored.size());
        // The in-memory post's comment list is updated too, not only storage.
        assertEquals("reply", post.commentList.get(1).content);
        assertSame(ann, post.commentList.get(1).author);
        Notification toAnn = read("User/" + ann.userId, User.class).notificationsList.get(0);
        // Type 1 goes to the post's author and names the commenter.
        assertEquals(1, toAnn.type);
        assertEquals(Collections.singletonList(ben.userId), toAnn.getListUserId());
        Notification toBen = read("User/" + ben.userId, User.class).notificationsList.get(0);
        // Type 2 goes to the earlier commenter and names whoever replied, here the author, who
        // gets no notice of their own comment.
        assertEquals(2, toBen.type);
        assertEquals(Collections.singletonList(ann.userId), toBen.getListUserId());

        CommentRepository.deleteComment(post, post.commentList.get(0), callback);
        AppTest.idle();
        stored = read("Post/" + post.postId, Post.class).commentList;
        assertEquals(Collections.singletonList("reply"), Arrays.asList(stored.get(0).content));
        assertEquals(1, post.commentList.size());
        // Deleting the first comment also removes the author's notification about it.
        assertTrue(read("User/" + ann.userId, User.class).notificationsList.isEmpty());
        // Two posts and one delete each reported success.
        assertEquals(Arrays.asList(true, true, true), results);
    }
}

package app.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Comments: the stored list and the notifications to the post's author and other commenters. */
@RunWith(RobolectricTestRunner.class)
public class CommentRepositoryTest {
    private final List<Boolean> results = new ArrayList<>();
    private final CommentRepository.PostCallback callback = new CommentRepository.PostCallback() {
        @Override
        public void onResult(boolean result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        SocialData.reset();
    }

    @Test
    public void commentsAreStoredAndNotifyTheAuthorAndEarlierCommenters() throws Exception {
        User ann = SocialData.user("ann");
        User ben = SocialData.user("ben");
        Post post = SocialData.publish(ann).get(0);

        CommentRepository.postComment(post, "first", 1000, ben, callback);
        SocialData.idle();
        CommentRepository.postComment(post, "reply", 2000, ann, callback);
        SocialData.idle();
        List<Comment> stored = SocialData.read("Post/" + post.postId, Post.class).commentList;
        assertEquals(2, stored.size());
        assertEquals("reply", post.commentList.get(1).content);
        assertSame(ann, post.commentList.get(1).author);
        Notification toAnn = SocialData.read("User/ann", User.class).notificationsList.get(0);
        assertEquals(1, toAnn.type);
        assertEquals(Collections.singletonList("ben"), toAnn.getListUserId());
        Notification toBen = SocialData.read("User/ben", User.class).notificationsList.get(0);
        assertEquals(2, toBen.type);
        assertEquals(Collections.singletonList("ann"), toBen.getListUserId());

        CommentRepository.deleteComment(post, post.commentList.get(0), callback);
        SocialData.idle();
        stored = SocialData.read("Post/" + post.postId, Post.class).commentList;
        assertEquals(Collections.singletonList("reply"), Arrays.asList(stored.get(0).content));
        assertEquals(1, post.commentList.size());
        assertTrue(SocialData.read("User/ann", User.class).notificationsList.isEmpty());
        assertEquals(Arrays.asList(true, true, true), results);
    }
}

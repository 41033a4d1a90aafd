/*
 * Comment changes fetch the post fresh from the Realtime Database, edit its commentList, write the
 * whole list back and mirror the change on the caller's Post object, then send or withdraw
 * notifications through FollowService. loadComments instead works on comments already in memory
 * and fills in each one's author from UserRepository. Callbacks report true once the write is
 * issued; its completion is not awaited.
 */
package app.post;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments, kept in Post/{postId}/commentList. The post's author is told of a comment (type 1),
 * everyone else who commented on the post of a reply (type 2).
 */
public class CommentRepository {

    public interface CommentsListener {
        void onLoaded(List<Comment> comments);
    }

    public interface PostCallback {
        void onResult(boolean result);
    }

    /** Delivers commentList itself once each comment's author is joined. */
    public void loadComments(final List<Comment> commentList, final CommentsListener listener) {
        // Each author is asked for only once, however many comments they wrote.
        List<String> authorIds = new ArrayList<>();
        for (Comment comment : commentList) {
            if (!authorIds.contains(comment.authorId)) {
                authorIds.add(comment.authorId);
            }
        }
        new UserRepository().loadUsers(authorIds, new UserRepository.UsersCallback() {
            @Override
            public void onUsersLoaded(List<User> users) {
                for (Comment comment : commentList) {
                    for (User user : users) {
                        // A comment whose author is not among the returned users keeps whatever
                        // author it already had. The list passed in is changed in place.
                        if (user.userId.equals(comment.authorId)) {
                            comment.author = user;
                        }
                    }
                }
                listener.onLoaded(commentList);
            }
        });
    }

    /** Adds the comment to the stored post and then to post.commentList, as its last entry. */
    public static void postComment(final Post post, String content, long dateTime, final User user, final PostCallback callback) {
        // The comment id is a fresh push key from the posts reference. The author is set now
        // because notifyComment reads it.
        final Comment comment = new Comment(PostRepository.postsRef().push().getKey(), user.userId, content, dateTime);
        comment.author = user;
        PostRepository.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Post dbPost = snapshot.getValue(Post.class);
                // A missing post, for example one deleted in the meantime, fails without writing
                // anything.
                if (dbPost == null) {
                    callback.onResult(false);
                    return;
                }
                dbPost.commentList.add(comment);
                // Replaces the stored list with the fetched list plus the new comment.
                PostRepository.postsRef().child(post.postId).child("commentList").setValue(dbPost.commentList);
                post.commentList.add(comment);
                // Called after the add, so the new comment is already in dbPost.commentList;
                // notifyComment skips its author as a recipient.
                notifyComment(dbPost, comment, true);
                callback.onResult(true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Removes the comment from the stored post and its notifications. post.commentList is replaced
     * by a list without it, so a list a screen already holds is left to that screen.
     */
    public static void deleteComment(final Post post, final Comment comment, final PostCallback callback) {
        PostRepository.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Post dbPost = snapshot.getValue(Post.class);
                if (dbPost == null) {
                    callback.onResult(false);
                    return;
                }
                // Removes every comment with the same commentId, matching by id rather than by
                // object.
                dbPost.commentList = without(dbPost.commentList, comment);
                PostRepository.postsRef().child(post.postId).child("commentList").setValue(dbPost.commentList);
                post.commentList = without(post.commentList, comment);
                // Recipients come from the comments left after the removal.
                notifyComment(dbPost, comment, false);
                callback.onResult(true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onResult(false);
            }
        });
    }

    private static List<Comment> without(List<Comment> comments, Comment removed) {
        List<Comment> kept = new ArrayList<>();
        for (Comment comment : comments) {
            if (!comment.commentId.equals(removed.commentId)) {
                kept.add(comment);
            }
        }
        return kept;
    }

    /** Sends (added) or takes back the notifications of a comment. */
    private static void notifyComment(Post dbPost, Comment comment, boolean added) {
        List<String> recipients = new ArrayList<>();
        // Index 0 is always the post author, even when they wrote this comment, and gets type 1;
        // each other commenter gets type 2, once each. Example: a post by A has comments by B and
        // C, and C comments again; the recipients are A (type 1) and B (type 2).
        recipients.add(dbPost.authorId);
        for (Comment other : dbPost.commentList) {
            if (!recipients.contains(other.authorId) && !other.authorId.equals(comment.authorId)) {
                recipients.add(other.authorId);
            }
        }
        FollowService followService = new FollowService();
        for (int i = 0; i < recipients.size(); i++) {
            int type = i == 0 ? 1 : 2;
            if (added) {
                User user = comment.author;
                // ServerValue.TIMESTAMP is a marker that the database replaces with its own time
                // when the value is written.
                UserForNotification from = new UserForNotification(user.userId, user.displayName, user.avatarUrl, comment.commentId, ServerValue.TIMESTAMP);
                followService.sendNotification(comment.dateTime, from, dbPost.postId, recipients.get(i), type, null);
            } else {
                // Removal is keyed by post, recipient, comment author, comment id and type: the
                // same values the send used, apart from the time.
                followService.removeNotification(dbPost.postId, recipients.get(i), comment.authorId, comment.commentId, type, null);
            }
        }
    }
}

package app.post;

import com.fennolor.art.studio.social.model.Post;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import session.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds one page of feed posts. The callback is held back until every post's author lookup has
 * reported through AuthorListener.
 */
class FeedListener implements ValueEventListener {
    final PostRepository repository;
    final PostRepository.PostListCallback callback;
    /** Finished author lookups of this page; each load has its own listener, so it starts at zero. */
    int loadCount;

    FeedListener(PostRepository repository, PostRepository.PostListCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        if (callback != null) {
            callback.onPostsLoaded(null);
        }
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        List<Post> list = new ArrayList<>();

        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
        DataSnapshot dataSnapshot;
        Post post;

        while (iterator.hasNext()) {
            dataSnapshot = iterator.next();
            post = dataSnapshot.getValue(Post.class);

            if (post != null) {
                if (UserSession.session != null) {
                    for (String userId : post.likedList) {
                        if (userId.equals(UserSession.session.userId)) {
                            post.setLikedByCurrentUser(true);
                            break;
                        }
                    }
                }
                list.add(post);
            }
        }

        // With no posts no AuthorListener is created, so the empty list has to be returned here.
        if (list.isEmpty()) {
            // No more data to load
            if (callback != null) {
                callback.onPostsLoaded(list);
            }
        }
        // The number of mapped posts is the number of author lookups AuthorListener waits for.
        for (Post listed : list) {
            // Get the author
            UserRepository.fetchUser(listed.authorId, new AuthorListener(this, listed, list.size(), list));
        }
    }
}

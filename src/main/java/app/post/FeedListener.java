package app.post;

import com.fennolor.art.studio.social.model.Post;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import a4.UserSession;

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

        Iterable<DataSnapshot> children = snapshot.b();
        Iterator<DataSnapshot> iterator = children.iterator();
        DataSnapshot dataSnapshot;
        Post post;
        // The number of children is the number of author lookups AuthorListener waits for.
        long postCount = snapshot.c();

        // With no children no AuthorListener is created, so the empty list has to be returned
        // here.
        if (postCount <= 0) {
            // No more data to load
            if (callback != null) {
                callback.onPostsLoaded(list);
            }
        }

        while (iterator.hasNext()) {
            dataSnapshot = iterator.next();
            post = dataSnapshot.g(Post.class);

            if (post != null) {
                if (UserSession.currentUser != null) {
                    for (String userId : post.likedList) {
                        if (userId.equals(UserSession.currentUser.userId)) {
                            post.setLikedByCurrentUser(true);
                            break;
                        }
                    }
                }

                // Get the author
                UserRepository.observeUser(post.authorId, new AuthorListener(this, post, postCount, list));

                // The list is shared with every AuthorListener, so a post added after its listener
                // was registered is still part of the list that listener delivers.
                list.add(post);
            }
        }
    }
}

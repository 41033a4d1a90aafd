/*
 * Finishes one post of a feed page. When the author lookup answers, it attaches the User, marks
 * whether the signed-in user is among that author's followers, and adds one to the page's shared
 * count on FeedListener. Once that count reaches pageSize, the whole list goes to the callback.
 */
package app.post;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import session.UserSession;

import java.util.List;

class AuthorListener implements ValueEventListener {
    final FeedListener feedListener;
    final Post post;
    final long pageSize;
    final List list;

    AuthorListener(FeedListener feedListener, Post post, long pageSize, List list) {
        this.feedListener = feedListener;
        this.post = post;
        this.pageSize = pageSize;
        this.list = list;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled lookup is counted too, so the page is still delivered, with this post's
        // author left unset. Without it the count would stay below pageSize and the callback would
        // never run.
        feedListener.loadCount++;
        if (feedListener.callback != null && feedListener.loadCount >= pageSize) {
            feedListener.callback.onPostsLoaded(list);
        }
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        feedListener.loadCount++;

        if (snapshot != null) {
            User author = snapshot.getValue(User.class);
            if (author != null) {
                post.author = author;
                if (UserSession.session != null) {
                    for (String followerId : author.followerList) {
                        if (followerId.equals(UserSession.session.userId)) {
                            post.author.followByCurrentUser(true);
                            break;
                        }
                    }
                }
            }
        }

        if (feedListener.callback != null && feedListener.loadCount >= pageSize) {
            feedListener.callback.onPostsLoaded(list);
        }
    }
}

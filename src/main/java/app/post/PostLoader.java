package app.post;

import android.text.TextUtils;

import com.fennolor.art.studio.social.model.Post;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The hash tag index, HashTag/{tag}/{postId} = {"hide": boolean}, and the tag feeds read from it.
 * A hidden entry keeps the post out of that tag's feed.
 */
public class PostLoader {
    private boolean cancelled;

    public interface PostsLoadedCallback {
        void onPostsLoaded(List<Post> posts);
    }

    public interface HashTagPostsCallback {
        void onPostsLoaded(Map<String, String> pagingKeys, List<Post> posts);
    }

    private static DatabaseReference hashTagsRef() {
        return FirebaseDatabase.getInstance().getReference("HashTag");
    }

    /** Files the post under each tag, shown or (hide) hidden. */
    public static void updateTags(String postId, List<String> tags, boolean hide) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("hide", hide);
        Map<String, Object> update = new HashMap<>();
        for (String tag : tags) {
            update.put(tag + "/" + postId, entry);
        }
        hashTagsRef().updateChildren(update);
    }

    public static void removeTags(String postId, List<String> tags) {
        Map<String, Object> update = new HashMap<>();
        for (String tag : tags) {
            update.put(tag + "/" + postId, null);
        }
        hashTagsRef().updateChildren(update);
    }

    /** Keeps a running load from calling back. */
    public void cancelLoad(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * A page of the tag's posts as loadRecentPosts pages the feed: up to pageSize posts by key,
     * ending with lastPostId itself when it is given, oldest first.
     */
    public void loadPosts(String lastPostId, String hashTag, int pageSize, final boolean skipHidden, final PostsLoadedCallback callback) {
        Query query = hashTagsRef().child(hashTag.toLowerCase().trim()).orderByKey();
        if (lastPostId != null) {
            query = query.endAt(lastPostId);
        }
        query.limitToLast(pageSize).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<String> postIds = new ArrayList<>();
                for (DataSnapshot entry : snapshot.getChildren()) {
                    if (!skipHidden || !Boolean.TRUE.equals(entry.child("hide").getValue())) {
                        postIds.add(entry.getKey());
                    }
                }
                new PostRepository().loadPostsByIds(postIds, new PostRepository.PostListCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                        if (!cancelled) {
                            callback.onPostsLoaded(posts);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!cancelled) {
                    callback.onPostsLoaded(null);
                }
            }
        });
    }

    /**
     * The next page of several tags at once: for each tag, up to pageSize entries older than its
     * paging key (the newest when the key is empty), hidden ones left out, each post once. The
     * returned keys hold the tags that may have more, each with its oldest key loaded.
     */
    public void loadHashTagPosts(final Map<String, String> pagingKeys, int pageSize, final HashTagPostsCallback callback) {
        final Map<String, String> nextKeys = new HashMap<>();
        final Set<String> postIds = new LinkedHashSet<>();
        final int[] answered = {0};
        for (final Map.Entry<String, String> tag : pagingKeys.entrySet()) {
            Query query = hashTagsRef().child(tag.getKey()).orderByKey();
            if (!TextUtils.isEmpty(tag.getValue())) {
                query = query.endAt(tag.getValue());
            }
            final int limit = TextUtils.isEmpty(tag.getValue()) ? pageSize : pageSize + 1;
            query.limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getChildrenCount() == limit) {
                        nextKeys.put(tag.getKey(), snapshot.getChildren().iterator().next().getKey());
                    }
                    for (DataSnapshot entry : snapshot.getChildren()) {
                        if (!entry.getKey().equals(tag.getValue()) && !Boolean.TRUE.equals(entry.child("hide").getValue())) {
                            postIds.add(entry.getKey());
                        }
                    }
                    countAnswer();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    countAnswer();
                }

                private void countAnswer() {
                    if (++answered[0] == pagingKeys.size()) {
                        new PostRepository().loadPostsByIds(new ArrayList<>(postIds), new PostRepository.PostListCallback() {
                            @Override
                            public void onPostsLoaded(List<Post> posts) {
                                if (!cancelled) {
                                    callback.onPostsLoaded(nextKeys, posts);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}

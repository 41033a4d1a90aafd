/*
 * Reads and writes posts under the "Post" node of Firebase Realtime Database and stores their
 * images in Firebase Storage, returning results through callback interfaces. Posts that are loaded
 * get local extras: the liked flag is set when the signed-in user's id is in likedList, and an
 * author User is attached, either from a lookup or from the caller's object. Loads of many posts
 * start one single-value read per post and deliver the list once a count of finished reads,
 * cancelled ones included, reaches the total. Publishing runs in this order: server time, upload,
 * download URL, post record, then the author's count, post list and tags.
 */
package app.post;

import session.UserSession;
import android.app.Activity;
import android.net.Uri;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Like;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostRepository {
    /**
     * Finished-read counters of loadPostsByIds and loadUserPosts; each is reset to zero when its
     * method starts and raised once per answered or cancelled read.
     */
    private int listLoadCount;
    private int userPostLoadCount;

    public interface SinglePostCallback {
        void onPostLoaded(Post post);
    }

    public interface PostListCallback {
        void onPostsLoaded(List<Post> posts);
    }

    public static void publishPost(File file, User user, String caption, List<String> tags, boolean isGif, PostPublishCallback callback) {
        // The server clock is preferred; on onError the device clock is used instead, so a failed
        // time read never stops the publish.
        ServerTime.fetchServerTime(new ServerTime.ServerTimeCallback() {

            @Override
            public void onTime(Long serverTime) {
                uploadAndPost(file, user, caption, callback, serverTime, tags, isGif);
            }

            @Override
            public void onError() {
                uploadAndPost(file, user, caption, callback, System.currentTimeMillis(), tags, isGif);
            }
        });
    }

    public static void fetchPost(String postId, ValueEventListener listener) {
        // A one-time read of Post/<postId>; for an id with no data the listener still gets a
        // snapshot, whose getValue gives null.
        postsRef().child(postId).addListenerForSingleValueEvent(listener);
    }

    /**
     * Reads the post, then its author, one after the other. The callback gets null if the post is
     * missing or either read is cancelled. If the author maps to null, it gets the post without an
     * author.
     */
    public static void loadPost(String postId, SinglePostCallback callback) {
        postsRef().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    Post post = snapshot.getValue(Post.class);
                    if (post != null) {
                        if (UserSession.session != null) {
                            for (String userId : post.likedList) {
                                if (userId.equals(UserSession.session.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                        }

                        // The author read starts only after the post has mapped, so the callback
                        // runs once, from whichever of its three branches ends the chain.
                        UserRepository.fetchUser(post.authorId, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot userSnapshot) {
                                if (userSnapshot != null) {
                                    User user = userSnapshot.getValue(User.class);
                                    if (user != null) {
                                        post.author = user;
                                        if (UserSession.session != null) {
                                            for (String followerId : user.followerList) {
                                                if (followerId.equals(UserSession.session.userId)) {
                                                    post.author.followByCurrentUser(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onPostLoaded(post);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                if (callback != null) {
                                    callback.onPostLoaded(null);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onPostLoaded(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onPostLoaded(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onPostLoaded(null);
                }
            }
        });
    }

    public static DatabaseReference postsRef() {
        return FirebaseDatabase.getInstance().getReference().child("Post");
    }

    /**
     * Compares with userId.equals, so userId must be non-null; a null entry in the list simply
     * never matches.
     */
    private boolean contains(List<String> userIds, String userId) {
        for (String id : userIds) {
            if (userId.equals(id)) return true;
        }
        return false;
    }

    /**
     * The post id is generated before the write, so the returned Post already carries it. A GIF
     * is stored with image type 1, any other image with 0.
     */
    private static Post newPost(User user, String caption, String imageUrl, long timestamp, String imageStorageName, boolean isGif) {
        DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("Post");
        // push() makes a time-ordered key on the client without a round trip. setValue is not
        // awaited, so the Post is returned before the write is confirmed.
        String postId = postsRef.push().getKey();
        Post post = new Post(postId, user.userId, caption, imageUrl, timestamp, imageStorageName, isGif ? 1 : 0);
        postsRef.child(postId).setValue(post);
        return post;
    }

    private static void uploadAndPost(File file, User user, String caption, PostPublishCallback callback, long timestamp, List<String> tags, boolean isGif) {
        // The storage name is taken before the upload and saved with the post; deletePost later
        // passes it to AvatarStorage.deleteImage.
        final StorageReference imageRef = AvatarStorage.getStorageRef(user.userId, false);
        final String imageStorageName = imageRef.getName();

        imageRef.putFile(Uri.fromFile(file))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing fails the continuation, so the completion listener sees an
                        // unsuccessful task and calls onError; the download URL is requested only
                        // after a successful upload.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return imageRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        if (task.isSuccessful()) {
                            // The timestamp is stored negated: server time 1000 becomes -1000, so
                            // a later post gets a smaller value, and an ascending sort on this
                            // field lists the newest first.
                            Post post = newPost(user, caption, task.getResult().toString(), -timestamp, imageStorageName, isGif);
                            post.author = user;
                            // The count is raised on the caller's User object and then written,
                            // for example from 4 to 5 both locally and remotely; it starts from
                            // the local value, not the server's.
                            int postCount = ++user.postCount;
                            UserRepository.updatePostCount(user.userId, postCount);
                            UserRepository.addPostToUser(user.userId, post.postId);
                            user.postIdList.put(post.postId, true);
                            PostLoader.updateTags(post.postId, tags, false);
                            if (callback != null) {
                                callback.onSuccess(post);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });
    }

    public void deletePost(Activity activity, Post post, User author, List<String> tags) {
        // A null post or postId does nothing. The writes below are not awaited, and the image is
        // deleted only when a non-empty storage name was saved.
        if (post != null && post.postId != null) {
            postsRef().child(post.postId).removeValue();
            if (post.imageStorageName != null && !post.imageStorageName.equals("")) {
                AvatarStorage.deleteImage(activity, post.imageStorageName);
            }

            // Remove from user's list
            if (author != null) {
                int newPostCount = author.postCount - 1;
                // The count is floored at zero, so an author showing 0 stays at 0 instead of going
                // to -1.
                author.postCount = newPostCount < 0 ? 0 : newPostCount;
                UserRepository.updatePostCount(author.userId, author.postCount);
                UserRepository.removePostFromUser(author.userId, post.postId);
                author.postIdList.remove(post.postId);
            }
            PostLoader.removeTags(post.postId, tags);
        }
    }

    public void loadRecentPosts(String lastPostIdLoaded, int numberOfPosts, PostListCallback callback) {
        DatabaseReference ref = postsRef();
        Query query;
        // A negative size reads the whole node, with no ordering or limit.
        if (numberOfPosts < 0) {
            // query all post
            query = ref;
        } else if (lastPostIdLoaded == null) {
            // Push keys sort by creation time, so ordering by key and taking the last
            // numberOfPosts gives the newest posts, for example the 10 most recent.
            query = ref.orderByKey().limitToLast(numberOfPosts);
        } else {
            // endAt is inclusive, so the page also holds the post lastPostIdLoaded itself: asking
            // for 10 gives that post plus up to 9 older ones.
            query = ref.orderByKey().endAt(lastPostIdLoaded).limitToLast(numberOfPosts);
        }
        // A new FeedListener per call, so its loadCount starts at zero for this page.
        query.addListenerForSingleValueEvent(new FeedListener(this, callback));
    }

    /**
     * Finds posts whose authorId equals the given user's id. The caller's User is attached without
     * a lookup, and the follow flag is not set. A cancelled read gives null, and no matches give
     * an empty list.
     */
    public void loadPostsByAuthor(User author, PostListCallback callback) {
        Query queryUser = postsRef()
                .orderByChild("authorId")
                .equalTo(author.userId);

        queryUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<Post> list = new ArrayList<>();
                if (snapshot != null && snapshot.getChildren() != null) {
                    Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                    DataSnapshot dataSnapshot;
                    Post post;
                    while (iterator.hasNext()) {
                        dataSnapshot = iterator.next();
                        if (dataSnapshot != null) {
                            post = dataSnapshot.getValue(Post.class);
                            if (post != null) {
                                list.add(post);
                            }
                        }
                    }

                    for (Post p : list) {
                        if (UserSession.session != null) {
                            for (String likeId : p.likedList) {
                                if (likeId.equals(UserSession.session.userId)) {
                                    p.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        p.author = author;
                    }
                }
                // Return back
                if (callback != null) {
                    callback.onPostsLoaded(list);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onPostsLoaded(null);
                }
            }
        });
    }

    /**
     * Looks in the config for categories named exactly "Funny" and works on a copy of each tag
     * list, so the config is left unchanged. It adds "Funny" when missing, lowercases and trims
     * each entry, and keeps the entries that SocialUtils.containsExact reports in tags. Without a
     * config or categories, the result is empty.
     */
    public List<String> getFunnyHashTags(List<String> tags) {
        List<String> funnyTags = new ArrayList<>();
        if (UserSession.config != null && UserSession.config.hashTagCategory != null) {
            for (HashTagCategory category : UserSession.config.hashTagCategory) {
                if (category.name.equals("Funny")) {
                    List<String> localTags = new ArrayList<>(category.hashTagList);
                    if (!SocialUtils.containsExact("Funny", localTags)) {
                        localTags.add("Funny");
                    }
                    for (int i = 0; i < localTags.size(); i++) {
                        String tag = localTags.get(i).toLowerCase().trim();
                        if (SocialUtils.containsExact(tag, tags)) {
                            funnyTags.add(tag);
                        }
                    }
                }
            }
        }
        return funnyTags;
    }

    /**
     * Makes one read per key of postIdList and delivers once the count reaches the map's size.
     * Posts arrive in answer order, and missing ones are skipped: with 3 ids and one deleted, the
     * callback runs after the third answer with 2 posts. An empty or null map gives null at once.
     */
    public void loadUserPosts(final User user, final PostListCallback callback) {
        if (user.postIdList != null && user.postIdList.size() > 0) {
            userPostLoadCount = 0;
            final int total = user.postIdList.size();
            final List<Post> posts = new ArrayList<>();
            for (Map.Entry<String, Object> entry : user.postIdList.entrySet()) {
                fetchPost(entry.getKey(), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        userPostLoadCount++;
                        // A deleted post gives a null value here, so it is counted but not added.
                        Post post = snapshot.getValue(Post.class);
                        if (post != null) {
                            if (UserSession.session != null) {
                                for (String userId : post.likedList) {
                                    if (userId.equals(UserSession.session.userId)) {
                                        post.setLikedByCurrentUser(true);
                                        break;
                                    }
                                }
                            }
                            post.author = user;
                            posts.add(post);
                        }

                        // Return back
                        if (callback != null && userPostLoadCount >= total) {
                            callback.onPostsLoaded(posts);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        userPostLoadCount++;
                        // Return back
                        if (callback != null && userPostLoadCount >= total) {
                            callback.onPostsLoaded(posts);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onPostsLoaded(null);
            }
        }
    }

    /**
     * Works like loadUserPosts, but drops posts whose hide flag is set and attaches neither the
     * liked flag nor an author. A null or empty id list gives null at once.
     */
    public void loadPostsByIds(List<String> postIds, final PostListCallback callback) {
        if (postIds != null && postIds.size() > 0) {
            listLoadCount = 0;
            final int total = postIds.size();
            final List<Post> posts = new ArrayList<>();
            for (String postId : postIds) {
                fetchPost(postId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        listLoadCount++;
                        Post post = snapshot.getValue(Post.class);
                        if (post != null && !post.hide) {
                            posts.add(post);
                        }
                        // Return back
                        if (callback != null && listLoadCount >= total) {
                            callback.onPostsLoaded(posts);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        listLoadCount++;
                        // Return back
                        if (callback != null && listLoadCount >= total) {
                            callback.onPostsLoaded(posts);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onPostsLoaded(null);
            }
        }
    }

    public void removeNotFunny(Post post, User user) {
        DatabaseReference ref = postsRef().child(post.postId);
        Map<String, Object> childUpdate = new HashMap<>();
        // The entry is written with a null value. The two lines after the write mirror this
        // locally by clearing the flag and dropping the user's entry.
        childUpdate.put("notFunnyList/" + user.userId, null);
        // In Realtime Database, writing null to a path through updateChildren deletes that child;
        // the other users' entries are left as they are.
        ref.updateChildren(childUpdate);
        post.setNotFunnyByCurrentUser(false);
        post.notFunnyList.remove(user.userId);
    }

    /**
     * Local state changes first, before the server has answered. The post is then read, the user
     * and a Like carrying the server-timestamp placeholder are added, and the whole record is
     * written back with setValue before the notification goes out. If the stored list already
     * holds the user, or the post is gone, the callback gets false and nothing is sent.
     */
    public void likePost(Post post, User user, FollowService.BooleanCallback callback) {
        post.setLikedByCurrentUser(true);
        if (!contains(post.likedList, user.userId)) {
            post.likedList.add(user.userId);
        }

        fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Post dbPost = snapshot.getValue(Post.class);
                if (dbPost != null && !contains(dbPost.likedList, user.userId)) {
                    dbPost.likedList.add(user.userId);
                    dbPost.likeDateTimeList.add(new Like(ServerValue.TIMESTAMP, user.userId));
                    post.likedList = dbPost.likedList;
                    postsRef().child(dbPost.postId).setValue(dbPost);

                    // Notification
                    UserForNotification from = new UserForNotification(user.userId, user.displayName, user.avatarUrl, null, ServerValue.TIMESTAMP);
                    // Notification type 3 is the same code unlikePost passes to
                    // removeNotification.
                    new FollowService().sendNotification(System.currentTimeMillis(), from, dbPost.postId, dbPost.authorId, 3, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });

    }

    /**
     * The entry stored for the user is a map with hide false. Once the post's not-funny count
     * reaches UserSession.getNotFunnyThreshold(), its Funny-category tags are passed to
     * PostLoader.updateTags with true. For example, with a threshold of 3, the third mark starts
     * that update.
     */
    public void markNotFunny(Post post, User user, List<String> tags) {
        Map<String, Object> postValue = new HashMap<>();
        postValue.put("hide", false);
        Map<String, Object> childUpdate = new HashMap<>();
        childUpdate.put("notFunnyList/" + user.userId, postValue);
        postsRef().child(post.postId).updateChildren(childUpdate);
        post.setNotFunnyByCurrentUser(true);
        post.notFunnyList.put(user.userId, postValue);
        if (post.getNotFunnyCount() >= UserSession.getNotFunnyThreshold()) {
            PostLoader.updateTags(post.postId, getFunnyHashTags(SocialUtils.normalizeTags(tags)), true);
        }
    }

    public void unlikePost(Post post, User user, FollowService.BooleanCallback callback) {
        // Walking backwards lets removal at i shift only elements already visited, so repeats are
        // all caught: [a, u, u] loses both u entries.
        for (int i = post.likedList.size() - 1; i >= 0; i--) {
            if (post.likedList.get(i).equals(user.userId)) {
                post.likedList.remove(i);
                post.setLikedByCurrentUser(false);
            }
        }

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Post");
        fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    Post dbPost = snapshot.getValue(Post.class);
                    if (dbPost != null) {
                        // The record is written and the notification removed only when one of the
                        // two lists actually held the user; otherwise the callback gets false.
                        boolean needUpdate = false;
                        for (int i = dbPost.likedList.size() - 1; i >= 0; i--) {
                            if (dbPost.likedList.get(i).equals(user.userId)) {
                                dbPost.likedList.remove(i);
                                needUpdate = true;
                            }
                        }
                        for (int i = dbPost.likeDateTimeList.size() - 1; i >= 0; i--) {
                            if (dbPost.likeDateTimeList.get(i).authorId.equals(user.userId)) {
                                dbPost.likeDateTimeList.remove(i);
                                needUpdate = true;
                            }
                        }
                        if (needUpdate) {
                            // Update local post
                            post.likedList = dbPost.likedList;
                            ref.child(dbPost.postId).setValue(dbPost);

                            // Remove notification
                            new FollowService().removeNotification(dbPost.postId, dbPost.authorId, user.userId, null, 3, callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Reports the result of publishPost. onSuccess gets the new Post with its id and author set,
     * and onError covers a failed upload or download URL.
     */
    public interface PostPublishCallback {
        void onSuccess(Post post);

        void onError();
    }
}

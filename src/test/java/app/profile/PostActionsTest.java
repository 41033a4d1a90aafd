/*
 * Tests posting and feed actions for a signed-in Ann, with Ben as the other user; setUp creates
 * both along with the home activity. Posts are made through the profile's photo picker or
 * SaveActivity and then the create-post screen. They are checked in the stored Post, User and
 * HashTag records as well as the profile grid and the feed. The feed tests publish a post
 * directly, act on its row, idle, then read the stored records to see likes, comments, follows and
 * deletions along with the author's notifications. The last tests check the full-screen image and
 * back handling for fragments hosted outside MainActivity.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.post.PostRepository;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import testing.AppTest;

/** Posting a photo, and what a signed-in user does to posts in the feed. */
public class PostActionsTest extends AppTest {
    private MainActivity home;
    private User ann;
    private User ben;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
        ben = other("Ben");
        // Ann is the signed-in user, and Ben authors the posts she acts on.
        ann = Social.signIn("Ann");
    }

    @Test
    public void photoPickedOnTheProfileIsPostedWithItsTagsToFeedAndGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = AppTest.photo(home, 80, 60);
        click(home, R.id.btn_main_profile);
        home.findViewById(R.id.rlt_profile_btn_navigation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The picker result carries a file URI for the generated 80 by 60 photo, and the
        // create-post screen opens on it.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTest.idle();

        View create = Social.top(home, CreatePostFragment.class).getView();
        ((TextView) create.findViewById(R.id.edt_post_dialog_content)).setText("sunset #frame");
        // Choosing the first category fills the tag list, and tapping its first tag adds #meme to
        // the caption.
        row(create.findViewById(R.id.rcv_create_post_category_list), 0).performClick();
        RecyclerView tags = create.findViewById(R.id.rcv_create_post_hash_tag_list);
        row(tags, 0).performClick();
        create.findViewById(R.id.txt_create_post_share).performClick();
        AppTest.idle();

        User stored = read("User/" + ann.userId, User.class);
        assertEquals(1, stored.postCount);
        // postIdList is keyed by post id, and with a single post its only key is the new id.
        String postId = stored.postIdList.keySet().iterator().next();
        // The stored caption keeps the typed #frame with #meme appended from the tag row, and the
        // post is indexed under both tags.
        assertEquals("sunset #frame #meme", read("Post/" + postId, Post.class).caption);
        assertNotNull(read("HashTag/frame/" + postId, Object.class));
        assertNotNull(read("HashTag/meme/" + postId, Object.class));
        RecyclerView grid = home.findViewById(R.id.rcv_profile_list_post);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("1", ((TextView) home.findViewById(R.id.txt_profile_posted)).getText().toString());
        // The feed shows the new post first, with the same caption.
        assertEquals("sunset #frame #meme", Social.captions(Social.openFeed(home)).get(0));
    }

    @Test
    public void withOnlyFeedCategoriesThePostScreenOpensWithoutTags() throws Exception {
        // Setting the second category's type to 0 leaves only feed categories, so the tag list
        // must stay hidden.
        FirebaseDatabase.getInstance().getReference("Config/hashTagCategory/1/type").setValue(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.btn_main_profile);
        home.findViewById(R.id.rlt_profile_btn_navigation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTest.photo(home, 80, 60))));
        AppTest.idle();

        View create = Social.top(home, CreatePostFragment.class).getView();
        assertEquals(View.GONE, create.findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
    }

    @Test
    public void savedPictureIsPostedFromTheSaveScreen() throws Exception {
        File photo = AppTest.photo(home, 80, 60);
        Intent intent = new Intent(home, SaveActivity.class).putExtra("imagePath", photo.getPath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        AppTest.idle();

        // The feed option opens the create-post screen inside SaveActivity itself, whose views are
        // then found on save.
        click(save, R.id.ll_save_social_post_feed);
        ((TextView) save.findViewById(R.id.edt_post_dialog_content)).setText("saved #collage");
        click(save, R.id.txt_create_post_share);

        User stored = read("User/" + ann.userId, User.class);
        String postId = stored.postIdList.keySet().iterator().next();
        assertEquals("saved #collage", read("Post/" + postId, Post.class).caption);
        // SaveActivity goes on to start MainActivity, and the instance built from that intent must
        // show the new post in the profile grid.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(save).getNextStartedActivity()).setup().get();
        AppTest.idleFor(500);
        RecyclerView grid = again.findViewById(R.id.rcv_profile_list_post);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void likeThenUnlikeReachesTheAuthor() throws Exception {
        Post post = publish(ben, "sunny");
        View row = row(Social.openFeed(home), 0);

        row.findViewById(R.id.btn_item_social_like).performClick();
        AppTest.idle();
        // The like stores Ann's id on the post and gives Ben one notification that points at the
        // post.
        assertEquals(Arrays.asList(ann.userId), read("Post/" + post.postId, Post.class).likedList);
        User author = read("User/" + ben.userId, User.class);
        assertEquals(1, author.notificationsList.size());
        assertEquals(post.postId, author.notificationsList.get(0).postId);

        // The same button toggles, so the second tap removes the like and its notification.
        row.findViewById(R.id.btn_item_social_like).performClick();
        AppTest.idle();
        assertTrue(read("Post/" + post.postId, Post.class).likedList.isEmpty());
        assertTrue(read("User/" + ben.userId, User.class).notificationsList.isEmpty());
    }

    @Test
    public void commentIsAddedAndOwnCommentDeleted() throws Exception {
        Post post = publish(ben, "sunny");
        row(Social.openFeed(home), 0).findViewById(R.id.btn_item_social_comment).performClick();
        AppTest.idle();

        View comments = Social.top(home, CommentFragment.class).getView();
        ((TextView) comments.findViewById(R.id.edt_comment_social_comment)).setText("nice");
        comments.findViewById(R.id.imv_comment_social_post_btn).performClick();
        AppTest.idle();
        Post stored = read("Post/" + post.postId, Post.class);
        assertEquals(1, stored.commentList.size());
        // The comment is stored in the post's commentList.
        assertEquals("nice", stored.commentList.get(0).content);

        RecyclerView list = comments.findViewById(R.id.rcv_comment_social_list);
        assertEquals("Ann", Social.text(list, 0, R.id.txt_item_comment_name));
        row(list, 0).findViewById(R.id.imb_item_comment_menu).performClick();
        // The row menu's first item deletes after confirmation, which empties both the stored list
        // and the adapter.
        Social.chooseMenuItem(0);
        Social.confirm();
        assertTrue(read("Post/" + post.postId, Post.class).commentList.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void likeTotalOpensTheLikersList() throws Exception {
        Post post = publish(ben, "sunny");
        // Cid's like is written before the feed opens, so the total comes from storage.
        new PostRepository().likePost(post, other("Cid"), null);
        AppTest.idle();
        View row = row(Social.openFeed(home), 0);
        assertEquals("1 like", ((TextView) row.findViewById(R.id.txt_item_social_like_total)).getText().toString());

        // Tapping the total opens the list of users who liked the post.
        row.findViewById(R.id.txt_item_social_like_total).performClick();
        AppTest.idleFor(500);

        RecyclerView likers = Social.top(home, SocialUserListFragment.class).getView().findViewById(R.id.rcv_social_list_user);
        assertEquals("Cid", Social.text(likers, 0, R.id.txt_item_list_user_name));
    }

    @Test
    public void followThenUnfollowTheAuthorFromTheFeed() throws Exception {
        publish(ben, "sunny");
        View row = row(Social.openFeed(home), 0);

        row.findViewById(R.id.btn_item_social_follow).performClick();
        AppTest.idle();
        assertEquals(Arrays.asList(ann.userId), read("User/" + ben.userId, User.class).followerList);
        assertEquals(Arrays.asList(ben.userId), read("User/" + ann.userId, User.class).followingList);

        // The row is fetched again through the feed's list, since the earlier view may have been
        // rebound after the follow.
        row = row(home.findViewById(R.id.rcv_social_main), 0);
        row.findViewById(R.id.btn_item_social_follow).performClick();
        AppTest.idle();
        assertTrue(read("User/" + ben.userId, User.class).followerList.isEmpty());
        assertTrue(read("User/" + ann.userId, User.class).followingList.isEmpty());
    }

    @Test
    public void followInATagFeedAlsoMarksPostsWhoseAuthorIsNotFetchedYet() throws Exception {
        // Six meme-tagged posts by Ben fill the tag feed that category index 1 opens.
        for (int i = 0; i < 6; i++) {
            publish(ben, "joke " + i + " #meme", "meme");
        }
        RecyclerView list = Social.openFeed(home);
        ((RecyclerView) home.findViewById(R.id.rcv_social_hash_tag_category)).getChildAt(1).performClick();
        AppTest.idleFor(500);

        // A follow from the second row must still reach Ben's record, whether or not that row's
        // author has been fetched yet.
        row(list, 1).findViewById(R.id.btn_item_social_follow).performClick();
        AppTest.idle();

        assertEquals(Arrays.asList(ann.userId), read("User/" + ben.userId, User.class).followerList);
    }

    @Test
    public void ownPostIsDeletedFromTheProfilePostViewer() throws Exception {
        // Ann's own post, tagged frame, opened from her profile grid.
        Post post = publish(ann, "mine #frame", "frame");
        click(home, R.id.btn_main_profile);
        row(home.findViewById(R.id.rcv_profile_list_post), 0).performClick();
        AppTest.idle();

        RecyclerView viewer = Social.top(home, SocialFeedFragment.class).getView().findViewById(R.id.rcv_social_main);
        // The edit menu's first item deletes after confirmation.
        row(viewer, 0).findViewById(R.id.imv_item_social_edit_post).performClick();
        Social.chooseMenuItem(0);
        Social.confirm();

        // Deletion removes the Post record, the user's count and id entry, the tag index entry and
        // the viewer's row.
        assertNull(read("Post/" + post.postId, Post.class));
        User stored = read("User/" + ann.userId, User.class);
        assertEquals(0, stored.postCount);
        assertTrue(stored.postIdList.isEmpty());
        assertNull(read("HashTag/frame/" + post.postId, Object.class));
        assertEquals(0, viewer.getAdapter().getItemCount());
    }

    @Test
    public void postImageOpensFullScreen() throws Exception {
        publish(ben, "sunny");
        row(Social.openFeed(home), 0).findViewById(R.id.imv_item_social_preview).performClick();
        AppTest.idle();

        FullscreenImageFragment fullscreen = Social.top(home, FullscreenImageFragment.class);
        assertTrue(fullscreen.isVisible());
        ImageView image = fullscreen.getView().findViewById(R.id.imv_fullscreen_social);
        AppTest.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Waits until a bitmap is set, then expects it to be 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void commentsAndFullScreenImageCloseOnBackInAnotherActivity() throws Exception {
        // A bare FragmentActivity hosts both fragments, so closing them must work without
        // MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentFragment comments = CommentFragment.newInstance();
        comments.setPost(publish(ben, "sunny"), ann, 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments)
                .add(android.R.id.content, new FullscreenImageFragment(), "FullScreenSocial").commitNow();

        // Each fragment is told to go back itself, and both must leave the host's fragment manager
        // empty.
        comments.onBackPressed();
        Social.top(host, FullscreenImageFragment.class).navigateBack();
        AppTest.idle();

        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }
}

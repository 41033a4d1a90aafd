/*
 * Drives the profile editor and the followers list through the real views under Robolectric, then
 * checks both the stored User records and what the screen shows. Each test signs in through the
 * Google flow and works on the ProfileFragment at the top of the home activity. It lets the looper
 * run after each tap, because saves and loads finish asynchronously. The picker and cropper
 * results are handed back by hand, so the tests must read the started intents in the order the
 * fragment starts them.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.post.UserRepository;
import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import testing.AppTest;

/** Editing one's profile (name, gender, cropped avatar) and the followers list of the profile. */
public class ProfileEditAndFollowersTest extends AppTest {
    /**
     * Assigned in setUp before every test, so no screen state carries from one test to the next.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
    }

    @Test
    public void editingSavesTheNameGenderAndCroppedAvatar() throws Exception {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        // The settings button opens a popup menu. AppTest.idle lets the menu appear before
        // chooseMenuItem reads the latest popup window, and item 0 leads to the
        // ProfileEditFragment read below.
        Social.top(home, ProfileFragment.class).getView().findViewById(R.id.imb_profile_setting).performClick();
        AppTest.idle();
        Social.chooseMenuItem(0);
        View editor = Social.top(home, ProfileEditFragment.class).getView();
        ((EditText) editor.findViewById(R.id.edt_profile_edit_display_name)).setText("Annie");
        ((Spinner) editor.findViewById(R.id.spn_profile_edit_gender)).setSelection(1);

        // Tapping the avatar starts a GET_CONTENT picker for a result. Answering it with a 300x200
        // photo makes the editor start the cropper, which is the next activity started for a
        // result.
        editor.findViewById(R.id.imv_profile_edit_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTest.photo(home, 300, 200))));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        // The cropper is built as a real activity from the editor's crop intent, so its own
        // loading and saving code runs.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done is only pressed once the cropper's latest dialog has stopped showing, that is, once
        // the photo has loaded.
        AppTest.waitFor(() -> {
            AppTest.idleFor(100);
            return !ShadowDialog.getLatestDialog().isShowing();
        });
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The cropper finishes after writing its output. Its result code and intent are then
        // passed back to home as the answer to the crop request.
        AppTest.waitFor(() -> {
            AppTest.idleFor(100);
            return cropper.isFinishing();
        });
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        editor.findViewById(R.id.imb_profile_edit_done).performClick();
        // Half a second of looper time lets the save reach the database before User/<id> is read.
        AppTest.idleFor(500);

        User stored = read("User/" + ann.userId, User.class);
        assertEquals("Annie", stored.displayName);
        // Spinner position 1 is stored as gender 2.
        assertEquals(2, stored.gender);
        // Only the bounds are decoded, which is enough to check the size. The source was 300 wide
        // and 200 high, so equal width and height here shows the saved avatar is the square crop,
        // not the original.
        BitmapFactory.Options avatar = new BitmapFactory.Options();
        avatar.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(stored.avatarUrl).getPath(), avatar);
        assertTrue(avatar.outWidth > 0);
        assertEquals(avatar.outWidth, avatar.outHeight);
        assertTrue(texts(home.findViewById(R.id.fml_main_profile_fragment)).contains("Annie"));
    }

    @Test
    public void theFollowersListFollowsBackAndOpensTheProfile() {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        User bob = other("Bob");
        // The follow is written straight through the repository, not the UI, and idle lets it land
        // before the profile shows its counts.
        UserRepository.addFollower(ann.userId, bob, null);
        AppTest.idle();

        Social.top(home, ProfileFragment.class).getView().findViewById(R.id.ll_profile_follower).performClick();
        AppTest.idleFor(500);
        RecyclerView list = find(Social.top(home, SocialUserListFragment.class).getView(), RecyclerView.class);
        // The row shows the follower's name and a Follow button, because the signed-in user does
        // not yet follow them.
        assertEquals(Arrays.asList("Bob", "Follow"), texts(list));
        row(list, "Bob").findViewById(R.id.btn_item_social_follow).performClick();
        AppTest.idle();

        assertEquals(Arrays.asList("Bob", "Following"), texts(list));
        // Following back updates both sides: the follower list of the followed user and the
        // following list of the signed-in user, each holding one id.
        assertEquals(Collections.singletonList(ann.userId), read("User/" + bob.userId, User.class).followerList);
        assertEquals(Collections.singletonList(bob.userId), read("User/" + ann.userId, User.class).followingList);
        // Following back also puts a notification at index 0 of the followed user's list, with
        // type 4 and the signed-in user as its first listed user.
        Notification followBack = read("User/" + bob.userId, User.class).notificationsList.get(0);
        assertEquals(4, followBack.type);
        assertEquals(ann.userId, followBack.listUser.get(0).userId);

        // Tapping the name in the row opens that user's ProfileFragment on top.
        row(list, "Bob").findViewById(R.id.txt_item_list_user_name).performClick();
        AppTest.idleFor(500);
        assertEquals("Bob", ((TextView) Social.top(home, ProfileFragment.class).getView().findViewById(R.id.txt_profile_user_name)).getText().toString());
    }

    @Test
    public void aRecycledFollowerRowShowsNoNameOrAvatarOfTheFollowerBefore() throws Exception {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");
        User bob = other("Bob");
        // Bob gets a real photo so his row has an avatar to load. The second follower has only an
        // id, with no name or avatar to show.
        bob.avatarUrl = Social.avatar();
        UserRepository.saveUser(bob);
        User nameless = new User();
        nameless.userId = "id-nameless";
        UserRepository.saveUser(nameless);
        UserRepository.addFollower(ann.userId, bob, null);
        UserRepository.addFollower(ann.userId, nameless, null);
        AppTest.idle();

        Social.top(home, ProfileFragment.class).getView().findViewById(R.id.ll_profile_follower).performClick();
        AppTest.idleFor(500);
        RecyclerView list = find(Social.top(home, SocialUserListFragment.class).getView(), RecyclerView.class);
        // Waits until Bob's row shows his photo, then binds the same holder to position 1, the
        // nameless follower. The row must end up blank, which proves that binding clears the
        // previous name and image rather than leaving Bob's behind.
        View row = Social.rebind(list, "Bob", R.id.imv_item_list_user_avatar, 1);

        assertEquals("", ((TextView) row.findViewById(R.id.txt_item_list_user_name)).getText().toString());
        assertFalse(Social.showsPhoto(row.findViewById(R.id.imv_item_list_user_avatar)));
    }
}

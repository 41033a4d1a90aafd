/*
 * Covers signing in and out from the profile tab: the Google flow, an account already marked
 * blocked, the Twitter flow that needs its app installed, a cancelled sign-in and having no
 * network. Sign-in requests are answered through the Robolectric shadow of the home activity. Each
 * test then checks the same three places: UserSession.session, the FirebaseAuth current user, and
 * which fragments remain.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.post.UserRepository;
import session.UserSession;
import testing.AppTest;

/** Signing in from the profile tab (Google, Twitter), the blocked-user rule, signing out. */
public class SignInTest extends AppTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppTest.startHome();
    }

    @Test
    public void googleSignInCreatesTheUserAndSignOutEndsTheSession() {
        User ann = Social.signInWithGoogle(home, "ann", "Ann Lee");

        // The session user's id is the Firebase uid, and the name from the token is stored under
        // User/<uid>.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), ann.userId);
        assertEquals("Ann Lee", read("User/" + ann.userId, User.class).displayName);
        assertTrue(texts(home.findViewById(R.id.fml_main_profile_fragment)).contains("Ann Lee"));

        Social.top(home, ProfileFragment.class).getView().findViewById(R.id.imb_profile_setting).performClick();
        AppTest.idle();
        // Menu item 1 signs out. It clears both the session and the Firebase user, removes the
        // profile fragment and leaves its container INVISIBLE.
        Social.chooseMenuItem(1);
        assertNull(UserSession.session);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Social.top(home, ProfileFragment.class));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fml_main_profile_fragment).getVisibility());
    }

    @Test
    public void aBlockedUserStaysSignedOut() {
        String token = Social.idToken("ann", "Ann Lee");
        User blocked = new User();
        // Signs in directly only to learn the uid this token maps to, then signs out at once. A
        // User with reportStatus 1 is then stored under that uid before the UI sign-in reads it.
        blocked.userId = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        blocked.displayName = "Ann";
        blocked.reportStatus = 1;
        UserRepository.saveUser(blocked);

        Social.signInWithGoogle(home, "ann", "Ann Lee");

        // After the UI sign-in neither a session nor a Firebase user remains, and the latest
        // dialog carries block_user_message.
        assertNull(UserSession.session);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(home.getString(R.string.block_user_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertNull(Social.top(home, SocialRegisterFragment.class));
        // Confirming the dialog closes the sign-in screen, and the stored reportStatus is still 1,
        // so signing in does not overwrite the existing record.
        assertEquals(1, read("User/" + blocked.userId, User.class).reportStatus);
    }

    @Test
    public void twitterSignsInOnlyWhenItsAppIsInstalled() {
        click(home, R.id.btn_main_profile);
        View twitter = Social.top(home, SocialRegisterFragment.class).getView().findViewById(R.id.rlt_social_register_twitter);
        // With no app of that package installed, the tap only shows the save_image_no_twitter_app
        // toast.
        twitter.performClick();
        assertEquals(home.getString(R.string.save_image_no_twitter_app), ShadowToast.getTextOfLatestToast());

        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = home.getString(R.string.twitter_package);
        // Once a package with the twitter_package name is installed, the same tap starts an
        // activity in that package for a result. The reply carries the "tk" and "ts" extras.
        shadowOf(home.getPackageManager()).installPackage(twitterApp);
        twitter.performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(twitterApp.packageName, request.intent.getComponent().getPackageName());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("tk", "token").putExtra("ts", "secret"));
        AppTest.idleFor(500);

        assertNotNull(UserSession.session);
        // The session user is the record stored under the new Firebase uid, and the sign-in screen
        // has closed.
        assertEquals(UserSession.session.userId, read("User/" + FirebaseAuth.getInstance().getCurrentUser().getUid(), User.class).userId);
        assertNull(Social.top(home, SocialRegisterFragment.class));
    }

    @Test
    public void aCancelledGoogleSignInLeavesTheUserSignedOut() {
        click(home, R.id.btn_main_profile);
        Social.top(home, SocialRegisterFragment.class).getView().findViewById(R.id.rlt_social_register_google).performClick();
        // A RESULT_CANCELED reply gives the login_fail toast, no session, and no sign-in screen
        // left open.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        AppTest.idle();

        assertEquals(home.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.session);
        assertNull(Social.top(home, SocialRegisterFragment.class));
    }

    @Test
    public void withoutNetworkTheProfileTabStaysClosed() {
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // A null active network counts as offline. The tab then only shows
        // connect_internet_problem and never opens the sign-in screen, and UserSession.config
        // stays null.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(home, R.id.btn_main_profile);

        assertEquals(home.getString(R.string.connect_internet_problem), ShadowToast.getTextOfLatestToast());
        assertNull(Social.top(home, SocialRegisterFragment.class));
        assertNull(UserSession.config);
    }
}

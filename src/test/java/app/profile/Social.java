/*
 * Helpers the profile and feed tests share, acting through the same entry points a user or the
 * sign-in screen uses. The sign-in helpers end with the looper idle and return
 * UserSession.session, so a refused sign-in returns null. Row helpers either bind rows themselves
 * through the adapter or wait for rows and images to appear, since database reads and image loads
 * finish asynchronously.
 */
package app.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.post.UserRepository;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;
import testing.AppTest;

/** What the social screens' tests do as a user would: sign in, find screens and rows, tap menus and dialogs. */
final class Social {
    private Social() {
    }

    /** A Google ID token (a JWT) for the account, as the sign-in service returns it. */
    static String idToken(String account, String name) {
        // Builds the three dot-separated parts of a token. The middle part is these claims encoded
        // as URL-safe Base64 with no wrapping or padding, and the sub claim is the account, so the
        // same arguments always give the same token.
        String claims = "{\"sub\":\"" + account + "\",\"name\":\"" + name + "\",\"email\":\"" + account + "@example.com\"}";
        return "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /** Signs in with a Google ID token for name, as the sign-in screen does, and makes the session user. */
    static User signIn(String name) {
        // Signs in with the credential directly, without the sign-in screen, then makes the User
        // record for the current Firebase account.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(name, name), null));
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        UserRepository.ensureUser(RuntimeEnvironment.getApplication().getPackageName(), account, account.getUid(), new UserRepository.ActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                // A failed ensureUser fails the test at once instead of leaving a null session to
                // fail later.
                throw new AssertionError("sign-in failed");
            }
        });
        AppTest.idle();
        return UserSession.session;
    }

    /** Profile tab, then Google on the sign-in screen; the sign-in service answers with the account. */
    static User signInWithGoogle(MainActivity home, String account, String name) {
        // While signed out, the tab shows the sign-in screen. The Google button starts an activity
        // for a result, which is answered with the token under "idToken", and half a second lets
        // the sign-in and the record write finish.
        AppTest.click(home, R.id.btn_main_profile);
        top(home, SocialRegisterFragment.class).getView().findViewById(R.id.rlt_social_register_google).performClick();
        AppTest.idle();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("idToken", idToken(account, name)));
        AppTest.idleFor(500);
        return UserSession.session;
    }

    /** Taps the feed tab and returns the feed's list. */
    static RecyclerView openFeed(MainActivity home) {
        home.findViewById(R.id.btn_main_feed).performClick();
        AppTest.idleFor(500);
        // Reads the list inside the feed tab's container, so it is the tab's list and not another
        // feed fragment's.
        return home.findViewById(R.id.fml_main_feeds_fragment).findViewById(R.id.rcv_social_main);
    }

    /** The text of view id in the row at position, as the adapter binds it. */
    static String text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a fresh holder of the row's view type and binds it, so any position can be read
        // whether or not it is laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The captions of a feed's post rows, top to bottom. */
    static List<String> captions(RecyclerView list) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows of view type 1 count as post rows. Other rows, such as ad rows, are
            // skipped.
            if (list.getAdapter().getItemViewType(i) == 1) {
                captions.add(text(list, i, R.id.txt_item_social_caption));
            }
        }
        return captions;
    }

    /** A photo's address, as an uploaded avatar has one. */
    static String avatar() throws Exception {
        // An 80x80 photo from AppTest.photo, so showsPhoto can tell when it has loaded.
        return Uri.fromFile(AppTest.photo(RuntimeEnvironment.getApplication(), 80, 80)).toString();
    }

    /** Once the image imageId of the row showing text shows its photo, binds that row anew, as scrolling does, to position. */
    static View rebind(RecyclerView list, String text, int imageId, int position) throws Exception {
        // Waits for a row with the text, then for its image to load the photo, polling every 50
        // ms. It then binds that same holder to the new position, as recycling would, and waits
        // half a second so late loads can show on the returned row.
        AppTest.waitFor(() -> AppTest.texts(list).contains(text));
        View row = AppTest.row(list, text);
        AppTest.waitFor(() -> {
            AppTest.idleFor(50);
            return showsPhoto(row.findViewById(imageId));
        });
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        AppTest.idleFor(500);
        return row;
    }

    /** Whether the image shows a photo from AppTest.photo (its yellow middle). */
    static boolean showsPhoto(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Tests only the centre pixel: red and green above 200 with blue below 80. A drawable that
        // is not a BitmapDrawable counts as no photo.
        int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(middle) > 200 && Color.green(middle) > 200 && Color.blue(middle) < 80;
    }

    /** The last added fragment of that type, or null. */
    static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scans from the end of the fragment list, so the most recently added match wins when a
        // type is stacked twice.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    /** Taps the item at position of the popup menu on screen. */
    static void chooseMenuItem(int position) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is clicked through the ListView itself, with no row view, which is enough for
        // its click listener to run.
        items.performItemClick(null, position, 0);
        AppTest.idle();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
    }
}

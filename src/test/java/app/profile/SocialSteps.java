package app.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.post.UserRepository;
import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;
import testing.AppTest;

/** What the people tests do as a user would: sign in, find screens and rows, read the database. */
final class SocialSteps {
    private SocialSteps() {
    }

    /** A Google ID token (a JWT) for the account, as the sign-in service returns it. */
    static String idToken(String account, String name) {
        String claims = "{\"sub\":\"" + account + "\",\"name\":\"" + name + "\",\"email\":\"" + account + "@example.com\"}";
        return "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /** Profile tab, then Google on the sign-in screen; the sign-in service answers with the account. */
    static User signInWithGoogle(MainActivity home, String account, String name) {
        home.findViewById(R.id.btn_main_profile).performClick();
        AppTest.idle();
        fragment(home, SocialRegisterFragment.class).getView().findViewById(R.id.rlt_social_register_google).performClick();
        AppTest.idle();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("idToken", idToken(account, name)));
        AppTest.idleFor(500);
        return UserSession.session;
    }

    /** Another user, as that user's app stores it on signing in. */
    static User otherUser(String userId, String name) {
        User user = new User();
        user.userId = userId;
        user.displayName = name;
        UserRepository.saveUser(user);
        AppTest.idle();
        return user;
    }

    /** The last added fragment of the type, or null. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        addTexts(view, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list row that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Taps the item at index of the open popup menu. */
    static void clickPopupItem(int index) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = find(window, ListView.class);
            if (list != null && list.isShown()) {
                list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError("no popup menu");
    }

    static <T> T read(String path, Class<T> type) {
        final List<T> read = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppTest.idle();
        return read.get(0);
    }
}

package app.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.post.PostRepository;
import app.post.UserRepository;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import session.UserSession;
import testing.AppTest;

/** Set-up for the social screens' tests: users, posts as another user's app makes them, reads, and the views tapped. */
final class Social {
    private Social() {
    }

    /** Signs in with a Google ID token for name, as the sign-in screen does, and makes the session user. */
    static User signIn(String name) {
        String claims = "{\"sub\":\"" + name + "\",\"name\":\"" + name + "\"}";
        String token = "h." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        UserRepository.ensureUser(RuntimeEnvironment.getApplication().getPackageName(), account, account.getUid(), new UserRepository.ActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                throw new AssertionError("sign-in failed");
            }
        });
        AppTest.idle();
        return UserSession.session;
    }

    /** Another user, as stored by that user's own sign-in. */
    static User other(String name) {
        User user = new User();
        user.userId = "id-" + name;
        user.displayName = name;
        UserRepository.saveUser(user);
        AppTest.idle();
        return user;
    }

    /** Publishes a photo post as the author's app does, and returns it; each a millisecond later than the last. */
    static Post publish(User author, String caption, String... tags) throws IOException, InterruptedException {
        Thread.sleep(2);
        File photo = AppTest.photo(RuntimeEnvironment.getApplication(), 64, 48);
        final Post[] published = new Post[1];
        PostRepository.publishPost(photo, author, caption, Arrays.asList(tags), false, new PostRepository.PostPublishCallback() {
            @Override
            public void onSuccess(Post post) {
                published[0] = post;
            }

            @Override
            public void onError() {
                throw new AssertionError("publish failed");
            }
        });
        AppTest.idle();
        return published[0];
    }

    static <T> T read(String path, Class<T> type) {
        final Object[] read = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppTest.idle();
        return type.cast(read[0]);
    }

    /** The row at position, laid out in the list so that its clicks reach the screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view id in the row at position, as the adapter binds it. */
    static String text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The captions of a feed's post rows, top to bottom. */
    static List<String> captions(RecyclerView list) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                captions.add(text(list, i, R.id.txt_item_social_caption));
            }
        }
        return captions;
    }

    /** The last added fragment of that type. */
    static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the item at position of the popup menu on screen. */
    static void chooseMenuItem(int position) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
        AppTest.idle();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
    }
}

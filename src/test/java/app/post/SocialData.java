package app.post;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import session.UserSession;

/** Test set-up for the social data: a fresh database from the seed, users, published posts. */
final class SocialData {
    private SocialData() {
    }

    static void reset() {
        FirebaseDatabase.resetForTests();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        UserSession.session = null;
        UserSession.config = null;
    }

    /** Runs every Firebase callback posted so far, and those they post. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static User user(String userId) {
        User user = new User();
        user.userId = userId;
        user.displayName = userId;
        UserRepository.saveUser(user);
        return user;
    }

    /** Publishes a post as CreatePostFragment does and returns every post the callback got. */
    static List<Post> publish(User author, String... tags) throws IOException {
        File image = File.createTempFile("post", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        final List<Post> published = new ArrayList<>();
        PostRepository.publishPost(image, author, "caption", Arrays.asList(tags), false, new PostRepository.PostPublishCallback() {
            @Override
            public void onSuccess(Post post) {
                published.add(post);
            }

            @Override
            public void onError() {
                throw new AssertionError("publish failed");
            }
        });
        idle();
        return published;
    }

    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    static <T> T read(String path, Class<T> type) {
        return read(path).getValue(type);
    }
}

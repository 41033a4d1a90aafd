/*
 * Decides whether a social tab may open by reading the Firebase Realtime Database node "Config"
 * once. checkLogin first checks the network when asked and shows the optional progress view. It
 * then waits for the single read and hides the view again. It either stores the result in
 * UserSession.config and calls onAllowed, or shows a toast and calls onDenied.
 */
package helper;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Config;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import session.UserSession;
import util.AppUtils;

/**
 * The gate of the social tabs. It loads the Config node into UserSession.config, which the tabs
 * read (hash tag categories, leaderBoardActive and its maintenance message, the social ad
 * switches), and lets a tab open only once that is done.
 */
public class LoginGate {

    public interface GateListener {
        void onAllowed();

        void onDenied();
    }

    /**
     * With checkNetwork and no network, denies at once with a toast. Otherwise reads the Config
     * node, with progressView shown meanwhile when showProgress is set, and allows once it is
     * stored; a missing node or a failed read denies with a toast. versionCode is the app's
     * version code; the Config node holds no version to compare it with.
     */
    public void checkLogin(final Activity activity, int versionCode, final boolean showProgress, final View progressView, boolean checkNetwork, final GateListener listener) {
        if (checkNetwork && !AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.connect_internet_problem, Toast.LENGTH_LONG).show();
            listener.onDenied();
            return;
        }
        // progressView is touched only when showProgress is set, so it may be null otherwise.
        showProgress(showProgress, progressView, View.VISIBLE);
        // A single-value listener fires once and is then removed, so later changes to Config do
        // not reach the gate.
        FirebaseDatabase.getInstance().getReference("Config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                showProgress(showProgress, progressView, View.GONE);
                // A node that does not exist gives null here, which counts as a denial.
                Config config = snapshot.getValue(Config.class);
                if (config == null) {
                    deny();
                    return;
                }
                // Stored before onAllowed so the tab sees the new config when it opens.
                UserSession.config = config;
                listener.onAllowed();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                showProgress(showProgress, progressView, View.GONE);
                deny();
            }

            private void deny() {
                Toast.makeText(activity, R.string.exception_unexpected, Toast.LENGTH_LONG).show();
                listener.onDenied();
            }
        });
    }

    private static void showProgress(boolean showProgress, View progressView, int visibility) {
        if (showProgress) {
            progressView.setVisibility(visibility);
        }
    }
}

/*
 * Runs social sign-in: a Google, Facebook or Twitter login yields a provider token, which is
 * turned into a Firebase credential and signed in through FirebaseAuth. Each provider's success or
 * error ends in onLoginResult. On success, onLoginResult passes the user to
 * UserRepository.ensureUser and then checks the shared UserSession's reportStatus before telling
 * the optional LoginListener. onCreateView must run first, because it builds the sign-in clients,
 * the loading overlay and the callbacks the other methods use. Provider results come back through
 * onActivityResult, and the outcomes end in closeFragment, which removes the fragment.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.post.LoadingOverlay;
import app.post.UserRepository;
import cas2.waterfall.photo.editor.R;
import session.UserSession;
import util.AlertDialogs;
import util.AppUtils;
import util.Logger;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class SocialRegisterFragment extends Fragment {


    private FirebaseAuth auth;
    /**
     * Stays null if building it throws in onCreateView; it is only used to clear the default
     * account and is detached in onPause, and both places check for null.
     */
    private GoogleApiClient googleApiClient;
    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;
    private LoginButton facebookLoginButton;
    /**
     * Captured in onCreateView and used as the context for toasts, dialogs, task listeners and
     * fragment removal, so it must be set before any sign-in starts.
     */
    private FragmentActivity activity;
    private TwitterLoginButton twitterLoginButton;
    /**
     * Shown when a credential exchange begins and hidden only in closeFragment, so every result
     * path must reach closeFragment for the overlay to go away.
     */
    private LoadingOverlay loadingView;
    /**
     * Optional; when it is null, results are only shown as toasts.
     */
    private LoginListener loginListener;

    /**
     * Uses the account's ID token, which exists only because onCreateView asks for it with
     * requestIdToken. No access token is passed, hence the null second argument.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        loadingView.show();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success
                                    FirebaseUser user = auth.getCurrentUser();
                                    // An empty error string is enough here, because onLoginResult
                                    // only reads the message when the user is null.
                                    onLoginResult(user, "");
                                    Analytics.setUserProperty(activity, "SignInMethod", "Google");
                                } else {
                                    // If sign in fails
                                    onLoginResult(null, task.getException().getLocalizedMessage());
                                }
                            }
                        }

                );
    }

    /**
     * Same exchange as the Google path, but the credential is built from the Facebook access token
     * string that the LoginButton callback delivers.
     */
    private void handleFacebookAccessToken(final AccessToken token) {
        Logger.log("handleFacebookAccessToken:" + token);
        loadingView.show();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Logger.log("signInWithCredential:success");
                            FirebaseUser user = auth.getCurrentUser();
                            onLoginResult(user, "");
                            Analytics.setUserProperty(activity, "SignInMethod", "Facebook");
                        } else {
                            // If sign in fails
                            Logger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    private void handleTwitterSession(TwitterSession session) {
        Logger.log("handleTwitterSession:" + session);
        loadingView.show();
        // Twitter credentials need both the OAuth token and its secret from the session's auth
        // token.
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Logger.log("signInWithCredential:success");
                            FirebaseUser user = auth.getCurrentUser();
                            onLoginResult(user, "");
                            Analytics.setUserProperty(activity, "SignInMethod", "Twitter");
                        } else {
                            // If sign in fails
                            Logger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }


    private void signInWithGoogle() {
        // Clearing the default account makes the account picker appear again instead of silently
        // reusing the last signed-in Google account.
        if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        // 904 is the request code that onActivityResult matches to pick out the Google result.
        startActivityForResult(googleSignInClient.getSignInIntent(), 904);
    }

    /**
     * A null user means failure. A null or empty errorMessage adds no suffix; "Network error" gives
     * "<login_fail>: Network error". The listener gets onFailure and the fragment closes.
     */
    private void onLoginResult(FirebaseUser user, String errorMessage) {
        if (user == null) {
            String msg = "";
            if (!TextUtils.isEmpty(errorMessage)) {
                msg = ": " + errorMessage;
            }
            Toast.makeText(activity, getString(R.string.login_fail) + msg, Toast.LENGTH_LONG).show();
            if (loginListener != null) {
                loginListener.onFailure();
            }
            closeFragment();
            return;
        }
        // Passes the package name, the signed-in FirebaseUser and the uid of FirebaseAuth's
        // current user. The callbacks below then decide the final outcome, so the overlay stays up
        // until one of them runs.
        UserRepository.ensureUser(activity.getPackageName(), user, FirebaseAuth.getInstance().getCurrentUser().getUid(), new UserRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                // Reads the shared session user only after ensureUser reports success.
                User sessionUser = UserSession.session;
                // With reportStatus 1, the user is signed out of Firebase and the session is
                // cleared. The listener is not called, and the fragment closes only when the
                // dialog is clicked.
                if (sessionUser != null && sessionUser.reportStatus == 1) {
                    FirebaseAuth.getInstance().signOut();
                    UserSession.session = null;
                    AlertDialogs.showDialog(activity, getString(R.string.block_user_title), getString(R.string.block_user_message), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeFragment();
                        }
                    });
                    return;
                }
                Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();
                // The profile listener is added only when the host is MainActivity; other hosts
                // just get the LoginListener call.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).addProfileListener();
                }
                if (loginListener != null) {
                    loginListener.onSuccess();
                }
                closeFragment();


            }

            @Override
            public void onFailure() {
                // This failure has no error text, so the toast shows the bare login_fail string
                // with no suffix.
                Toast.makeText(activity, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                closeFragment();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 904) {
            // Only the Google result is read here; other request codes skip straight to the
            // provider handlers below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                onLoginResult(null, null);
            }
        }
        // Every result, the Google one included, is also handed to the Facebook and Twitter
        // handlers, and each acts only on its own request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_social_register, container, false);
        // Configure Google sign-in with the web client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        activity = getActivity();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        try {
            // enableAutoManage throws IllegalStateException if the activity already manages a
            // client under the same id. The exception is swallowed, so the field keeps its
            // previous value, null on first creation, and sign-in still works through
            // googleSignInClient.
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException ex) {
        }
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Initialize FirebaseAuth
        auth = FirebaseAuth.getInstance();
        loadingView = new LoadingOverlay();
        // The overlay is attached over the inflated root, which assumes the layout's root is a
        // ViewGroup.
        loadingView.attach(activity, (ViewGroup) view, ContextCompat.getColor(activity, R.color.loading_background));
        ((TextView) view.findViewById(R.id.txt_social_register_sub_title)).setText(String.format(getString(R.string.social_register_sub_title), getString(R.string.main_title).replace(" ", "")));
        view.findViewById(R.id.rlt_social_register_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });
        view.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        // Created before registerCallback and kept in a field because onActivityResult forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = view.findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions("email", "public_profile");
        // Binding the button to this fragment sends the Facebook login result to this fragment's
        // onActivityResult rather than the activity's.
        facebookLoginButton.setFragment(this);

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                // A cancel only logs: the overlay was never shown and the fragment stays open.
                Logger.log("facebook:onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.log("facebook:onError" + e);
                onLoginResult(null, e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(LoginResult result) {
                Logger.log("facebook:onSuccess:" + result.getAccessToken());
                handleFacebookAccessToken(result.getAccessToken());
            }
        });
        // The Facebook row is hidden; the callback above still handles any Facebook result that
        // reaches callbackManager.
        view.findViewById(R.id.rlt_social_register_facebook)
                .setVisibility(View.GONE);

        twitterLoginButton = view.findViewById(R.id.default_twitter_login_button);
        // Twitter success goes on to the Firebase exchange; failure goes straight to onLoginResult
        // with the exception's message.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException exception) {
                Logger.log("twitterLogin:failure" + exception.getLocalizedMessage());
                onLoginResult(null, exception.getLocalizedMessage());
            }

            @Override
            public void success(Result<TwitterSession> result) {
                Logger.log("twitterLogin:success" + result);
                handleTwitterSession(result.data);
            }
        });
        view.findViewById(R.id.rlt_social_register_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden Twitter button is clicked only when the package named by
                // twitter_package is installed; otherwise a toast is shown and no login starts.
                if (AppUtils.isAppInstalled(getString(R.string.twitter_package), activity)) {
                    twitterLoginButton.performClick();
                } else {
                    Toast.makeText(activity, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            // Stopping auto-management before disconnecting releases the activity's hold on the
            // client, so a later onCreateView can enable auto-management again.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }

    }

    /**
     * Always consumes the back press and closes the fragment.
     */
    public boolean onBackPressed() {
        closeFragment();
        return true;
    }

    public void closeFragment() {
        // The only place the overlay is hidden. The removal uses a plain commit, so it runs while
        // the activity's state is not yet saved.
        loadingView.hide();
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Set this before sign-in finishes; results that arrive earlier only produce toasts.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Told the outcome of a sign-in; onSuccess means the user was accepted.
     */
    public interface LoginListener {
        void onFailure();

        void onSuccess();

    }
}

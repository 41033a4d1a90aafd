// Stand-in for Google Sign-In's GoogleSignIn. The sign-in service's answer is the result Intent of
// GoogleSignInClient.getSignInIntent(): its String extra "idToken" is the signed-in account's ID
// token; a result without one (the user backed out) fails with SIGN_IN_CANCELLED (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        // Without a token this always fails, while the real service returns an account with a null
        // ID token when none was requested.
        if (idToken == null) {
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}

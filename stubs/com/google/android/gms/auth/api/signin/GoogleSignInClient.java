// Stand-in for Google Sign-In's GoogleSignInClient: makes the Intent that asks the sign-in service
// for an account. Nothing here answers it: whoever plays the service (a test) returns the account
// in the result Intent, read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The request carries the options: "serverClientId" (null for no ID token) and "requestEmail". */
    public Intent getSignInIntent() {
        // The Intent is limited to the app's own package, so only an activity inside the app, such
        // as a test's, can answer it.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage(context.getPackageName())
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.emailRequested);
    }
}

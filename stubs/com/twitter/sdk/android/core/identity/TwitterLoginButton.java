// Stand-in for Twitter Kit's TwitterLoginButton. A click asks the installed Twitter app to sign in
// (its SingleSignOnActivity), from the button's activity with Twitter Kit's request code 140.
// Whoever plays the Twitter app (a test) answers: RESULT_OK with the String extras "tk" (token) and
// "ts" (secret) is a success; anything else fails with "Authorize failed.".
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private static final int AUTH_REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the Twitter app is asked, with no fallback to the web sign-in Twitter Kit uses when
        // that app is missing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent()
                        .setClassName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"), AUTH_REQUEST_CODE);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null
                && data.getStringExtra("ts") != null) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}

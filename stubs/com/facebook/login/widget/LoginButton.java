// Stand-in for the Facebook SDK's LoginButton. A click starts the login Intent (action
// "com.facebook.LOGIN", extra "scope": the permissions, comma-separated) from the fragment set
// with setFragment, with the SDK's login request code 64206. Whoever plays Facebook (a test)
// answers: RESULT_OK with the String extra "access_token" is a success, RESULT_OK without it an
// error, any other result a cancel. The result reaches the registered callback through the
// CallbackManager the fragment hands its activity results to.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private static final int LOGIN_REQUEST_CODE = 0xface;

    private String[] permissions = new String[0];
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fragment from setFragment starts the login, so a click before
                // setFragment throws NullPointerException; the SDK's button falls back to the
                // activity it sits in.
                fragment.startActivityForResult(new Intent("com.facebook.LOGIN")
                        .putExtra("scope", TextUtils.join(",", permissions)), LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A CallbackManager not made by CallbackManager.Factory fails the cast with
     * ClassCastException, where the SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("Login failed: no access token returned"));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
                }
                return true;
            }
        });
    }
}

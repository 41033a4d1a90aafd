/*
 * Shows the splash layout for two seconds, then opens MainActivity. Meanwhile it starts a sticker
 * info fetch, clears the cached session state and initializes AppUtils. The activity posts itself
 * to a main-looper handler, and run calls navigateToMain when the delay ends.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cas2.waterfall.photo.editor.R;

import app.sticker.StickerLoader;

import util.AppUtils;

import session.UserSession;

public class SplashActivity extends Activity implements Runnable {

    private Handler handler;

    private void navigateToMain() {
        // Skips navigation when the splash is already finishing, for example after the user left
        // it.
        if (!isFinishing()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        new StickerLoader().fetchInfo();

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this, 2000);

        UserSession.cachedState = null;

        AppUtils.init(this);
    }

    @Override
    protected void onDestroy() {
        // A splash recreated before the delay ends must not open MainActivity from the old one too.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        navigateToMain();
    }
}

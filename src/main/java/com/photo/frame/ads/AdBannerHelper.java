/*
 * Wraps the ad manager's calls so each screen gets one of two outcomes: an ad runs, or the
 * continuation or failure callback fires at once. Ad settings are read from the AdSettings
 * singleton, and the interstitial interval comes from a preference file. attach is the only method
 * here that starts the ad SDK.
 */
package com.photo.frame.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.AdCallback;
import ads.AdManager;
import ads.AdSettings;
import ads.BannerCallback;
import ads.InterstitialCallback;
import ads.RewardResultCallback;
import ads.RewardedVideoCallback;
import callbacks.InitListener;

/**
 * The screens' ad calls, on top of ads.AdManager (ironSource). A premium user gets no ad: the
 * continuation runs at once. Without an ad to show the continuation runs at once too, and a banner
 * that fails hides its container.
 */
public class AdBannerHelper {

    /** Starts from the interstitial interval saved by the last remote config (preference file tag). */
    public static void init(Context context, String tag) {
        // Reads the long "interval" from the named private preferences; the value is 0 when it was
        // never saved.
        AdManager.setInterstitialInterval(context.getSharedPreferences(tag, Context.MODE_PRIVATE).getLong("interval", 0));
    }

    /** Starts the ad SDK on the home screen with the remote config's app key. */
    public static void attach(Activity activity) {
        AdManager.init(activity, AdSettings.getInstance().getAppKey());
    }

    public static void initialize(Activity activity, InitListener listener) {
        // Reports readiness at once; the SDK itself is started in attach.
        listener.onInitialized();
    }

    /** No remote ad ids were applied: ads still run, on what the ad network has. */
    public static void showAds(Context context) {
        AdSettings.getInstance().setAdsEnabled(true);
    }

    /** Takes Start.io ("sa") out of the reward order. */
    public static void disableSaAds(Context context) {
        AdSettings.getInstance().getRewardList().remove("sa");
    }

    public static void setInterval(long intervalMs) {
        AdManager.setInterstitialInterval(intervalMs);
    }

    /** A banner of size code 1 (standard) or 2 (rectangle) in the container, hidden on failure. */
    public static void loadBanner(Activity activity, ViewGroup container, int size) {
        // No callback is passed, so the caller is not told whether the banner loaded.
        AdManager.reloadBanner(activity, container, size, null);
    }

    public static void loadNative(Activity activity, ViewGroup container, int size, BannerCallback callback, boolean premium) {
        if (premium) {
            // A premium user's container is hidden and the callback hears a failure, the same path
            // as a banner that did not load.
            container.setVisibility(View.GONE);
            callback.onAdFailed();
            return;
        }
        AdManager.reloadBanner(activity, container, size, callback);
    }

    /** ironSource has no native ads for a list, so the feed is told at once that none came. */
    public static void loadAd(Activity activity, String adUnitId, int layoutRes, boolean rewarded, AdCallback callback) {
        // All arguments are ignored.
        callback.onAdFailed();
    }

    /** Shows an interstitial, then runs the continuation; premium or no ad runs it at once. */
    public static void showInterstitial(Activity activity, final Runnable continuation, boolean premium) {
        if (premium) {
            run(continuation);
            return;
        }
        // Both failure and close lead to the continuation, so the caller's next step never waits
        // on an ad.
        AdManager.showInterstitial(activity, new InterstitialCallback() {
            @Override
            public void onAdFailed() {
                run(continuation);
            }

            @Override
            public void onAdClosed() {
                run(continuation);
            }
        });
    }

    public static void showRewardedVideo(Activity activity, RewardedVideoCallback callback) {
        AdManager.showRewardedVideo(activity, callback);
    }

    public static void setRewardResultCallback(Context context, RewardResultCallback callback) {
        AdManager.setRewardedListener(context, callback);
    }

    /**
     * A null continuation is allowed and skipped.
     */
    private static void run(Runnable continuation) {
        if (continuation != null) {
            continuation.run();
        }
    }
}

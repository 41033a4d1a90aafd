/*
 * Static ad entry points whose bodies are all empty, so each call returns at once without loading
 * or showing an ad or invoking the callback it receives.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Ad entry points that do nothing.
 */
public class AdApi {

    public static void showAd(final Activity context, final String adUnitId, final AdLoadCallback callback) {}

    public static void showInterstitialAd(final Activity context, final InterstitialCallback callback) {}

    public static void loadRewardedAd(final Context context, final String adUnitId, final RewardResultCallback callback) {}

    public static void showRewardedAd(final Context context, final String adUnitId, final RewardedVideoCallback callback) {}

    /**
     * The container passed in is left as it is; no banner view is added.
     */
    public static void loadBannerAd(final Context context, final ViewGroup container, final int adType, final String adUnitId, final BannerCallback callback) {}

    public static void loadAd(final Context context, final String adUnitId, final int adType, final boolean rewarded, final AdCallback callback) {}

    /**
     * The interval is not kept, since the class holds no state.
     */
    public static void setMinInterval(final long intervalMs) {}

    public static void release() {}
}

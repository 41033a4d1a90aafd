package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import util.AdSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for IronSource banner, interstitial and rewarded video ads.
 */
public class AdManager {

    /**
     * Set by the rewarded callback, cleared before each show and after a reward is reported on
     * close.
     */
    public static boolean rewarded;
    /**
     * Keyed by activity hashCode. It stays null until init, and destroyBanner and restoreBanner
     * then skip it.
     */
    public static HashMap<Integer, model.BannerState> bannerMap;
    /**
     * Zero means no activity. destroyBanner never files a banner under hash 0.
     */
    public static int bannerActivityHash;
    public static ViewGroup bannerContainer;
    /**
     * Holds loadBanner's adType codes: 2 is a rectangle, 3 is large.
     */
    public static int bannerSize;
    /**
     * Starts at 0, so with the default interval of 0 the first show passes the spacing check.
     */
    public static long lastInterstitialTime;
    public static long interstitialIntervalMs;

    public static IronSourceBannerLayout banner;

    // ---------------------------------------------------------
    // Setup / Initialization
    // ---------------------------------------------------------

    /** Initializes IronSource and loads the first interstitial. */
    public static void init(final Activity activity, final String appKey) {
        // Returning early here keeps an existing bannerMap from being replaced by an empty one.
        if (AdSupport.isInitialized(appKey)) return;

        bannerMap = new HashMap<Integer, model.BannerState>();
        IronSource.init(activity, appKey,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.BANNER);

        // Started at once so a later showInterstitial can find an ad ready.
        loadInterstitial();
    }

    // ---------------------------------------------------------
    // Banner
    // ---------------------------------------------------------

    /**
     * Load a banner ad into the given container.
     *
     * @param container Container where the banner will be displayed
     * @param adType    2 for a rectangle, 3 for a large banner, anything else for a standard banner
     * @param callback  Callback for load events (optional)
     */
    public static void loadBanner(final Activity activity,
                                  final ViewGroup container,
                                  final int adType,
                                  final BannerCallback callback) {
        // For example, adType 2 gives RECTANGLE, 3 gives LARGE, and 1 or 5 gives BANNER.
        banner = IronSource.createBanner(activity,
                adType == 2
                        ? ISBannerSize.RECTANGLE
                        : (adType == 3 ? ISBannerSize.LARGE : ISBannerSize.BANNER));

        // The listener is set before IronSource.loadBanner so no load event is missed.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                if (callback != null) callback.onAdLoaded();
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError e) {
                // View changes must happen on the UI thread, so the hide is posted there. The
                // callback below may run before the hide does.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (container != null) container.setVisibility(View.GONE); // hide container if fail
                    }
                });
                if (callback != null) callback.onAdFailed();
            }

            @Override
            public void onBannerAdClicked() { /* no-op */ }

            @Override
            public void onBannerAdScreenPresented() { /* no-op */ }

            @Override
            public void onBannerAdScreenDismissed() { /* no-op */ }

            @Override
            public void onBannerAdLeftApplication() { /* no-op */ }
        });

        // Without a container the banner is created and cached but neither attached nor loaded.
        if (container != null) {
            // A container hidden by an earlier failed or offline load is shown again.
            container.setVisibility(View.VISIBLE);
            container.addView(banner);
            IronSource.loadBanner(banner);
        }
    }

    /**
     * Create a rectangle banner and hand it to the callback.
     *
     * @param context   Activity the banner belongs to
     * @param container Container remembered for restoring the banner
     * @param callback  Callback for banner events (optional)
     */
    public static void showBanner(final Activity context,
                                  final ViewGroup container,
                                  final AdCallback callback) {
        // Fails before touching the current banner, so it stays in place.
        if (!AdSupport.isNetworkAvailable(context)) {
            if (callback != null) callback.onAdFailed();
            return;
        }

        // Files the previous banner's container and size under the previous activity's hash before
        // replacing it.
        destroyBanner(bannerActivityHash);

        banner = IronSource.createBanner(context, ISBannerSize.RECTANGLE);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() { /* no-op */ }

            @Override
            public void onBannerAdLoadFailed(IronSourceError e) {
                if (callback != null) callback.onAdFailed();
            }

            @Override
            public void onBannerAdClicked() { /* no-op */ }

            @Override
            public void onBannerAdScreenPresented() { /* no-op */ }

            @Override
            public void onBannerAdScreenDismissed() { /* no-op */ }

            @Override
            public void onBannerAdLeftApplication() { /* no-op */ }
        });
        // Reported as loaded right away. This method neither attaches the banner nor calls
        // IronSource.loadBanner.
        if (callback != null) callback.onAdLoaded(banner);

        bannerActivityHash = context.hashCode();
        bannerContainer = container;
        // 2 matches the rectangle code in loadBanner, so restoreBanner rebuilds a rectangle.
        bannerSize = 2; // rectangle
    }

    /**
     * Replaces the current banner with a new one of adType in container. The old banner is saved
     * for its own activity.
     */
    public static void reloadBanner(final Activity activity,
                                    final ViewGroup container,
                                    final int adType,
                                    final BannerCallback callback) {
        // Without a network the current banner is kept and the container is hidden.
        if (!AdSupport.isNetworkAvailable(activity)) {
            if (container != null) container.setVisibility(View.GONE);
            if (callback != null) callback.onAdFailed();
            return;
        }

        // Destroy the current banner, remembering it for its activity
        AdManager.destroyBanner(bannerActivityHash);

        // Load banner
        AdManager.loadBanner(activity, container, adType, callback);

        // Update cached info
        bannerActivityHash = activity.hashCode();
        // Updated only after destroyBanner has filed the old values under the old hash. Updating
        // first would save the new container under the new activity.
        bannerContainer = container;
        bannerSize = adType;
    }

    /**
     * Destroy the current banner and, for a non-zero activity hash,
     * remember its container and size for that activity.
     * Safe to call even if no banner exists.
     */
    public static boolean destroyBanner(int activityHash) {
        // Returns false and leaves the map untouched when there is no banner.
        if (banner != null) {
            IronSource.destroyBanner(banner);
            banner = null;

            // Hash 0 lets restoreBanner destroy without saving. A repeated hash overwrites the
            // earlier entry.
            if (activityHash != 0 && bannerMap != null && bannerContainer != null) {
                bannerMap.put(activityHash, new model.BannerState(bannerContainer, bannerSize));
            }

            return true;
        } else return false;
    }

    /** Reload the banner remembered for this activity, if any. */
    public static void restoreBanner(Activity activity) {
        if (!AdSupport.isNetworkAvailable(activity)) {
            // The saved entry is kept, so a later call with a network can still restore it.
            if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);
            return;
        }

        int newActivityHash = activity.hashCode();

        model.BannerState state = null;
        if (bannerMap != null) {
            // Integer keys unbox for ==. Breaking right after remove ends iteration, so the map is
            // not walked after it changes.
            for (Map.Entry<Integer, model.BannerState> entry : bannerMap.entrySet()) {
                if (entry.getKey() == newActivityHash) {
                    state = entry.getValue();
                    bannerMap.remove(entry.getKey());
                    break;
                }
            }
        }
        // Without a saved entry the current banner is left as is.
        if (state == null) return;

        // destroy view but don't save to map
        destroyBanner(0);

        // load like normal load
        loadBanner(activity, state.getContainer(), state.getSize(), null);

        // Update cached info
        bannerActivityHash = activity.hashCode();
        bannerContainer = state.getContainer();
        bannerSize = state.getSize();
    }

    // ---------------------------------------------------------
    // Rewarded Video
    // ---------------------------------------------------------

    /** Sets whether the current rewarded video has earned its reward. */
    public static boolean setRewarded(final boolean rewarded) {
        // The assignment also returns the new value.
        return AdManager.rewarded = rewarded;
    }

    /**
     * Set the rewarded video listener; the callback learns on close whether a reward was earned.
     */
    public static void setRewardedListener(final Context context,
                                           final RewardResultCallback callback) {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override public void onRewardedVideoAvailabilityChanged(boolean available) { /* no-op */ }
            @Override public void onRewardedVideoAdOpened() { /* no-op */ }
            @Override public void onRewardedVideoAdClosed() {
                // Cleared before reporting so the next close without a reward reports false.
                if (rewarded) {
                    setRewarded(false);
                    if (callback != null) callback.onResult(true);
                } else if (callback != null) callback.onResult(false);
            }
            @Override public void onRewardedVideoAdStarted() { /* no-op */ }
            @Override public void onRewardedVideoAdEnded() { /* no-op */ }
            @Override public void onRewardedVideoAdRewarded(Placement placement) {
                setRewarded(true);
            }
            // A failed show is reported as a close without a reward.
            @Override public void onRewardedVideoAdShowFailed(IronSourceError e) {
                if (callback != null) callback.onResult(false);
            }
            @Override public void onRewardedVideoAdClicked(Placement placement) { /* no-op */ }
        });
    }

    public static void showRewardedVideo(final Context context,
                                         final RewardedVideoCallback callback) {
        if (IronSource.isRewardedVideoAvailable()) {
            // Clears any leftover reward so only this video can earn one.
            setRewarded(false);
            IronSource.showRewardedVideo();
            // Fires as soon as the show is requested, not when a reward is earned. That result
            // comes through setRewardedListener.
            if (callback != null) callback.onAdStarted();
        } else if (callback != null) callback.onAdNotShown(true);
    }

    // ---------------------------------------------------------
    // Interstitial
    // ---------------------------------------------------------

    /** Configurable interval between interstitials (ms). Default 0. */
    public static void setInterstitialInterval(long intervalMs) {
        // No validation is done. 0 or a negative value effectively removes the spacing.
        AdManager.interstitialIntervalMs = intervalMs;
    }

    /** Load an interstitial. */
    public static void loadInterstitial() { IronSource.loadInterstitial(); }

    public static void showInterstitial(final Context context,
                                        final InterstitialCallback callback) {
        if (!AdSupport.isNetworkAvailable(context)) {
            if (callback != null) callback.onAdFailed();
            return;
        }

        // Set on every call, so events go to the latest caller's callback.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() { /* no-op */ }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError e) {
            }

            @Override
            public void onInterstitialAdOpened() {  /* no-op */ }

            @Override
            public void onInterstitialAdClosed() {
                if (callback != null) callback.onAdClosed();
                // Loads the next interstitial after each close.
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowSucceeded() { /* no-op */ }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError e) {
                // Nothing was shown, so the interval does not start.
                lastInterstitialTime = 0;
                if (callback != null) callback.onAdFailed();
            }

            @Override
            public void onInterstitialAdClicked() { /* no-op */ }
        });

        // For example, with an interval of 30000, a last show at 100000 and a call at 120000,
        // 20000 is not greater than 30000. The show is skipped and reported as closed.
        if (System.currentTimeMillis() - lastInterstitialTime > interstitialIntervalMs) {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                // Stamped when the show starts; a show that then fails clears the stamp.
                lastInterstitialTime = System.currentTimeMillis();
            } else {
                IronSource.loadInterstitial();
                if (callback != null) callback.onAdFailed();
            }
        } else if (callback != null) callback.onAdClosed();
    }
}

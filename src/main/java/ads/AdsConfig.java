/*
 * Static ad unit ids, one per ad format, written through the setters and shared by the whole
 * process without an instance. Only the native id can be read back from this class.
 */
package ads;

/**
 * The ad unit ids built into the app, set when the Application class loads. The app ships them
 * empty and takes its ad ids from the remote config; the native id is the one AdSettings starts
 * from (AppInitializer).
 */
public class AdsConfig {
    /**
     * Each id is null until its setter runs. A setter simply replaces the value, so the last call
     * wins.
     */
    private static String bannerAdId;
    private static String interstitialAdId;
    private static String nativeAdId;
    private static String rewardedAdId;
    private static String appOpenAdId;
    private static String splashAdId;
    private static String exitAdId;
    private static String nativeBannerAdId;
    private static String mediumAdId;
    private static String recommendAdId;

    public static void setBannerAdId(String id) {
        bannerAdId = id;
    }

    public static void setInterstitialAdId(String id) {
        interstitialAdId = id;
    }

    public static void setNativeAdId(String id) {
        nativeAdId = id;
    }

    public static void setRewardedAdId(String id) {
        rewardedAdId = id;
    }

    public static void setAppOpenAdId(String id) {
        appOpenAdId = id;
    }

    public static void setSplashAdId(String id) {
        splashAdId = id;
    }

    public static void setExitAdId(String id) {
        exitAdId = id;
    }

    public static void setNativeBannerAdId(String id) {
        nativeBannerAdId = id;
    }

    public static void setMediumAdId(String id) {
        mediumAdId = id;
    }

    public static void setRecommendAdId(String id) {
        recommendAdId = id;
    }

    /**
     * Returns null if setNativeAdId was never called. When handed to AdSettings.setNativeAdId,
     * null counts as no AdMob id.
     */
    public static String getNativeAdId() {
        return nativeAdId;
    }
}

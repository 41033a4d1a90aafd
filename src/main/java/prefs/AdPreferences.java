/*
 * Write-only store for ad settings from the remote config. Every setter opens the
 * SharedPreferences file named by appTag and writes one value with apply, so readers see the new
 * value at once while the disk write happens in the background. The class keeps no cache, and the
 * file name is its only state.
 */
package prefs;

import android.content.Context;

/**
 * The ad settings from the remote config, kept in SharedPreferences. Keys are the config's own
 * JSON names.
 */
public class AdPreferences {
    /** The update object of the config, and the key of the stored update status (0, 1 or 2). */
    public static final String UPDATE_KEY = "update";
    /** The update strings inside the update object. */
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String POSITIVE_KEY = "positive";
    public static final String NEGATIVE_KEY = "negative";
    public static final String PACKAGE_KEY = "package";
    public static final String URL_KEY = "url";

    /**
     * Names the file every write goes to; changing it later sends later writes to a different
     * file, while earlier ones stay in the old one.
     */
    private static String appTag = "AdPreferences";

    /** Names the preference file. */
    public static void setAppTag(String tag) {
        // Call this before any setter, or the values written first end up in the default file.
        appTag = tag;
    }

    /**
     * Public so the update strings under the key constants above can be stored directly.
     */
    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(appTag, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Stores an int, such as the update status under UPDATE_KEY.
     */
    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(appTag, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Private, so outside code sets booleans only through the named setters below.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(appTag, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** Milliseconds between two interstitials. */
    public static void setInterval(Context context, long interval) {
        // Writes a long directly, since there is no long helper; a value of 60000 spaces
        // interstitials one minute apart.
        context.getSharedPreferences(appTag, Context.MODE_PRIVATE).edit().putLong("interval", interval).apply();
    }

    /** The hide_my_ad switch. */
    public static void setHideMyAd(Context context, boolean hideMyAd) {
        putBoolean(context, "hide_my_ad", hideMyAd);
    }

    /**
     * The is_redirect flag and the four redirect_ strings after it are separate keys, each written
     * by its own apply.
     */
    public static void setRedirect(Context context, boolean redirect) {
        putBoolean(context, "is_redirect", redirect);
    }

    public static void setRedirectDes(Context context, String value) {
        putString(context, "redirect_des", value);
    }

    public static void setRedirectPackage(Context context, String value) {
        putString(context, "redirect_package", value);
    }

    public static void setRedirectIcon(Context context, String value) {
        putString(context, "redirect_icon", value);
    }

    public static void setRedirectAppName(Context context, String value) {
        putString(context, "redirect_appName", value);
    }

    /** The reward network order, as JSON. */
    public static void setRewardList(Context context, String json) {
        // Kept as the raw JSON string; parsing is left to whoever reads the key.
        putString(context, "ads_reward_list", json);
    }

    /** The ad network order, as JSON. */
    public static void setAdList(Context context, String json) {
        putString(context, "ads_list", json);
    }

    /**
     * Each id setter from here on stores its value unchanged under its own short key, and a later
     * call with the same key overwrites the earlier id.
     */
    public static void setAmBanner(Context context, String id) {
        putString(context, "am_ba", id);
    }

    public static void setAmInterstitial(Context context, String id) {
        putString(context, "am_in", id);
    }

    public static void setAmHomeInterstitial(Context context, String id) {
        putString(context, "am_home_in", id);
    }

    public static void setAmNative(Context context, String id) {
        putString(context, "am_na", id);
    }

    public static void setAmVideo(Context context, String id) {
        putString(context, "am_vi", id);
    }

    public static void setAmOpenAd(Context context, String id) {
        putString(context, "am_oa", id);
    }

    public static void setFbBanner(Context context, String id) {
        putString(context, "fb_ba", id);
    }

    public static void setFbInterstitial(Context context, String id) {
        putString(context, "fb_in", id);
    }

    public static void setFbHomeInterstitial(Context context, String id) {
        putString(context, "fb_home_in", id);
    }

    public static void setFbNative(Context context, String id) {
        putString(context, "fb_na", id);
    }

    public static void setFbReward(Context context, String id) {
        putString(context, "fb_re", id);
    }

    public static void setFbVideo(Context context, String id) {
        putString(context, "fb_vi", id);
    }

    public static void setSaId(Context context, String id) {
        putString(context, "sa_id", id);
    }

    public static void setAlBanner(Context context, String id) {
        putString(context, "al_ba", id);
    }

    public static void setAlInterstitial(Context context, String id) {
        putString(context, "al_in", id);
    }

    public static void setAlReward(Context context, String id) {
        putString(context, "al_re", id);
    }

    public static void setAlVideo(Context context, String id) {
        putString(context, "al_vi", id);
    }

    public static void setAlNative(Context context, String id) {
        putString(context, "al_na", id);
    }

    public static void setIsId(Context context, String id) {
        putString(context, "is_id", id);
    }

    public static void setMpBanner(Context context, String id) {
        putString(context, "mp_ba", id);
    }

    public static void setMpInterstitial(Context context, String id) {
        putString(context, "mp_in", id);
    }

    public static void setMpReward(Context context, String id) {
        putString(context, "mp_re", id);
    }

    public static void setMpVideo(Context context, String id) {
        putString(context, "mp_vi", id);
    }

    public static void setMpNative(Context context, String id) {
        putString(context, "mp_na", id);
    }
}

/*
 * Holds the process-wide ad state in one lazily made instance that the rest of the app reads and
 * writes through getInstance. applyAdIds takes the remote ids and turns ads on when an app key is
 * present. The setters replace whole lists by reference, and the boolean queries answer from
 * whatever was set last.
 */
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad configuration in memory: network order, reward order, country lists, the ironSource app
 * key and the AdMob native id. Ads stay off until the remote config gives an app key or the app
 * turns them on without one (AdBannerHelper.showAds).
 */
public class AdSettings {
    private static AdSettings instance;

    private List<String> adList = new ArrayList<>();
    private List<String> rewardList = new ArrayList<>();
    private List<String> nationAllow;
    private List<String> nationForbid;
    private String appKey = "";
    private String nativeAdId = "";
    private boolean adsEnabled;

    public static AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    /**
     * Keeps the ids this app's ad code uses: is_id (the ironSource app key) and am_na (the AdMob
     * native id, when given). Returns 1 when there is an app key, so ads run on it, else 0.
     */
    public int applyAdIds(Context context, String am_ba, String am_in, String am_home_in, String am_vi, String am_na, String am_oa, String fb_ba, String fb_re, String fb_in, String fb_home_in, String fb_vi, String fb_na, String sa_id, String al_ba, String al_re, String al_in, String al_vi, String al_na, String is_id, String mp_ba, String mp_re, String mp_in, String mp_vi, String mp_na) {
        // am_na must not be null. An empty one keeps the native id already held, so useAdmobNative
        // answers as it did before.
        if (!am_na.isEmpty()) {
            nativeAdId = am_na;
        }
        appKey = is_id;
        // is_id must not be null. An empty key returns 0 but leaves adsEnabled as it was, so ads
        // turned on earlier stay on.
        if (appKey.isEmpty()) {
            return 0;
        }
        adsEnabled = true;
        return 1;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setNativeAdId(String id) {
        nativeAdId = id;
    }

    /** Feed ad rows are AdMob natives when there is an AdMob native id, else Audience Network. */
    public boolean useAdmobNative() {
        // Null and empty both count as no id.
        return nativeAdId != null && !nativeAdId.isEmpty();
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public boolean isAdsDisabled() {
        return !adsEnabled;
    }

    public void setAdList(List<String> list) {
        adList = list;
    }

    public List<String> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<String> list) {
        rewardList = list;
    }

    /** "sa" (Start.io) is in the reward order. */
    public boolean isSaEnabled() {
        // Reads the list last given to setRewardList, which starts empty, so this is false until a
        // list holding "sa" is set.
        return rewardList.contains("sa");
    }

    public void setNationAllow(List<String> list) {
        nationAllow = list;
    }

    public void setNationForbid(List<String> list) {
        nationForbid = list;
    }
}

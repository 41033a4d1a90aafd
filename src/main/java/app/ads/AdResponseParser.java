/*
 * Parses a remote JSON config array for one product package, persisting ad unit IDs, lists,
 * toggles, redirect and update data through AdPreferences and pushing live values into AdSettings
 * and AdBannerHelper. parseConfig is the entry point: it walks the objects in the array, handles
 * only the key equal to the product package and the key "common", and delegates to parseUpdate,
 * getStringList, parseAds and parseRedirect while collecting product and common values. After the
 * loop it resolves each setting with the product value ahead of the common one, then applies the
 * toggles and the interval. sendProcessResponse broadcasts a status intent that
 * ProcessResponseReceiver turns into listener callbacks.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import ads.AdSettings;

import com.google.gson.Gson;
import com.photo.frame.ads.AdBannerHelper;

import prefs.AdPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the remote config array for one product package and stores the results through
 * AdPreferences and AdSettings. A catalog load's one broadcast is StickerLoader's, sent once the
 * catalog is in as well.
 */
public class AdResponseParser {

    /**
     * Reads each ad unit ID with optString, so a missing key yields an empty string rather than an
     * exception, then stores the set with saveAdIds and returns whatever AdSettings.applyAdIds
     * reports. A JSONException, such as when the product object is absent or not an object, makes
     * it return 0, which parseConfig treats as a cue to call AdBannerHelper.showAds.
     */
    public static int parseAds(Context context, JSONObject jsonObject, String productPackage) {
        int baseValue = -2;
        JSONObject productAds;
        try {
            productAds = jsonObject.getJSONObject(productPackage);

            String am_ba = productAds.optString("am_ba");
            String am_in = productAds.optString("am_in");
            String am_home_in = productAds.optString("am_home_in");
            String am_vi = productAds.optString("am_vi");
            String am_na = productAds.optString("am_na");
            String am_oa = productAds.optString("am_oa");

            String fb_ba = productAds.optString("fb_ba");
            String fb_in = productAds.optString("fb_in");
            String fb_home_in = productAds.optString("fb_home_in");
            String fb_re = productAds.optString("fb_re");
            String fb_na = productAds.optString("fb_na");
            String fb_vi = productAds.optString("fb_vi");

            String sa_id = productAds.optString("sa_id");

            String al_ba = productAds.optString("al_ba");
            String al_in = productAds.optString("al_in");
            String al_re = productAds.optString("al_re");
            String al_vi = productAds.optString("al_vi");
            String al_na = productAds.optString("al_na");

            String is_id = productAds.optString("is_id");

            String mp_ba = productAds.optString("mp_ba");
            String mp_re = productAds.optString("mp_re");
            String mp_in = productAds.optString("mp_in");
            String mp_na = productAds.optString("mp_na");
            String mp_vi = productAds.optString("mp_vi");

            // Argument order matters here: for the fb, al and mp groups the reward ID comes before
            // the interstitial one. This matches the parameter order of saveAdIds, not the order
            // in which the locals were read.
            saveAdIds(context, am_ba, am_in, am_home_in, am_vi, am_na, am_oa,
                    fb_ba, fb_re, fb_in, fb_home_in, fb_vi, fb_na,
                    sa_id, al_ba, al_re, al_in, al_vi, al_na, is_id,
                    mp_ba, mp_re, mp_in, mp_vi, mp_na);
            // applyAdIds gets the same argument order, and its result becomes adLoaded in
            // parseConfig.
            return AdSettings.getInstance().applyAdIds(context, am_ba, am_in, am_home_in, am_vi, am_na, am_oa,
                    fb_ba, fb_re, fb_in, fb_home_in, fb_vi, fb_na, sa_id, al_ba, al_re, al_in, al_vi, al_na, is_id,
                    mp_ba, mp_re, mp_in, mp_vi, mp_na);

        } catch (JSONException e) {
            e.printStackTrace();
            baseValue = 0;
        }

        return baseValue;
    }


    /**
     * Returns 1 or 2 only when the remote version_code is greater than currentVersionCode and
     * status is 1 or 2. Every other path, including a missing status or version_code, ends by
     * storing 0 under UPDATE_KEY and returning 0. Example: currentVersionCode 10, version_code 12
     * and status 2 store 2 and return 2. With status 3, the 3 is written first and then
     * overwritten by 0.
     */
    public static int parseUpdate(Context context, JSONObject jsonObject, String productPackage, int currentVersionCode) {
        try {
            JSONObject update = jsonObject.getJSONObject(productPackage);
            int status = update.getInt("status");
            int latestVerCode = update.getInt("version_code");

            if (latestVerCode > currentVersionCode) {
                // The dialog texts are optional. Without this object only the status is stored,
                // and any texts saved earlier stay as they were.
                JSONObject newUpdateObj = update.optJSONObject(AdPreferences.UPDATE_KEY);
                if (newUpdateObj != null) {
                    String title = newUpdateObj.optString(AdPreferences.TITLE_KEY);
                    String message = newUpdateObj.optString(AdPreferences.MESSAGE_KEY);
                    String positive = newUpdateObj.optString(AdPreferences.POSITIVE_KEY);
                    String negative = newUpdateObj.optString(AdPreferences.NEGATIVE_KEY);
                    String packageName = newUpdateObj.optString(AdPreferences.PACKAGE_KEY);
                    String url = newUpdateObj.optString(AdPreferences.URL_KEY);

                    AdPreferences.putString(context, AdPreferences.TITLE_KEY, title);
                    AdPreferences.putString(context, AdPreferences.MESSAGE_KEY, message);
                    AdPreferences.putString(context, AdPreferences.POSITIVE_KEY, positive);
                    AdPreferences.putString(context, AdPreferences.NEGATIVE_KEY, negative);
                    AdPreferences.putString(context, AdPreferences.PACKAGE_KEY, packageName);
                    AdPreferences.putString(context, AdPreferences.URL_KEY, url);
                }

                // UPDATE_KEY names both the nested JSON object above and the preference that holds
                // the integer status.
                AdPreferences.putInt(context, AdPreferences.UPDATE_KEY, status);
                if (status == 1) {
                    return 1;
                } else if (status == 2) {
                    return 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdPreferences.putInt(context, AdPreferences.UPDATE_KEY, 0);
        return 0;
    }

    /**
     * Returns null when the product object or the array is missing or of the wrong type, because
     * getJSONObject and getJSONArray throw, and returns an empty list for an empty array, so
     * callers test for both. optString turns non-string elements into their string form.
     */
    public static List<String> getStringList(JSONObject jsonObject, String productPackage, String key) {
        List<String> list;
        try {
            JSONObject productObj = jsonObject.getJSONObject(productPackage);
            JSONArray array = productObj.getJSONArray(key);
            list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves a tri-state pair: a product value of 1 or 0 wins, otherwise the common value is
     * used, and -1 in both means no call is made. Example: hideAdHome -1 and commonHideAdHome 1
     * lead to setEnabled(true).
     */
    public static void applyAdToggle(int hideAdHome, int commonHideAdHome) {
        if (hideAdHome == 1) {
            AdManager.getInstance().setEnabled(true);
        } else if (hideAdHome == 0) {
            AdManager.getInstance().setEnabled(false);
        } else if (commonHideAdHome == 1) {
            AdManager.getInstance().setEnabled(true);
        } else if (commonHideAdHome == 0) {
            AdManager.getInstance().setEnabled(false);
        }
    }

    /**
     * Uses the same precedence as applyAdToggle. A value of 1 removes "sa" from the AdSettings
     * reward list when SA is enabled there, while 0 calls AdBannerHelper.disableSaAds. When both
     * values are -1, nothing happens.
     */
    public static void applySaToggle(Context context, int disableSa, int commonDisableSa) {
        if (disableSa == 1) {
            if (AdSettings.getInstance().isSaEnabled()) {
                AdSettings.getInstance().getRewardList().remove("sa");
            }
        } else if (disableSa == 0) {
            AdBannerHelper.disableSaAds(context);
        } else if (commonDisableSa == 1) {
            if (AdSettings.getInstance().isSaEnabled()) {
                AdSettings.getInstance().getRewardList().remove("sa");
            }
        } else if (commonDisableSa == 0) {
            AdBannerHelper.disableSaAds(context);
        }
    }

    /**
     * Always returns 0. On success it broadcasts status 1.
     */
    public static int finishAdLoad(Context context, boolean success) {
        // Ads are shown whether or not loading succeeded; only the broadcast depends on success,
        // and its update_app extra is 0.
        AdBannerHelper.showAds(context);
        if (success) {
            sendProcessResponse(context, true, 0);
        }
        return 0;
    }

    /**
     * Returns the update code from parseUpdate for the matching product, which is 0, 1 or 2. A
     * null array returns 0 and stores nothing. Flags start at -1, meaning absent, and are resolved
     * only after the whole array has been scanned, so a "common" object may come before or after
     * the product object.
     */
    public static int parseConfig(Context context, JSONArray jsonArray, String productPackage, int currentVersionCode) {
        if (jsonArray == null) {
            return 0;
        }
        int update = 0;
        List<String> adList = null;
        List<String> commonAdList = null;
        List<String> rewardList = null;
        List<String> commonRewardList = null;
        int disableSa = -1;
        int commonDisableSa = -1;
        int hideAdHome = -1;
        int commonHideAdHome = -1;
        int hideMyAd = -1;
        int commonHideMyAd = -1;
        // An interval is applied only when it is positive.
        long interval = 0;
        long commonInterval = 0;
        int adLoaded = 0;
        try {
            // If the same key appears in more than one element, the later element overwrites the
            // earlier values. A non-object element throws and jumps to the outer catch, which
            // skips every step after the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String productKey = iterator.next();
                    if (productKey.equals(productPackage)) {
                        update = parseUpdate(context, json, productKey, currentVersionCode);
                        // A forced update stops parsing at once. Ads, toggles and intervals are
                        // not applied.
                        if (update == 2) {
                            return update;
                        }
                        // A non-empty product ads_list is applied at once; the common list is only
                        // a fallback, applied after the loop.
                        adList = getStringList(json, productKey, "ads_list");
                        if (adList != null && adList.size() > 0) {
                            AdSettings.getInstance().setAdList(adList);
                            saveAdList(context, adList);
                        }
                        // A result of 0 here later triggers AdBannerHelper.showAds.
                        adLoaded = parseAds(context, json, productKey);
                        try {
                            // A missing or non-boolean flag throws and leaves -1, so the common
                            // value can decide. Setting -1 in the catch also discards a value from
                            // an earlier element with the same key.
                            disableSa = json.getJSONObject(productKey).getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            disableSa = -1;
                            e.printStackTrace();
                        }
                        rewardList = getStringList(json, productKey, "ads_reward_list");
                        try {
                            hideAdHome = json.getJSONObject(productKey).getBoolean("hide_ad_home") ? 1 : 0;
                        } catch (JSONException e) {
                            hideAdHome = -1;
                            e.printStackTrace();
                        }
                        try {
                            hideMyAd = json.getJSONObject(productKey).getBoolean("hide_my_ad") ? 1 : 0;
                        } catch (JSONException e) {
                            hideMyAd = -1;
                            e.printStackTrace();
                        }

                        // parseRedirect runs for both the product and the common object, so
                        // whichever is scanned later and carries is_redirect decides the stored
                        // redirect settings.
                        parseRedirect(context, json, productKey);

                        try {
                            // A missing interval becomes -1, which counts as unset. Example: with
                            // no product interval and a common interval of 30, the value 30 is
                            // applied at the end.
                            interval = json.getJSONObject(productKey).getLong("interval");
                        } catch (JSONException e) {
                            interval = -1;
                            e.printStackTrace();
                        }

                    } else if (productKey.equals("common")) {
                        // Nation lists are applied and stored straight away, not deferred until
                        // after the loop.
                        List<String> allows = getStringList(json, "common", "nation_allow");
                        List<String> forbids = getStringList(json, "common", "nation_forbid");
                        AdSettings.getInstance().setNationAllow(allows);
                        saveStringListAs(context, allows, "nation_allow");
                        AdSettings.getInstance().setNationForbid(forbids);
                        saveStringListAs(context, forbids, "nation_forbid");

                        commonAdList = getStringList(json, "common", "ads_list");
                        commonRewardList = getStringList(json, "common", "ads_reward_list");

                        try {
                            commonDisableSa = json.getJSONObject("common").getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            commonDisableSa = -1;
                            e.printStackTrace();
                        }

                        try {
                            commonHideAdHome = json.getJSONObject("common").getBoolean("hide_ad_home") ? 1 : 0;
                        } catch (JSONException e) {
                            commonHideAdHome = -1;
                            e.printStackTrace();
                        }

                        try {
                            commonHideMyAd = json.getJSONObject("common").getBoolean("hide_my_ad") ? 1 : 0;
                        } catch (JSONException e) {
                            commonHideMyAd = -1;
                            e.printStackTrace();
                        }

                        parseRedirect(context, json, productKey);

                        try {
                            commonInterval = json.getJSONObject(productKey).getLong("interval");
                        } catch (JSONException e) {
                            commonInterval = -1;
                            e.printStackTrace();
                        }
                    }
                }
            }


            // The common ads_list is used only when the product list is null or empty, because a
            // non-empty product list was already applied inside the loop.
            if (adList == null || adList.size() <= 0) {
                if (commonAdList != null && commonAdList.size() > 0) {
                    AdSettings.getInstance().setAdList(commonAdList);
                    saveAdList(context, commonAdList);
                }
            }
            // Reward list precedence is product, then common, then the list AdSettings already
            // holds, which is set again and saved.
            saveFirstNonEmptyList(context, rewardList, commonRewardList, AdSettings.getInstance().getRewardList());

            // The toggles run after the reward list is chosen, so removing "sa" acts on the list
            // AdSettings returns at this point.
            applySaToggle(context, disableSa, commonDisableSa);
            applyAdToggle(hideAdHome, commonHideAdHome);
            applyHideMyAdToggle(context, hideMyAd, commonHideMyAd);

            if (interval > 0) {
                AdPreferences.setInterval(context, interval);
                AdBannerHelper.setInterval(interval);
            } else if (commonInterval > 0) {
                AdPreferences.setInterval(context, commonInterval);
                AdBannerHelper.setInterval(commonInterval);
            }

            if (update == -1) {
                update = 0;
            }

            // adLoaded stays 0 when no product object was found or when parseAds reported 0, and
            // showAds is called in both cases.
            if (adLoaded == 0) {
                AdBannerHelper.showAds(context);
            }

            return update;

        } catch (JSONException e) {
            // Any exception stops the remaining steps and returns the update code reached so far,
            // so later lists, toggles and the interval are not applied.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update;
    }


    /**
     * Same precedence as applyAdToggle; the chosen value is persisted through saveHideMyAd.
     */
    public static void applyHideMyAdToggle(Context context, int hideMyAd, int commonHideMyAd) {
        if (hideMyAd == 1) {
            AdManager.getInstance().saveHideMyAd(context, true);
        } else if (hideMyAd == 0) {
            AdManager.getInstance().saveHideMyAd(context, false);
        } else if (commonHideMyAd == 1) {
            AdManager.getInstance().saveHideMyAd(context, true);
        } else if (commonHideMyAd == 0) {
            AdManager.getInstance().saveHideMyAd(context, false);
        }
    }

    /**
     * Stores is_redirect first. When it is true, the nested redirect object supplies the
     * description, package, icon and app name, and optString gives empty strings for missing
     * fields. If is_redirect is missing, nothing is written. If the flag is true but redirect is
     * absent, the flag is saved while the earlier details stay.
     */
    public static void parseRedirect(Context context, JSONObject json, String productKey) {
        try {
            JSONObject productObj = json.getJSONObject(productKey);
            boolean redirect = productObj.getBoolean("is_redirect");
            AdPreferences.setRedirect(context, redirect);
            if (redirect) {
                JSONObject redirectObj = productObj.getJSONObject("redirect");
                String des = redirectObj.optString("des");
                String packageName = redirectObj.optString("package");
                String icon = redirectObj.optString("icon");
                String appName = redirectObj.optString("appName");

                AdPreferences.setRedirectDes(context, des);
                AdPreferences.setRedirectPackage(context, packageName);
                AdPreferences.setRedirectIcon(context, icon);
                AdPreferences.setRedirectAppName(context, appName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first list that is non-null and non-empty, sets it in AdSettings and saves it as
     * JSON. If all three are null or empty, nothing changes.
     */
    public static void saveFirstNonEmptyList(Context context, List<String> rewardList, List<String> commonRewardList, List<String> fallbackRewardList) {
        if (rewardList != null && rewardList.size() > 0) {
            AdSettings.getInstance().setRewardList(rewardList);
            saveRewardList(context, rewardList);
        } else if (commonRewardList != null && commonRewardList.size() > 0) {
            AdSettings.getInstance().setRewardList(commonRewardList);
            saveRewardList(context, commonRewardList);
        } else if (fallbackRewardList != null && fallbackRewardList.size() > 0) {
            AdSettings.getInstance().setRewardList(fallbackRewardList);
            saveRewardList(context, fallbackRewardList);
        }
    }

    /**
     * Passes every ID to its setter, including the empty strings produced for keys the config
     * omitted.
     */
    public static void saveAdIds(Context context, String am_ba, String am_in, String am_home_in, String am_vi, String am_na, String am_oa, String fb_ba, String fb_re, String fb_in, String fb_home_in, String fb_vi, String fb_na, String sa_id, String al_ba, String al_re, String al_in, String al_vi, String al_na, String is_id, String mp_ba, String mp_re, String mp_in, String mp_vi, String mp_na) {
        AdPreferences.setAmBanner(context, am_ba);
        AdPreferences.setAmInterstitial(context, am_in);
        AdPreferences.setAmHomeInterstitial(context, am_home_in);
        AdPreferences.setAmNative(context, am_na);
        AdPreferences.setAmVideo(context, am_vi);
        AdPreferences.setAmOpenAd(context, am_oa);
        AdPreferences.setFbBanner(context, fb_ba);
        AdPreferences.setFbInterstitial(context, fb_in);
        AdPreferences.setFbHomeInterstitial(context, fb_home_in);
        AdPreferences.setFbNative(context, fb_na);
        AdPreferences.setFbReward(context, fb_re);
        AdPreferences.setFbVideo(context, fb_vi);
        AdPreferences.setSaId(context, sa_id);
        AdPreferences.setAlBanner(context, al_ba);
        AdPreferences.setAlInterstitial(context, al_in);
        AdPreferences.setAlReward(context, al_re);
        AdPreferences.setAlVideo(context, al_vi);
        AdPreferences.setAlNative(context, al_na);
        AdPreferences.setIsId(context, is_id);
        AdPreferences.setMpBanner(context, mp_ba);
        AdPreferences.setMpInterstitial(context, mp_in);
        AdPreferences.setMpReward(context, mp_re);
        AdPreferences.setMpVideo(context, mp_vi);
        AdPreferences.setMpNative(context, mp_na);
    }

    /**
     * rewardList must not be null. An empty list writes nothing.
     */
    public static void saveRewardList(Context context, List<String> rewardList) {
        if (rewardList.size() > 0) {
            AdPreferences.setRewardList(context, new Gson().toJson(rewardList));
        }
    }

    /**
     * Unlike saveStringListAs, a null or empty list leaves the stored value unchanged.
     */
    public static void saveAdList(Context context, List<String> adList) {
        if (adList != null && adList.size() > 0) {
            AdPreferences.setAdList(context, new Gson().toJson(adList));
        }
    }

    /**
     * A null or empty list stores an empty string, replacing any earlier value under that key.
     */
    public static void saveStringListAs(Context context, List<String> stringList, String key) {
        if (stringList != null && stringList.size() > 0) {
            AdPreferences.putString(context, key, new Gson().toJson(stringList));
        } else {
            AdPreferences.putString(context, key, "");
        }
    }

    /**
     * Broadcasts status 1 when passed and 2 otherwise, with the update code as update_app. A
     * matching IntentFilter must list this action and CATEGORY_DEFAULT, because every category on
     * the intent has to match. ProcessResponseReceiver reads only the status extra.
     */
    public static void sendProcessResponse(Context context, boolean passed, int update) {
        Intent intent = new Intent();
        intent.setAction("com.photo.frame.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (passed) {
            intent.putExtra("status", 1);
        } else {
            intent.putExtra("status", 2);
        }

        intent.putExtra("update_app", update);
        context.sendBroadcast(intent);
    }
}

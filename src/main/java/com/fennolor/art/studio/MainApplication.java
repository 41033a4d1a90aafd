/*
 * Application class that at startup clears the user session fields, initializes Firebase and the
 * ad helpers, and opens a Google Play Billing connection. Once billing setup succeeds it queries
 * owned subscriptions, which decide whether the purchase flag stored through AppPrefs is kept or
 * cleared, and fetches subscription details whose formatted prices are cached in public fields.
 * Purchases reported through the client's listener are acknowledged, flagged and logged to
 * Analytics. The instance is published through getInstance from onCreate, so it is null before
 * that runs.
 */
package com.fennolor.art.studio;

import android.widget.Toast;

import app.post.AppPrefs;

import ads.AdsConfig;

import session.UserSession;

import base.BaseApplication;

import cas2.waterfall.photo.editor.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.FirebaseApp;
import com.photo.frame.ads.AdBannerHelper;
import com.photo.frame.ads.IronAppLifecycle;

import prefs.AdPreferences;

import server.ServerConfig;

import util.AppUtils;
import util.Logger;

import startup.AppInitializer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import analytics.Analytics;

public class MainApplication extends BaseApplication {
    private static MainApplication instance;
    /**
     * Null until onCreate builds it in startBillingConnection.
     */
    public BillingClient billingClient;
    /**
     * The three price strings stay null until the SKU details response arrives, and are only set
     * for the three remove_ad SKUs.
     */
    public String monthlyPrice;
    /**
     * Keyed by SKU; replaced with an empty map at each query and filled asynchronously, so early
     * lookups may miss.
     */
    public HashMap<String, SkuDetails> skuDetailsMap;
    public String weeklyPrice;
    public String yearlyPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts with no current or pending session; hasValidPurchase later reads
        // UserSession.session and treats null as an empty user ID.
        UserSession.session = null;
        UserSession.pendingSession = null;
        instance = this;
        FirebaseApp.initializeApp(getApplicationContext());
        ServerConfig.setBaseUrl("https://ads-config.example/app/ads/");
        AdBannerHelper.init(getApplicationContext(), "CreativeArtStudio");
        new IronAppLifecycle(this);
        AdPreferences.setAppTag("CreativeArtStudio");
        // Billing starts last, after ad and analytics setup; its callbacks arrive asynchronously
        // after onCreate returns.
        startBillingConnection();
    }

    static {
        // Runs once at class loading, before onCreate, so ad unit IDs are set and
        // AppInitializer.init has run before any instance code.
        AdsConfig.setBannerAdId("");
        AdsConfig.setInterstitialAdId("");
        AdsConfig.setNativeAdId("");
        AdsConfig.setRewardedAdId("");
        AdsConfig.setAppOpenAdId("");
        AdsConfig.setSplashAdId("");
        AdsConfig.setExitAdId("");
        AdsConfig.setNativeBannerAdId("");
        AdsConfig.setMediumAdId("");
        AdsConfig.setRecommendAdId("");
        AppInitializer.init();
    }

    /**
     * Decides on the first purchase that settles it: one from another package returns false at
     * once after logging an event, otherwise the first purchase holding any listed SKU returns
     * true. An empty list gives false. The SKU list here matches the one queried in
     * querySkuDetails.
     */
    private boolean hasValidPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!purchase.getPackageName().equals(getPackageName())) {
                User user = UserSession.session;
                String userId = user == null ? "" : user.userId;
                Analytics.logEvent(getApplicationContext(), "PurchaseUnexpected_" + (userId + "_" + purchase.getPackageName()));
                return false;
            }
            if (purchase.getSkus().contains("remove_ad_weekly") || purchase.getSkus().contains("family_photo_frames_sub_1.1") || purchase.getSkus().contains("family_photo_frames_sub_1.2") || purchase.getSkus().contains("family_photo_frames_sub_1.3") || purchase.getSkus().contains("family_photo_frames_sub_1.4") || purchase.getSkus().contains("family_photo_frames_sub_1.5") || purchase.getSkus().contains("family_photo_frames_sub_1.6") || purchase.getSkus().contains("family_photo_frames_sub_1.7") || purchase.getSkus().contains("family_photo_frames_sub_1.8") || purchase.getSkus().contains("family_photo_frames_sub_1.9") || purchase.getSkus().contains("family_photo_frames_sub_1.10") || purchase.getSkus().contains("remove_ad_monthly") || purchase.getSkus().contains("remove_ad_yearly")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the locale's number format, so 1234.5 gives "1,234.5" for Locale.US; no currency symbol
     * is added.
     */
    public static String formatPrice(Locale locale, double price) {
        return NumberFormat.getNumberInstance(locale).format(new Double(price));
    }

    /**
     * Null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ad_yearly");
        skuList.add("remove_ad_monthly");
        skuList.add("remove_ad_weekly");
        skuList.add("family_photo_frames_sub_1.1");
        skuList.add("family_photo_frames_sub_1.2");
        skuList.add("family_photo_frames_sub_1.3");
        skuList.add("family_photo_frames_sub_1.4");
        skuList.add("family_photo_frames_sub_1.5");
        skuList.add("family_photo_frames_sub_1.6");
        skuList.add("family_photo_frames_sub_1.7");
        skuList.add("family_photo_frames_sub_1.8");
        skuList.add("family_photo_frames_sub_1.9");
        skuList.add("family_photo_frames_sub_1.10");
        // A fresh map drops details from an earlier query before the new response fills it.
        this.skuDetailsMap = new HashMap<>();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // All SKUs are queried as subscriptions; the result goes to onSkuDetailsResponse on the
        // billing callback.
        params.setSkusList(skuList).setType("subs");
        this.billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    /**
     * Response code 0 is OK; any other code or a null list leaves the map and price fields
     * unchanged.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult == null) {
            Logger.log("onSkuDetailsResponse: null BillingResult");
        } else if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            Locale locale = getResources().getConfiguration().locale;
            Iterator iterator = skuDetailsList.iterator();
            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                String sku = skuDetails.getSku();
                this.skuDetailsMap.put(sku, skuDetails);
                double priceMicros = (double) skuDetails.getPriceAmountMicros();
                Double.isNaN(priceMicros);
                // Prices come in micros: 4990000 micros with currency USD becomes "4.99 USD" in an
                // English locale.
                String price = formatPrice(locale, priceMicros / 1000000.0d) + " " + skuDetails.getPriceCurrencyCode();
                if ("remove_ad_yearly".equals(sku)) {
                    this.yearlyPrice = price;
                } else if ("remove_ad_monthly".equals(sku)) {
                    this.monthlyPrice = price;
                } else if ("remove_ad_weekly".equals(sku)) {
                    this.weeklyPrice = price;
                }
            }
        }
    }

    /**
     * Code 0 with a non-empty list is a completed purchase; code 1 is user cancellation and shows
     * nothing; any other code shows the generic error toast.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult == null) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        billingResult.getDebugMessage();
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            Toast.makeText(getApplicationContext(), "Successful purchase. Thank you for your support", 1).show();
            handlePurchases(purchases);
            // Revenue logging needs the details map, so purchases arriving before querySkuDetails
            // has run are handled but not logged.
            if (this.skuDetailsMap != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    if (!(purchase == null || purchase.getSkus() == null || purchase.getSkus().size() <= 0)) {
                        // Only the first SKU of each purchase is logged; the long division
                        // truncates, so 4990000 micros logs as 4.
                        String sku = (String) purchase.getSkus().get(0);
                        SkuDetails details = this.skuDetailsMap.get(sku);
                        if (details != null) {
                            Analytics.logPurchase(getApplicationContext(), details.getPriceAmountMicros() / 1000000L, details.getPriceCurrencyCode());
                        }
                        Analytics.logEvent(getApplicationContext(), sku);
                    }
                }
            }
        } else if (responseCode != 1) {
            Toast.makeText(this, getString(R.string.exception_unexpected), 0).show();
        }
    }

    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int acknowledged = 0;
        int unacknowledged = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                acknowledged++;
            } else {
                unacknowledged++;
            }
        }
        Logger.log("logAcknowledgementStatus: acknowledged=" + acknowledged + " unacknowledged=" + unacknowledged);
    }

    /**
     * Stores the purchase flag and calls AppUtils.reset before acknowledging, so the flag is set
     * even if an acknowledgement later fails. Acknowledgements finish asynchronously, so the
     * counts logged after the loop come from the Purchase objects as received.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            AppPrefs.saveDeviceId(getApplicationContext(), true);
            AppUtils.reset();
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
            logAcknowledgementStatus(purchases);
        }
    }

    private void queryPurchases() {
        BillingClient client = this.billingClient;
        if (client != null) {
            client.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // Only a successful query with a list changes state: a qualifying purchase
                    // reapplies handlePurchases, otherwise any stored flag is removed.
                    if (billingResult != null && billingResult.getResponseCode() == 0 && purchases != null) {
                        if (MainApplication.this.hasValidPurchase(purchases)) {
                            MainApplication.this.handlePurchases(purchases);
                        } else if (AppPrefs.hasDeviceId(MainApplication.this.getApplicationContext())) {
                            AppPrefs.clearDeviceId(MainApplication.this.getApplicationContext());
                        }
                        MainApplication.this.logAcknowledgementStatus(purchases);
                    }
                }
            });
        }
    }

    private void startBillingConnection() {
        // The listener routes every later purchase update to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases().setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases)).build();
        if (!this.billingClient.isReady()) {
            this.billingClient.startConnection(new BillingClientStateListener() {
                // A dropped connection is not retried here, so queries run only after the first
                // successful setup.
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Code 0 is OK; purchases are queried before SKU details, but both calls are
                    // asynchronous and their responses may arrive in either order.
                    if (billingResult.getResponseCode() == 0) {
                        MainApplication.this.queryPurchases();
                        MainApplication.this.querySkuDetails();
                    }
                }
            });
        }
    }

    /**
     * Already-acknowledged purchases are skipped and the result is only logged, so a failed
     * acknowledgement is not retried here; billingClient must already be built by onCreate.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> logAcknowledgement(billingResult));
        }
    }

    private static void logAcknowledgement(BillingResult billingResult) {
        Logger.log("acknowledge: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}

package com.fennolor.art.studio;

import android.widget.Toast;

import app.post.AppPrefs;

import ads.AdsConfig;

import session.UserSession;

import base.BaseApplication;

import billing.AcknowledgeParams;
import billing.ConnectionListener;
import billing.PurchaseQueryListener;

import cas2.waterfall.photo.editor.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.FirebaseApp;
import com.photo.frame.ads.AdBannerHelper;
import com.photo.frame.ads.IronAppLifecycle;

import adprefs.AdPreferences;

import server.ServerConfig;

import utils.AppUtils;
import utils.Logger;

import startup.AppInitializer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import analytics.AnalyticsLogger;

public class MainApplication extends BaseApplication {
    private static MainApplication instance;
    public BillingClient billingClient;
    public String monthlyPrice;
    public HashMap<String, SkuDetails> skuDetailsMap;
    public String weeklyPrice;
    public String yearlyPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        UserSession.session = null;
        UserSession.pendingSession = null;
        instance = this;
        FirebaseApp.initializeApp(getApplicationContext());
        ServerConfig.setBaseUrl("https://ads-config.example/app/ads/");
        AdBannerHelper.init(getApplicationContext(), "CreativeArtStudio");
        new IronAppLifecycle(this);
        AdPreferences.setAppTag("CreativeArtStudio");
        startBillingConnection();
    }

    static {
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

    private boolean hasValidPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!purchase.b().equals(getPackageName())) {
                User user = UserSession.session;
                String userId = user == null ? "" : user.userId;
                AnalyticsLogger.logEvent(getApplicationContext(), "PurchaseUnexpected_" + (userId + "_" + purchase.b()));
                return false;
            }
            if (purchase.e().contains("remove_ad_weekly") || purchase.e().contains("family_photo_frames_sub_1.1") || purchase.e().contains("family_photo_frames_sub_1.2") || purchase.e().contains("family_photo_frames_sub_1.3") || purchase.e().contains("family_photo_frames_sub_1.4") || purchase.e().contains("family_photo_frames_sub_1.5") || purchase.e().contains("family_photo_frames_sub_1.6") || purchase.e().contains("family_photo_frames_sub_1.7") || purchase.e().contains("family_photo_frames_sub_1.8") || purchase.e().contains("family_photo_frames_sub_1.9") || purchase.e().contains("family_photo_frames_sub_1.10") || purchase.e().contains("remove_ad_monthly") || purchase.e().contains("remove_ad_yearly")) {
                return true;
            }
        }
        return false;
    }

    public static String formatPrice(Locale locale, double price) {
        return NumberFormat.getNumberInstance(locale).format(new Double(price));
    }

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
        this.skuDetailsMap = new HashMap<>();
        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.setSkusList(skuList).setType("subs");
        this.billingClient.querySkuDetailsAsync(params.a(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult == null) {
            Logger.log("onSkuDetailsResponse: null BillingResult");
        } else if (billingResult.b() == 0 && skuDetailsList != null) {
            Locale locale = getResources().getConfiguration().locale;
            Iterator iterator = skuDetailsList.iterator();
            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                String sku = skuDetails.c();
                this.skuDetailsMap.put(sku, skuDetails);
                double priceMicros = (double) skuDetails.a();
                Double.isNaN(priceMicros);
                String price = formatPrice(locale, priceMicros / 1000000.0d) + " " + skuDetails.b();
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

    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult == null) {
            return;
        }
        int responseCode = billingResult.b();
        billingResult.a();
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            Toast.makeText(getApplicationContext(), "Successful purchase. Thank you for your support", 1).show();
            handlePurchases(purchases);
            if (this.skuDetailsMap != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    if (!(purchase == null || purchase.e() == null || purchase.e().size() <= 0)) {
                        String sku = (String) purchase.e().get(0);
                        SkuDetails details = this.skuDetailsMap.get(sku);
                        if (details != null) {
                            AnalyticsLogger.logPurchase(getApplicationContext(), details.a() / 1000000L, details.b());
                        }
                        AnalyticsLogger.logEvent(getApplicationContext(), sku);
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
            if (purchase.f()) {
                acknowledged++;
            } else {
                unacknowledged++;
            }
        }
        Logger.log("logAcknowledgementStatus: acknowledged=" + acknowledged + " unacknowledged=" + unacknowledged);
    }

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
            client.e("subs", new PurchaseQueryListener() {
                @Override
                public void onResult(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult != null && billingResult.b() == 0 && purchases != null) {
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
        this.billingClient = BillingClient.newBuilder(getApplicationContext()).b().c((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases)).a();
        if (!this.billingClient.b()) {
            this.billingClient.g(new ConnectionListener() {
                @Override
                public void onDisconnected() {
                }

                @Override
                public void onSetupFinished(BillingResult billingResult) {
                    if (billingResult.b() == 0) {
                        MainApplication.this.queryPurchases();
                        MainApplication.this.querySkuDetails();
                    }
                }
            });
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        if (!purchase.f()) {
            this.billingClient.a(AcknowledgeParams.newBuilder().setPurchaseToken(purchase.c()).build(), billingResult -> logAcknowledgement(billingResult));
        }
    }

    private static void logAcknowledgement(BillingResult billingResult) {
        Logger.log("acknowledge: " + billingResult.b() + " " + billingResult.a());
    }
}

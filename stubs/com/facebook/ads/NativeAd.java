// Stand-in for Facebook Audience Network's NativeAd. Audience Network never fills here, so a
// NativeAd never holds a loaded ad: it has no assets and no call to action, and it cannot be
// registered for interaction, as the SDK answers for an ad that is not loaded.
package com.facebook.ads;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        // A fixed English string here; the SDK returns it translated for the device locale.
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
        Log.e("NativeAd", "Ad not loaded");
    }

    /** Nothing was registered, so there is nothing to let go of. */
    public void unregisterView() {
    }
}

/*
 * Loads an interstitial through AdManager once the ad helper reports it is ready, unless the
 * listener was built with adsDisabled set.
 */
package callbacks;

import android.app.Activity;

import ads.AdManager;

/** Told when the ad helper is set up for a screen; unless ads are off, an interstitial is loaded for it. */
public class InitListener {
    private final boolean adsDisabled;

    public InitListener(Activity activity, boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public void onInitialized() {
        if (!adsDisabled) {
            AdManager.loadInterstitial();
        }
    }
}

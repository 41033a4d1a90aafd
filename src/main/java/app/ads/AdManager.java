package app.ads;

import android.content.Context;

import prefs.AdPreferences;

/**
 * Holds one shared instance; setEnabled does nothing, so only saveHideMyAd has an effect.
 */
public class AdManager {

    public static AdManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        // No-op.
    }

    public void saveHideMyAd(Context context, boolean hideMyAd) {
        AdPreferences.setHideMyAd(context, hideMyAd);
    }
}

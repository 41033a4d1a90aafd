/*
 * Seeds the shared AdSettings singleton with AdsConfig's native ad id, and one call sets it for
 * the whole process.
 */
package startup;

import ads.AdSettings;
import ads.AdsConfig;

/** Run when the Application class loads, after AdsConfig is set. */
public class AppInitializer {

    /** The ad settings start from the AdMob native id built into the app. */
    public static void init() {
        AdSettings.getInstance().setNativeAdId(AdsConfig.getNativeAdId());
    }
}

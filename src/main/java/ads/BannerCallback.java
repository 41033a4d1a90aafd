/*
 * Neither method carries details, such as the ad view or an error.
 */
package ads;

/** Told whether a banner loaded. */
public interface BannerCallback {
    void onAdLoaded();

    void onAdFailed();
}

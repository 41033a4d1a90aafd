/*
 * The loaded view arrives as a plain Object for the receiver to cast.
 */
package ads;

/** Told whether an ad view came; a loaded one is handed over for the caller to place. */
public interface AdCallback {
    void onAdFailed();

    void onAdLoaded(Object adView);
}

/*
 * Neither method carries data; only the outcome is reported.
 */
package ads;

/** Told that an interstitial was not shown, or was shown and closed. */
public interface InterstitialCallback {
    void onAdFailed();

    void onAdClosed();
}

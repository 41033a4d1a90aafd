/*
 * onAdNotShown with false means an ad was available but still was not shown.
 */
package ads;

/** Told whether a rewarded video started; onAdNotShown gets true when none was available. */
public interface RewardedVideoCallback {
    void onAdStarted();

    void onAdNotShown(boolean unavailable);
}

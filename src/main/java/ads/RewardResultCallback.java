/*
 * The single boolean is the whole result; no reward amount or type is passed.
 */
package ads;

/** Told, when a rewarded video closes, whether its reward was earned. */
public interface RewardResultCallback {
    void onResult(boolean rewarded);
}

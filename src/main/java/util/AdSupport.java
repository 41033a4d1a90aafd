/*
 * Records which ad app keys were started in a process-wide set and passes the network check
 * through to AppUtils.
 */
package util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** Checks the ad code makes before it starts or shows an ad. */
public class AdSupport {
    private static final Set<String> initializedKeys = new HashSet<>();

    /** Whether the ad SDK was already started with this app key; the first call records it. */
    public static boolean isInitialized(String appKey) {
        // Set.add is false for a key already present, so only the first call for a key returns
        // false.
        return !initializedKeys.add(appKey);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}

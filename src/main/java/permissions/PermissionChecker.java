/*
 * Stateless helpers for runtime permissions, each looping over an array and stopping at the first
 * entry that decides the answer.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionChecker {

    /** True when every one of the permissions is held. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array has nothing missing, so it returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system advises explaining any of the permissions before asking. */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // One permission that needs an explanation is enough to return true; an empty array gives
        // false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fragment version of the same any-match rule.
     */
    public static boolean shouldShowRationale(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when a permission result holds at least one entry and all of them are granted. */
    public static boolean isGranted(int[] grantResults) {
        // An empty result, which Android delivers when the request is interrupted, counts as not
        // granted rather than as trivially granted.
        if (grantResults.length == 0) {
            return false;
        }
        // For example, {GRANTED, DENIED} returns false at the second entry.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

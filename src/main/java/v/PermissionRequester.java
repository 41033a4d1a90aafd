/*
 * Hands a runtime permission request to ActivityCompat, which works across platform versions; the
 * result arrives asynchronously.
 */
package v;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {

    /** Asks the system for the permissions; the answer comes to onRequestPermissionsResult under requestCode. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

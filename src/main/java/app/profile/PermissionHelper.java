/*
 * Opens the image gallery only once the storage write permission is held. If the permission is
 * already granted, requestStoragePermission opens the gallery at once. Otherwise it stores a
 * GalleryPermissionCallback in the static pendingCallback, then either asks the fragment to show a
 * rationale or requests the permission with code 9. The fragment forwards the answer to
 * onPermissionResult, and a grant for code 9 runs the pending callback, which opens the gallery
 * with the request code first passed in.
 */
package app.profile;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.PermissionCallback;
import permissions.PermissionChecker;

import java.lang.ref.WeakReference;

// Opens the gallery only once storage access is granted
final class PermissionHelper {

    private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared by all fragments; it is set only when a request starts and cleared once a code-9
     * result arrives.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Results with any code other than 9 are ignored and leave pendingCallback in place.
     */
    static void onPermissionResult(ProfileFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9: {
                if (PermissionChecker.isGranted(grantResults)) {
                    if(pendingCallback != null){
                        pendingCallback.grant();
                    }
                }

                // Cleared on denial too, so a later result cannot run the callback of an earlier
                // request.
                pendingCallback = null;
                break;
            }
        }
    }

    static void requestStoragePermission(ProfileFragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionChecker.hasPermissions(activity, storagePermissions)) {
            fragment.openGallery(requestCode);
        } else {
            pendingCallback = new GalleryPermissionCallback(fragment, requestCode);

            if (PermissionChecker.shouldShowRationale(fragment, storagePermissions)) {
                fragment.onPermissionRationale(pendingCallback);
            } else {
                fragment.requestPermissions(storagePermissions, 9);
            }
        }
    }

    /**
     * Holds the fragment weakly; if the fragment has been collected, grant and proceed return
     * without doing anything.
     */
    private static final class GalleryPermissionCallback implements PermissionCallback {

        private final WeakReference<ProfileFragment> fragmentRef;
        private final int requestCode;

        @Override
        public void grant() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.openGallery(requestCode);
        }

        @Override
        public void proceed() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Uses the same code 9 as the direct request, so the answer reaches onPermissionResult
            // on either path.
            fragment.requestPermissions(storagePermissions, 9);
        }

        private GalleryPermissionCallback(ProfileFragment fragment, int requestCode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }

        @Override
        public void cancel() {

        }
    }

}

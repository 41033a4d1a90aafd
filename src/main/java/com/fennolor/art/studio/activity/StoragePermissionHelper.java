/*
 * Gates MainActivity's storage-dependent actions (picking an image, opening a collage, opening the
 * gallery, taking a photo) behind READ_EXTERNAL_STORAGE, alone or together with
 * WRITE_EXTERNAL_STORAGE. Each request method runs its action at once when PermissionChecker
 * reports the permissions held. Otherwise the pick, collage and photo variants park a weakly
 * referencing callback in a static field, then either hand it to an education screen on the
 * activity, whose proceed re-issues the request, or request directly under a fixed code. The
 * activity must route each permission result to handlePermissionResult with that code, which runs
 * the parked callback's grant only when PermissionChecker.isGranted accepts the result and then
 * clears the field. The gallery variants park nothing, and their result cases open the gallery
 * directly.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

import permissions.PermissionCallback;
import permissions.PermissionChecker;
import permissions.RationaleCallback;
import v.PermissionRequester;

final class StoragePermissionHelper {

    /**
     * Each feature has a read-write set and a read-only set; the read-write sets go with
     * showPermissionEducationA and the odd codes 1, 3, 5 and 7, the read-only sets with
     * showPermissionEducationB and the even codes 2, 4, 6 and 8.
     */
    private static final String[] pickReadWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] pickReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    // Not set by any request in this class.
    private static PermissionCallback pendingReadCallback;
    /**
     * One slot per request code: its request method fills it when the permissions are missing, and
     * the matching case in handlePermissionResult empties it. A second request with the same code
     * before the result arrives overwrites the first action, so only the latest one can run.
     */
    private static PermissionCallback pendingPickReadWrite;
    private static PermissionCallback pendingCollageRead;
    private static PermissionCallback pendingPickRead;
    private static PermissionCallback pendingCollageReadWrite;
    private static PermissionCallback pendingPhotoReadWrite;
    private static PermissionCallback pendingPhotoRead;


    private static final String[] collageReadWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] collageReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    static void handlePermissionResult(MainActivity activity, int code, int[] result) {
        // Codes map to callers as follows: 1 requestPickReadWrite, 2 requestPickRead, 3
        // requestCollageReadWrite, 4 requestCollageRead, 5 requestGalleryReadWrite, 6
        // requestGalleryRead, 7 requestPhotoReadWrite, 8 requestPhotoRead. No request in this class
        // uses code 0.
        switch (code) {
            case 1:
                // grant runs before the field is cleared, and the field is cleared whether or not
                // the result was granted, so a denied request loses its action and a repeated
                // code-1 result with nothing parked does nothing.
                if (PermissionChecker.isGranted(result) && pendingPickReadWrite != null) {
                    pendingPickReadWrite.grant();
                }
                pendingPickReadWrite = null;
                break;

            case 0:
                if (PermissionChecker.isGranted(result) && pendingReadCallback != null) {
                    pendingReadCallback.grant();
                }
                pendingReadCallback = null;
                break;

            case 2:
                if (PermissionChecker.isGranted(result) && pendingPickRead != null) {
                    pendingPickRead.grant();
                }
                pendingPickRead = null;
                break;

            case 3:
                if (PermissionChecker.isGranted(result) && pendingCollageReadWrite != null) {
                    pendingCollageReadWrite.grant();
                }
                pendingCollageReadWrite = null;
                break;

            case 4:
                if (PermissionChecker.isGranted(result) && pendingCollageRead != null) {
                    pendingCollageRead.grant();
                }
                pendingCollageRead = null;
                break;

            case 5:
                // No callback is parked for codes 5 and 6, so the gallery opens on the activity
                // passed in here rather than through a stored reference to the one that asked.
                if (PermissionChecker.isGranted(result)) {
                    activity.openGalleryA();
                }
                break;

            case 6:
                if (PermissionChecker.isGranted(result)) {
                    activity.openGalleryB();
                }
                break;

            case 7:
                if (PermissionChecker.isGranted(result) && pendingPhotoReadWrite != null) {
                    pendingPhotoReadWrite.grant();
                }
                pendingPhotoReadWrite = null;
                break;

            case 8:
                if (PermissionChecker.isGranted(result) && pendingPhotoRead != null) {
                    pendingPhotoRead.grant();
                }
                pendingPhotoRead = null;
                break;
        }
    }


    /**
     * Opens the image picker if read and write storage are held. Otherwise it stores the action and
     * either shows the education screen first or asks directly under code 1.
     */
    static void requestPickReadWrite(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, pickReadWritePermissions)) {
            activity.pickImageA(requestCode, resultActivity);
        } else {
            // The callback is parked before the rationale check so that both paths, the education
            // screen's proceed and the direct request, end in a code-1 result that finds it in the
            // slot.
            pendingPickReadWrite = new PickReadWriteCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, pickReadWritePermissions)) {
                // The education screen gets the parked object itself, so the object whose proceed
                // re-requests is the same one case 1 will later grant.
                activity.showPermissionEducationA(pendingPickReadWrite);
            } else {
                PermissionRequester.requestPermissions(activity, pickReadWritePermissions, 1);
            }
        }
    }

    /**
     * Pending action for code 1. The activities are held weakly so the static field does not keep
     * them alive; once they are collected, grant and proceed do nothing.
     */
    private static final class PickReadWriteCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        /**
         * The caller's own request code, passed unchanged to pickImageA; it is separate from
         * permission request code 1 and is kept as a plain int.
         */
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private PickReadWriteCallback(MainActivity activity, int code, Activity result) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = code;
            this.resultActivity = new WeakReference<>(result);
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            Activity result = resultActivity.get();
            // If either activity has been collected, the pick is skipped without notice;
            // handlePermissionResult still clears pendingPickReadWrite afterwards, so the action
            // is gone for good.
            if (current == null || result == null) {
                return;
            }
            current.pickImageA(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            // The eventual result reaches case 1 and grants whatever sits in pendingPickReadWrite
            // at that moment, which is this object unless a newer request replaced it.
            PermissionRequester.requestPermissions(current, pickReadWritePermissions, 1);
        }

        /**
         * Leaves pendingPickReadWrite set until the next code-1 result clears it or the next
         * request replaces it.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * Same pattern as requestPickReadWrite, but checks only READ_EXTERNAL_STORAGE and uses code 2
     * and pendingPickRead.
     */
    static void requestPickRead(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, pickReadPermissions)) {
            activity.pickImageB(requestCode, resultActivity);
        } else {
            // Parked before branching, as in requestPickReadWrite, so the code-2 result reaches it
            // whether the request was sent directly or through the education screen's proceed.
            pendingPickRead = new PickReadCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, pickReadPermissions)) {
                activity.showPermissionEducationB(pendingPickRead);
            } else {
                PermissionRequester.requestPermissions(activity, pickReadPermissions, 2);
            }
        }
    }

    /**
     * Pending action for code 2, with the same weak-reference rule as PickReadWriteCallback.
     */
    private static final class PickReadCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private PickReadCallback(MainActivity activity, int code, Activity result) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = code;
            this.resultActivity = new WeakReference<>(result);
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            Activity result = resultActivity.get();
            // Both activities must still be reachable; otherwise pickImageB is skipped and the
            // cleared slot loses the action.
            if (current == null || result == null) {
                return;
            }
            current.pickImageB(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            // Same code 2 as the direct request, so case 2 of handlePermissionResult is the only
            // place this action is ever granted.
            PermissionRequester.requestPermissions(current, pickReadPermissions, 2);
        }

        @Override
        public void cancel() {
        }
    }


    /**
     * Checks READ_EXTERNAL_STORAGE only, under code 4, and parks the action in pendingCollageRead;
     * frameOnly, homePath and fromPermission reach openCollageB unchanged whether it runs now or
     * on grant.
     */
    static void requestCollageRead(MainActivity activity, boolean frameOnly, boolean homePath, boolean fromPermission) {
        if (PermissionChecker.hasPermissions(activity, collageReadPermissions)) {
            activity.openCollageB(frameOnly, homePath, fromPermission);
        } else {
            pendingCollageRead = new CollageReadCallback(activity, frameOnly, homePath, fromPermission);
            if (PermissionChecker.shouldShowRationale(activity, collageReadPermissions)) {
                activity.showPermissionEducationB(pendingCollageRead);
            } else {
                PermissionRequester.requestPermissions(activity, collageReadPermissions, 4);
            }
        }
    }

    /**
     * Only MainActivity is held weakly here and the three flags are copied booleans, so grant
     * needs just that activity to be reachable, unlike the pick and photo callbacks, which also
     * need the result activity.
     */
    private static final class CollageReadCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean frameOnly;
        private final boolean homePath;
        private final boolean fromPermission;

        private CollageReadCallback(MainActivity activity, boolean frameOnly, boolean homePath, boolean fromPermission) {
            this.activityRef = new WeakReference<>(activity);
            this.frameOnly = frameOnly;
            this.homePath = homePath;
            this.fromPermission = fromPermission;
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            current.openCollageB(frameOnly, homePath, fromPermission);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            // Code 4 matches requestCollageRead, so the result lands in case 4 and reads
            // pendingCollageRead.
            PermissionRequester.requestPermissions(current, collageReadPermissions, 4);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Checks read and write under code 3 and stores the action in pendingCollageReadWrite. The
     * flags reach openCollageA unchanged.
     */
    static void requestCollageReadWrite(MainActivity activity, boolean frameOnly, boolean homePath, boolean fromPermission) {
        if (PermissionChecker.hasPermissions(activity, collageReadWritePermissions)) {
            activity.openCollageA(frameOnly, homePath, fromPermission);
        } else {
            pendingCollageReadWrite = new CollageReadWriteCallback(activity, frameOnly, homePath, fromPermission);
            if (PermissionChecker.shouldShowRationale(activity, collageReadWritePermissions)) {
                activity.showPermissionEducationA(pendingCollageReadWrite);
            } else {
                PermissionRequester.requestPermissions(activity, collageReadWritePermissions, 3);
            }
        }
    }

    /**
     * Mirror of CollageReadCallback for code 3, calling openCollageA and re-requesting both
     * permissions.
     */
    private static final class CollageReadWriteCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean frameOnly;
        private final boolean homePath;
        private final boolean fromPermission;

        private CollageReadWriteCallback(MainActivity activity, boolean frameOnly, boolean homePath, boolean fromPermission) {
            this.activityRef = new WeakReference<>(activity);
            this.frameOnly = frameOnly;
            this.homePath = homePath;
            this.fromPermission = fromPermission;
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            current.openCollageA(frameOnly, homePath, fromPermission);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, collageReadWritePermissions, 3);
        }

        @Override
        public void cancel() {
        }
    }


    private static final String[] galleryReadWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] galleryReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Checks READ_EXTERNAL_STORAGE under code 6 without parking anything; the callback built here
     * goes only to showPermissionEducationB, and a granted code-6 result opens openGalleryB from
     * handlePermissionResult instead.
     */
    static void requestGalleryRead(MainActivity activity) {
        if (PermissionChecker.hasPermissions(activity, galleryReadPermissions)) {
            activity.openGalleryB();
        } else {
            if (PermissionChecker.shouldShowRationale(activity, galleryReadPermissions)) {
                activity.showPermissionEducationB(new GalleryReadCallback(activity));
            } else {
                PermissionRequester.requestPermissions(activity, galleryReadPermissions, 6);
            }
        }
    }

    /**
     * Implements RationaleCallback rather than PermissionCallback and has no grant, since nothing
     * stores it for a later result; it only re-issues the code-6 request from the education
     * screen.
     */
    private static final class GalleryReadCallback implements RationaleCallback {
        private final WeakReference<MainActivity> activityRef;

        private GalleryReadCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, galleryReadPermissions, 6);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Read-write counterpart of requestGalleryRead: code 5, showPermissionEducationA, and
     * openGalleryA both now and on a granted result.
     */
    static void requestGalleryReadWrite(MainActivity activity) {
        if (PermissionChecker.hasPermissions(activity, galleryReadWritePermissions)) {
            activity.openGalleryA();
        } else {
            if (PermissionChecker.shouldShowRationale(activity, galleryReadWritePermissions)) {
                activity.showPermissionEducationA(new GalleryReadWriteCallback(activity));
            } else {
                PermissionRequester.requestPermissions(activity, galleryReadWritePermissions, 5);
            }
        }
    }

    /**
     * Same role as GalleryReadCallback for code 5; once the activity is collected, proceed sends
     * no request.
     */
    private static final class GalleryReadWriteCallback implements RationaleCallback {
        private final WeakReference<MainActivity> activityRef;

        private GalleryReadWriteCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, galleryReadWritePermissions, 5);
        }

        @Override
        public void cancel() {
        }
    }

    private static final String[] photoReadWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] photoReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Checks only READ_EXTERNAL_STORAGE under code 8 and stores the action in
     * pendingPhotoRead. takePhotoB runs now or on grant.
     */
    static void requestPhotoRead(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, photoReadPermissions)) {
            activity.takePhotoB(requestCode, resultActivity);
        } else {
            // Parked before branching so the code-8 result, reached directly or through the
            // education screen's proceed, can run takePhotoB with the original request code.
            pendingPhotoRead = new PhotoReadCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, photoReadPermissions)) {
                activity.showPermissionEducationB(pendingPhotoRead);
            } else {
                PermissionRequester.requestPermissions(activity, photoReadPermissions, 8);
            }
        }
    }

    /**
     * Holds both activities weakly, like PickReadCallback; requestCode is the caller's value, not
     * permission code 8.
     */
    private static final class PhotoReadCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private PhotoReadCallback(MainActivity activity, int code, Activity result) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = code;
            this.resultActivity = new WeakReference<>(result);
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            Activity result = resultActivity.get();
            // If either activity was collected, no photo is taken, and case 8 still clears the
            // slot.
            if (current == null || result == null) {
                return;
            }
            current.takePhotoB(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, photoReadPermissions, 8);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Checks read and write under code 7 and stores the action in pendingPhotoReadWrite. takePhotoA
     * runs now or on grant.
     */
    static void requestPhotoReadWrite(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, photoReadWritePermissions)) {
            activity.takePhotoA(requestCode, resultActivity);
        } else {
            pendingPhotoReadWrite = new PhotoReadWriteCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, photoReadWritePermissions)) {
                activity.showPermissionEducationA(pendingPhotoReadWrite);
            } else {
                PermissionRequester.requestPermissions(activity, photoReadWritePermissions, 7);
            }
        }
    }

    /**
     * Mirror of PhotoReadCallback for code 7, calling takePhotoA and re-requesting both
     * permissions.
     */
    private static final class PhotoReadWriteCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private PhotoReadWriteCallback(MainActivity activity, int code, Activity result) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = code;
            this.resultActivity = new WeakReference<>(result);
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            Activity result = resultActivity.get();
            if (current == null || result == null) {
                return;
            }
            current.takePhotoA(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, photoReadWritePermissions, 7);
        }

        @Override
        public void cancel() {
        }
    }
}

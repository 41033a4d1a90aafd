package com.fennolor.art.studio.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

import permissions.PermissionCallback;
import permissions.PermissionChecker;
import permissions.RationaleCallback;
import v.PermissionRequester;

/**
 * Runs each storage-gated action at once when its permissions are already held; otherwise it asks
 * for them under a request code and finishes the action from handlePermissionResult. Codes 1–4, 7
 * and 8 each have one static pending callback. Codes 5 and 6 need none, because their results call
 * the gallery methods on the activity passed in.
 */
final class StoragePermissionHelper {

    private static final String[] writeReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] readPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    // Not set by any request in this class.
    private static PermissionCallback pendingReadCallback;
    /**
     * Each field holds at most one callback. A second request with the same code before the first
     * result replaces the stored action, so only the latest one runs on grant.
     */
    private static PermissionCallback pendingWriteCallback;
    private static PermissionCallback pendingCameraRetry;
    private static PermissionCallback pendingReadRetry;
    private static PermissionCallback pendingWriteRetry;
    private static PermissionCallback pendingReadRationale;
    private static PermissionCallback pendingWriteRationale;


    private static final String[] cameraWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] cameraReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * The code must be the one given to requestPermissions, and unknown codes do nothing. Each
     * pending field is cleared after its result, whether granted or denied, so a repeated result
     * with the same code cannot run the action twice.
     */
    static void handlePermissionResult(MainActivity activity, int code, int[] result) {
        // Codes map to callers as follows: 1 requestWriteStorage, 2 requestReadStorage, 3
        // requestMediaAccess, 4 requestCameraAccess, 5 requestWriteRationale, 6
        // requestReadRationale, 7 requestReadRetry, 8 requestWriteRetry. No request in this class
        // uses code 0.
        switch (code) {
            case 1:
                if (PermissionChecker.isGranted(result) && pendingWriteCallback != null) {
                    pendingWriteCallback.grant();
                }
                pendingWriteCallback = null;
                break;

            case 0:
                if (PermissionChecker.isGranted(result) && pendingReadCallback != null) {
                    pendingReadCallback.grant();
                }
                pendingReadCallback = null;
                break;

            case 2:
                if (PermissionChecker.isGranted(result) && pendingReadRetry != null) {
                    pendingReadRetry.grant();
                }
                pendingReadRetry = null;
                break;

            case 3:
                if (PermissionChecker.isGranted(result) && pendingWriteRetry != null) {
                    pendingWriteRetry.grant();
                }
                pendingWriteRetry = null;
                break;

            case 4:
                if (PermissionChecker.isGranted(result) && pendingCameraRetry != null) {
                    pendingCameraRetry.grant();
                }
                pendingCameraRetry = null;
                break;

            case 5:
                // Codes 5 and 6 keep no pending state, so the action runs on the activity handed
                // to this method.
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
                if (PermissionChecker.isGranted(result) && pendingReadRationale != null) {
                    pendingReadRationale.grant();
                }
                pendingReadRationale = null;
                break;

            case 8:
                if (PermissionChecker.isGranted(result) && pendingWriteRationale != null) {
                    pendingWriteRationale.grant();
                }
                pendingWriteRationale = null;
                break;
        }
    }


    /**
     * Opens the camera flow if read and write storage are held. Otherwise it stores the action and
     * either shows the education screen first or asks directly under code 1.
     */
    static void requestWriteStorage(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, writeReadPermissions)) {
            activity.openFileProviderCamera(requestCode, resultActivity);
        } else {
            // Stored before the rationale branch so that the education screen and the code-1
            // result both reach the same callback.
            pendingWriteCallback = new WriteGrantCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, writeReadPermissions)) {
                activity.showPermissionEducationA(pendingWriteCallback);
            } else {
                PermissionRequester.requestPermissions(activity, writeReadPermissions, 1);
            }
        }
    }

    /**
     * Pending action for code 1. The activities are held weakly so the static field does not keep
     * them alive; once they are collected, grant and proceed do nothing.
     */
    private static final class WriteGrantCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private WriteGrantCallback(MainActivity activity, int code, Activity result) {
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
            current.openFileProviderCamera(requestCode, result);
        }

        /**
         * Asks again with the same array and code 1, so the result lands in this flow's pending
         * field.
         */
        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, writeReadPermissions, 1);
        }

        /**
         * Leaves pendingWriteCallback set until the next code-1 result clears it or the next
         * request replaces it.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * Same pattern as requestWriteStorage, but checks only READ_EXTERNAL_STORAGE and uses code 2
     * and pendingReadRetry.
     */
    static void requestReadStorage(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, readPermissions)) {
            activity.openFileProviderGallery(requestCode, resultActivity);
        } else {
            pendingReadRetry = new ReadGrantCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, readPermissions)) {
                activity.showPermissionEducationB(pendingReadRetry);
            } else {
                PermissionRequester.requestPermissions(activity, readPermissions, 2);
            }
        }
    }

    /**
     * Pending action for code 2, with the same weak-reference rule as WriteGrantCallback.
     */
    private static final class ReadGrantCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private ReadGrantCallback(MainActivity activity, int code, Activity result) {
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
            current.openFileProviderGallery(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, readPermissions, 2);
        }

        @Override
        public void cancel() {
        }
    }


    /**
     * Checks only READ_EXTERNAL_STORAGE under code 4. The three flags reach openCollageB
     * unchanged, either now or on grant.
     */
    static void requestCameraAccess(MainActivity activity, boolean value1, boolean value2, boolean value3) {
        if (PermissionChecker.hasPermissions(activity, cameraReadPermissions)) {
            activity.openCollageB(value1, value2, value3);
        } else {
            pendingCameraRetry = new CameraGrantCallback(activity, value1, value2, value3);
            if (PermissionChecker.shouldShowRationale(activity, cameraReadPermissions)) {
                activity.showPermissionEducationB(pendingCameraRetry);
            } else {
                PermissionRequester.requestPermissions(activity, cameraReadPermissions, 4);
            }
        }
    }

    private static final class CameraGrantCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean collageFlag1;
        private final boolean collageFlag2;
        private final boolean collageFlag3;

        private CameraGrantCallback(MainActivity activity, boolean value1, boolean value2, boolean value3) {
            this.activityRef = new WeakReference<>(activity);
            this.collageFlag1 = value1;
            this.collageFlag2 = value2;
            this.collageFlag3 = value3;
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            current.openCollageB(collageFlag1, collageFlag2, collageFlag3);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, cameraReadPermissions, 4);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Checks read and write under code 3 and stores the action in pendingWriteRetry. The flags
     * reach openCollageA unchanged.
     */
    static void requestMediaAccess(MainActivity activity, boolean value1, boolean value2, boolean value3) {
        if (PermissionChecker.hasPermissions(activity, cameraWritePermissions)) {
            activity.openCollageA(value1, value2, value3);
        } else {
            pendingWriteRetry = new CameraRetryCallback(activity, value1, value2, value3);
            if (PermissionChecker.shouldShowRationale(activity, cameraWritePermissions)) {
                activity.showPermissionEducationA(pendingWriteRetry);
            } else {
                PermissionRequester.requestPermissions(activity, cameraWritePermissions, 3);
            }
        }
    }

    private static final class CameraRetryCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final boolean collageFlag1;
        private final boolean collageFlag2;
        private final boolean collageFlag3;

        private CameraRetryCallback(MainActivity activity, boolean value1, boolean value2, boolean value3) {
            this.activityRef = new WeakReference<>(activity);
            this.collageFlag1 = value1;
            this.collageFlag2 = value2;
            this.collageFlag3 = value3;
        }

        @Override
        public void grant() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            current.openCollageA(collageFlag1, collageFlag2, collageFlag3);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, cameraWritePermissions, 3);
        }

        @Override
        public void cancel() {
        }
    }


    private static final String[] mediaWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Nothing is stored here. A grant under code 6 makes handlePermissionResult call openGalleryB.
     */
    static void requestReadRationale(MainActivity activity) {
        if (PermissionChecker.hasPermissions(activity, mediaReadPermissions)) {
            activity.openGalleryB();
        } else {
            if (PermissionChecker.shouldShowRationale(activity, mediaReadPermissions)) {
                activity.showPermissionEducationB(new ReadRationaleCallback(activity));
            } else {
                PermissionRequester.requestPermissions(activity, mediaReadPermissions, 6);
            }
        }
    }

    /**
     * Has no grant step, since code-6 results never look for a callback.
     */
    private static final class ReadRationaleCallback implements RationaleCallback {
        private final WeakReference<MainActivity> activityRef;

        private ReadRationaleCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, mediaReadPermissions, 6);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Nothing is stored here. A grant under code 5 makes handlePermissionResult call openGalleryA.
     */
    static void requestWriteRationale(MainActivity activity) {
        if (PermissionChecker.hasPermissions(activity, mediaWritePermissions)) {
            activity.openGalleryA();
        } else {
            if (PermissionChecker.shouldShowRationale(activity, mediaWritePermissions)) {
                activity.showPermissionEducationA(new WriteRationaleCallback(activity));
            } else {
                PermissionRequester.requestPermissions(activity, mediaWritePermissions, 5);
            }
        }
    }

    private static final class WriteRationaleCallback implements RationaleCallback {
        private final WeakReference<MainActivity> activityRef;

        private WriteRationaleCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, mediaWritePermissions, 5);
        }

        @Override
        public void cancel() {
        }
    }

    private static final String[] rationaleWritePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] rationaleReadPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Checks only READ_EXTERNAL_STORAGE under code 8 and stores the action in
     * pendingWriteRationale. takePhotoB runs now or on grant.
     */
    static void requestWriteRetry(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, rationaleReadPermissions)) {
            activity.takePhotoB(requestCode, resultActivity);
        } else {
            pendingWriteRationale = new WriteRetryCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, rationaleReadPermissions)) {
                activity.showPermissionEducationB(pendingWriteRationale);
            } else {
                PermissionRequester.requestPermissions(activity, rationaleReadPermissions, 8);
            }
        }
    }

    private static final class WriteRetryCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private WriteRetryCallback(MainActivity activity, int code, Activity result) {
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
            current.takePhotoB(requestCode, result);
        }

        @Override
        public void proceed() {
            MainActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            PermissionRequester.requestPermissions(current, rationaleReadPermissions, 8);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Checks read and write under code 7 and stores the action in pendingReadRationale. takePhotoA
     * runs now or on grant.
     */
    static void requestReadRetry(MainActivity activity, int requestCode, Activity resultActivity) {
        if (PermissionChecker.hasPermissions(activity, rationaleWritePermissions)) {
            activity.takePhotoA(requestCode, resultActivity);
        } else {
            pendingReadRationale = new ReadRetryCallback(activity, requestCode, resultActivity);
            if (PermissionChecker.shouldShowRationale(activity, rationaleWritePermissions)) {
                activity.showPermissionEducationA(pendingReadRationale);
            } else {
                PermissionRequester.requestPermissions(activity, rationaleWritePermissions, 7);
            }
        }
    }

    private static final class ReadRetryCallback implements PermissionCallback {
        private final WeakReference<MainActivity> activityRef;
        private final int requestCode;
        private final WeakReference<Activity> resultActivity;

        private ReadRetryCallback(MainActivity activity, int code, Activity result) {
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
            PermissionRequester.requestPermissions(current, rationaleWritePermissions, 7);
        }

        @Override
        public void cancel() {
        }
    }
}

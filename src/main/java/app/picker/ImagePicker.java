/*
 * The host passes its activity result to handleResult, which resolves the content uri to a path,
 * stores it in selectedPath and then calls onImagePicked, where the callback reads that field.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;

import app.util.UriUtils;

/**
 * Turns a gallery pick result into the picked photo's file path and tells the callback.
 */
public class ImagePicker {
    private final Activity activity;
    private ImagePickerCallback callback;
    /** The path of the last picked photo. */
    public String selectedPath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** A result without a photo, or one whose file is unknown, is ignored. */
    public void handleResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        // A null path clears selectedPath and no callback follows. A result ignored above leaves
        // the previous path in place.
        selectedPath = UriUtils.getPath(activity, data.getData());
        if (selectedPath != null && callback != null) {
            callback.onImagePicked();
        }
    }

    public interface ImagePickerCallback {
        void onImagePicked();
    }
}

/*
 * Starts the gallery pick and reads the result. The pick comes back through the activity's result
 * callback under the given request code. getPath and getOrientation then work on the returned
 * intent and its uri.
 */
package files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import cas2.waterfall.photo.editor.R;

/**
 * Picks a photo from the gallery and reads what the home screen needs from the result.
 */
public class FileProviderHelper {

    /**
     * Opens the gallery; the picked photo comes back to the activity under requestCode. The
     * authority is the app's FileProvider, which the picked content uri does not need.
     */
    public static void pickImage(Activity activity, int requestCode, String authority) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the pick, a long toast is shown instead of throwing.
            Toast.makeText(activity, R.string.save_image_lib_no_gallery, Toast.LENGTH_LONG).show();
        }
    }

    /** The photo's orientation in degrees as the media store records it; 0 when unknown. */
    public static int getOrientation(Context context, Uri uri) {
        // Try-with-resources closes the cursor and also allows a null cursor; only the first row's
        // first column is read.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        // No row or a null cursor gives 0, the same as an upright photo.
        return 0;
    }

    /** The picked photo's content uri as a string, which the editor and the share screen open. */
    public static String getPath(Intent data) {
        // Passes the data uri through unchanged as text.
        return data.getData().toString();
    }
}

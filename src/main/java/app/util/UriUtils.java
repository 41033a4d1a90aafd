/*
 * Turns a uri into a file system path. File uris and uris with no scheme pass straight through,
 * and all others are looked up in the MediaStore DATA column through the content resolver.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a uri: a file uri's or plain path's own path, or for a content uri the
     * file the media store records for it; null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor on every path, including the early return. Only the
        // first row is read.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}

/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package util;

import android.util.Log;

/** Debug messages, written to the Android log. */
public class Logger {
    private static final String TAG = "CreativeArtStudio";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}

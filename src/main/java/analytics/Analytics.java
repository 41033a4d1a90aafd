/*
 * Every method formats its arguments into one line and writes it at info level under the tag
 * Analytics. Nothing is stored or sent, and the Context arguments are not read.
 */
package analytics;

import android.content.Context;
import android.util.Log;

/** App events. No analytics service is used: each event is written to the Android log. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /**
     * Logged as "event category: action", which keeps it apart from the one-part event in the log.
     */
    public static void logEvent(Context context, String category, String action) {
        Log.i(TAG, "event " + category + ": " + action);
    }

    public static void logScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    /** Marks the meme path: the meme screen was opened, a meme was saved, a meme was posted. */
    public static void setUserFlags(Context context, boolean openedMeme, boolean savedMeme, boolean postedMeme) {
        Log.i(TAG, "user flags openedMeme=" + openedMeme + " savedMeme=" + savedMeme + " postedMeme=" + postedMeme);
    }

    public static void setUserProperty(Context context, String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public static void logRating(Context context, boolean shown, boolean rated) {
        Log.i(TAG, "rating shown=" + shown + " rated=" + rated);
    }

    /**
     * The amount is written exactly as given, with no unit conversion.
     */
    public static void logPurchase(Context context, long amount, String currency) {
        Log.i(TAG, "purchase " + amount + " " + currency);
    }
}

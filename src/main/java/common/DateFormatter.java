/*
 * Turns a timestamp into text relative to the current time, at minute resolution.
 */
package common;

import android.content.Context;
import android.text.format.DateUtils;

/** Dates of social items. */
public class DateFormatter {

    /** The time relative to now, e.g. "5 minutes ago"; times under a minute read "0 minutes ago". */
    public static CharSequence formatTime(Context context, long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}

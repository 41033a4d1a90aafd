/*
 * Builds and shows platform alert dialogs; the OK-only form reuses the confirm builder with the
 * Cancel button turned off and the platform OK label.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Simple message and confirm dialogs. */
public class AlertDialogs {
    /**
     * Shows a dialog whose positive button runs onPositive (which may be null). With showCancel a
     * Cancel button closes it; a null title shows none.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positive, boolean cancelable, boolean showCancel, DialogInterface.OnClickListener onPositive) {
        // With cancelable false, neither back nor a tap outside closes the dialog, so only a
        // button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive);
        if (showCancel) {
            // A null listener still closes the dialog when the button is pressed.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** A message with an OK button that runs onOk. */
    public static void showDialog(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener onOk) {
        showConfirmDialog(context, title, message, context.getString(android.R.string.ok), cancelable, false, onOk);
    }
}

/*
 * Builds one send intent that carries both the text and the image stream, and limits it to the
 * package named by the twitter_package string. Any failure to launch is reported as false, so it
 * never reaches the caller.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cas2.waterfall.photo.editor.R;

/** Shares an image with a text to the Twitter app. */
public class TwitterShareHelper {

    /** Returns false when the Twitter app could not be started. */
    public static boolean shareImage(Activity activity, String text, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Lets the receiving app read imageUri, which it needs when the uri is a content uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setPackage(activity.getString(R.string.twitter_package));
        // If that package is not installed, startActivity throws ActivityNotFoundException.
        // Catching Exception turns that, and any other launch failure, into false.
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

package app.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cas2.waterfall.photo.editor.R;

/**
 * A first-run hint: a bubble with a title and a message next to the view it explains, closed by a
 * tap.
 */
public class TutorialHelper {

    /** The bubble goes under the anchor, or above it when above is true. */
    public static void showTutorial(Activity activity, View anchor, String title, String message, boolean above) {
        if (activity.isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_tutorial, null);
        ((TextView) content.findViewById(R.id.txt_tutorial_title)).setText(title);
        ((TextView) content.findViewById(R.id.txt_tutorial_message)).setText(message);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.setOnClickListener(v -> popup.dismiss());
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = above ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, yOffset);
    }
}

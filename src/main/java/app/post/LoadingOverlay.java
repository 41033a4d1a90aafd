package app.post;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over a screen while it waits. It fills the root it is attached to, takes the touches
 * meant for the views under it, and starts hidden.
 */
public class LoadingOverlay {

    private static final int DEFAULT_BACKGROUND = 0x80000000;

    private FrameLayout overlay;

    /**
     * backgroundColor -1 gives the default dim background.
     */
    public void attach(Activity activity, ViewGroup root, int backgroundColor) {
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(backgroundColor == -1 ? DEFAULT_BACKGROUND : backgroundColor);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }
}

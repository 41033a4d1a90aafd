// Stand-in for ShineButton (com.sackcentury:shinebutton): an image button whose shine is a short
// pulse in the shine colour, or in a random colour when random colours are allowed. Like the
// library it shines only after init(Activity).
package com.sackcentury.shinebuttonlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.Random;

/**
 * No click toggles a checked state here, unlike the library's ShineButton, which shines on click.
 */
public class ShineButton extends ImageView {

    private static final int SHINE_COLOR = 0xFFFF5252;

    private final Random random = new Random();
    private Activity activity;
    private boolean allowRandomColor;

    public ShineButton(Context context) {
        super(context);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setAllowRandomColor(boolean allowRandomColor) {
        this.allowRandomColor = allowRandomColor;
    }

    public void showAnim() {
        if (activity == null) {
            Log.e("ShineButton", "Please init.");
            return;
        }
        setColorFilter(allowRandomColor ? Color.HSVToColor(new float[]{random.nextInt(360), 0.8f, 1f}) : SHINE_COLOR);
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}

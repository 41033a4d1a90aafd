package com.photo.frame.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad facade over the no-fill ironSource stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void failedBannerHidesItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AdBannerHelper.loadBanner(activity, container, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, container.getVisibility());
    }
}

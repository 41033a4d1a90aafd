/*
 * Drives AdBannerHelper against ad classes whose loads and shows fail, and checks what its callers
 * see. A failed banner hides its container, and the next load shows the container again. Failed
 * interstitial and rewarded shows still call their callbacks, and the interstitial time is reset.
 */
package com.photo.frame.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import ads.AdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad facade over the no-fill ironSource stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerHelperTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void failedBannerHidesItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AdBannerHelper.loadBanner(activity, container, 1);
        // This runs the main-looper work the load left, so the failure reaches the container
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, container.getVisibility());

        // A later load shows the container again while its banner loads.
        AdBannerHelper.loadBanner(activity, container, 1);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void failedShowsReachTheirCallers() {
        final List<String> results = new ArrayList<>();
        // This is registered before any show starts. The asserted list expects it to run twice,
        // followed by the reward result false.
        AdBannerHelper.showInterstitial(activity, () -> results.add("continued"), false);
        AdBannerHelper.setRewardResultCallback(activity, rewarded -> results.add("rewarded " + rewarded));
        // The SDK starts a show, which then fails.
        AdManager.lastInterstitialTime = System.currentTimeMillis();
        IronSource.showInterstitial();
        IronSource.showRewardedVideo();
        // This runs the posted show results before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("continued", "continued", "rewarded false"), results);
        assertEquals(0, AdManager.lastInterstitialTime);
    }
}

/*
 * Restores the ad banner into each activity as it resumes, through the ad manager. The constructor
 * registers the instance with the application, so creating it once covers every activity. The
 * other lifecycle callbacks do nothing.
 */
package com.photo.frame.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ads.AdManager;

/**
 * ironSource shows one banner at a time. When an activity comes back to the front, the banner it
 * had before another activity took the banner over is loaded there again.
 */
public class IronAppLifecycle implements Application.ActivityLifecycleCallbacks {

    public IronAppLifecycle(Application application) {
        // Each instance registers itself, so a second instance would make restoreBanner run twice
        // on every resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdManager.restoreBanner(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Records which activity is currently resumed, as the lifecycle callback that Application.onCreate
 * registers; a null activity means none is on screen. Only the resume and pause callbacks change
 * state; the others are empty.
 */
package com.valritix.kiwi.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tracks the resumed activity, so the app knows whether it is in the background.
 */
public class Foreground implements android.app.Application.ActivityLifecycleCallbacks {

    /**
     * The single tracker created by init; get() returns null until Application.onCreate has called
     * init.
     */
    private static Foreground instance;

    private Activity currentActivity;

    static Foreground init() {
        instance = new Foreground();
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isBackground() {
        // True between a pause and the next resume, and before any activity has resumed.
        return currentActivity == null;
    }

    Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one, so a pause that arrives after
        // another activity resumed does not wipe the newer record.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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

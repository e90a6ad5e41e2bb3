/*
 * Serves as the process-wide entry point: onCreate publishes the instance and builds the shared
 * four-thread scheduled executor, the UserSession and the Foreground tracker before any activity
 * runs. The static helpers read resources and package data through that instance, so they work
 * only after onCreate. Other code reaches the executor, the session and the current activity
 * through getInstance().
 */
package com.valritix.kiwi.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

/**
 * The application: holds the user session, the shared executor and the foreground tracker.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate and never cleared; null before then, so getTenantName, getClientVersion and
     * Config's file paths fail if used earlier.
     */
    private static Application instance;

    private UserSession userSession;
    private ListeningScheduledExecutorService executorService;

    public static Application getInstance() {
        return instance;
    }

    /** The tenant sent in the Tenant header; empty for the main tenant. */
    public static String getTenantName() {
        return instance.getString(R.string.tenant_name);
    }

    public static String getClientVersion() {
        try {
            // Reads versionName of this app's own package; when the package manager reports the
            // name as not found, an empty string is returned instead.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkApiVersion() {
        // True from API level 11 (Honeycomb) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every task submitted through getExecutorService shares these four threads; the Guava
        // decorator makes submissions return ListenableFutures.
        executorService = MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(4));
        userSession = new UserSession(this);
        // Foreground.init() replaces the static tracker, so Foreground.get() returns this one from
        // here on.
        registerActivityLifecycleCallbacks(Foreground.init());
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public ListeningScheduledExecutorService getExecutorService() {
        return executorService;
    }

    public Activity getCurrentActivity() {
        return Foreground.get().getCurrentActivity();
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service, with Integer.MAX_VALUE as the limit, and matches on the
        // class name alone.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps the latest fix delivered to onLocationChanged and resends it every ten minutes through
 * SendLocationTask. The class returns minimum time and distance values to the base class through
 * getMinimumTime and getMinimumDistance. Fixes are stored in the static lastLocation, which other
 * code reads through getLastLocation. The send timer is restarted on each start command and
 * cancelled in onDestroy.
 */
package com.valritix.kiwi.android.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.valritix.kiwi.android.task.SendLocationTask;

import java.util.Timer;
import java.util.TimerTask;

import net.galberix.lib.android.location.AbstractLocationService;

/**
 * Service that keeps the last received location and uses a timer to send it
 * to the online service.
 */
public class LocationService extends AbstractLocationService {
    private static final float DISTANCE_BETWEEN_FIXES = 100.0f;
    /**
     * 30 * 1000 ms = 30 seconds, returned by getMinimumTime.
     */
    private static final int TIME_BETWEEN_FIXES = 30 * 1000;
    private static final int TIME_KEEP_ALIVE = 15 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600000 ms, the ten-minute delay and period of the send timer.
     */
    private static final int TIME_KEEP_ALIVE_TIMER = 10 * 60 * 1000;
    private static final int ONE_MINUTE = 60000;

    private static final String TAG = "Location";

    /**
     * One background thread runs the send task; it cannot be reused after onDestroy cancels it.
     */
    private final Timer timer = new Timer("Location-Timer");
    private TimerTask timerTask;

    /**
     * Static so getLastLocation works without a service instance; null until the first non-null
     * fix arrives.
     */
    private static Location lastLocation;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass runs first; the timer is then reset so only one periodic send task
        // exists.
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "Location START");

        startTimer();

        return Service.START_STICKY;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Log.d(TAG, "Location CHANGED");

        // Null fixes are dropped, keeping the previous position.
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    protected long getMinimumTime() {
        return TIME_BETWEEN_FIXES;
    }

    @Override
    protected float getMinimumDistance() {
        return DISTANCE_BETWEEN_FIXES;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * May return null; unlike FusedLocationService, a null result here triggers no restart.
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Restart timeout timer.
     */
    private void startTimer() {
        Log.d(TAG, "Location START TIMER");

        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Reads lastLocation at each tick on the timer thread; a null value is logged and
                // skipped.
                sendLocationUpdate(lastLocation);
            }
        };

        timer.schedule(timerTask, TIME_KEEP_ALIVE_TIMER, TIME_KEEP_ALIVE_TIMER);
    }

    /**
     * Send a location update.
     *
     * @param location
     */
    private void sendLocationUpdate(Location location) {
        if (location == null) {
            Log.d(TAG, "Location is NULL. Do not send position.");

        } else {
            Log.d(TAG, "Location SEND UPDATE.");
            Log.d(TAG, "Provider " + location.getProvider());
            Log.d(TAG, "lat " + location.getLatitude());
            Log.d(TAG, "lon " + location.getLongitude());
            Log.d(TAG, "accuracy " + location.getAccuracy());
            Log.d(TAG, "timestamp " + location.getTime());

            // The application context is passed to the task rather than the service itself.
            new SendLocationTask(getApplicationContext()).execute(location);
        }
    }
}

/*
 * Keeps a fused location fix current and reports it to the server through SendLocationTask.
 * onCreate builds the location request and starts connecting the LocationClient. Once connected,
 * onConnected sets the power priority, subscribes to updates and sends the client's last fix;
 * onStartCommand does the same if the client is already connected. onLocationChanged stores each
 * non-null fix in the static lastLocation, which a ten-minute timer resends and other code reads
 * through getLastLocation. When the task is removed, or getLastLocation finds no fix, an alarm
 * starts the service again.
 */
package com.valritix.kiwi.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.task.SendLocationTask;

import java.util.Timer;
import java.util.TimerTask;

import net.galberix.lib.android.app.ApplicationUtils;

public class FusedLocationService extends Service
        implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Smallest movement in metres before a new update is delivered; together with the intervals
     * below it limits how often onLocationChanged fires.
     */
    private static final float MIN_DISPLACEMENT = 300;
    /**
     * Durations are in milliseconds, e.g. 600000 / 60000 = 10 minutes.
     */
    private static final int FIVE_MINUTES = 300000;
    private static final int TEN_MINUTES = 600000;
    private static final int ONE_MINUTE = 60000;

    private static final String TAG = "FusedLocation";

    /**
     * A single named background thread runs every timer task; it is cancelled in onDestroy and
     * cannot be scheduled again, so each service instance owns its own Timer.
     */
    private final Timer timer = new Timer("Location-Timer");
    /**
     * Current periodic send task, kept so startTimer can cancel it before scheduling a new one.
     */
    private TimerTask timerTask;

    private LocationRequest locationRequest;
    private LocationClient locationClient;
    /**
     * Static so getLastLocation can return it without a service instance; it outlives the service
     * and keeps the previous fix when null updates arrive.
     */
    private static Location lastLocation;

    /**
     * Foreground uses balanced accuracy and background the low-power priority; setPowerProfile
     * picks between them.
     */
    private final int foregroundLocationPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    private final int backgroundLocationPriority = LocationRequest.PRIORITY_LOW_POWER;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Service created");
        // The service is its own connection and failure callback; connect() returns before the
        // connection exists, so updates are requested later in onConnected.
        locationClient = new LocationClient(this, this, this);
        locationClient.connect();

        locationRequest = LocationRequest.create();

        // Set the update interval
        locationRequest.setPriority(foregroundLocationPriority);
        // Updates normally come about every 10 minutes, never faster than every 5 minutes, and
        // only after moving at least 300 metres.
        locationRequest.setInterval(TEN_MINUTES);
        locationRequest.setFastestInterval(FIVE_MINUTES);
        locationRequest.setSmallestDisplacement(MIN_DISPLACEMENT);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //Restarting the service if it is removed.

        restartLocationService();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Schedules a one-shot alarm that starts this service one second later; setExact only exists
     * from API 19, so on older levels nothing is scheduled and no restart happens.
     */
    private static void restartLocationService() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Restart service in 1 second
            Intent restartServiceIntent = new Intent(Application.getInstance().getApplicationContext(), FusedLocationService.class);
            restartServiceIntent.setPackage(Application.getInstance().getPackageName());

            // Request code 1 with FLAG_ONE_SHOT makes this PendingIntent usable once; the explicit
            // class and package target this service.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(Application.getInstance().getApplicationContext(),
                    1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmService = (AlarmManager) Application.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so a sleeping device
            // runs the restart only when it next wakes.
            alarmService.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service START");

        // Each start resets the timer, so the first timed send comes ten minutes after the latest
        // start command.
        startTimer();

        // If the client is not connected yet, onConnected does this work instead; the fix sent
        // here is not stored in lastLocation.
        if (locationClient.isConnected()) {
            setPowerProfile();
            locationClient.requestLocationUpdates(locationRequest, this);
            sendLocationUpdate(locationClient.getLastLocation());
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reconnects.
        return START_STICKY;
    }

    /**
     * Set power profile based on if the application is on foreground or not.
     */
    private void setPowerProfile() {
        // Only the request object changes here; callers then pass it to requestLocationUpdates so
        // the chosen priority takes effect.
        if (ApplicationUtils.isForeground(this)) {
            Log.d(TAG, "BALANCED POWER");
            locationRequest.setPriority(foregroundLocationPriority);

        } else {
            Log.d(TAG, "LOW POWER");
            locationRequest.setPriority(backgroundLocationPriority);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the periodic sends; the timer thread ends and cannot be reused.
        timer.cancel();

        // Updates are only removed from a connected client, but disconnect is called either way.
        if (locationClient.isConnected()) {
            Log.d(TAG, "Remove location updates.");
            locationClient.removeLocationUpdates(this);
        }
        Log.d(TAG, "Disconnecting.");
        locationClient.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            Log.d(TAG, "Location is NULL. Do not send position.");

        } else {
            Log.d(TAG, "Location changed: update last location.");
            lastLocation = location;
        }
    }

    /**
     * May return null; in that case it also schedules a service restart, so a later call can find
     * a fix once the restarted service connects.
     */
    public static Location getLastLocation() {
        // Restart the location service when no location is known yet
        if (lastLocation == null) {
            restartLocationService();
        }
        return lastLocation;
    }

    /**
     * Triggered when connection to google play services failed.
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // TODO implement
        Log.i(TAG, "Connection failed.");
    }

    /**
     * Called by Location Services when the request to connect the
     * client finishes successfully. At this point, you can
     * request the current location or start periodic updates
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected.");
        setPowerProfile();
        locationClient.requestLocationUpdates(locationRequest, this);
        // Seeds lastLocation with the cached fix so the timer and getLastLocation have a value
        // before the first update; it may be null, which sendLocationUpdate skips.
        lastLocation = locationClient.getLastLocation();
        sendLocationUpdate(lastLocation);
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "Disconnected.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Restart timeout timer.
     */
    private void startTimer() {
        Log.d(TAG, "START TIMER");

        // Cancelling the old task keeps repeated start commands from stacking several periodic
        // sends on the same timer.
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and reads the static lastLocation at each tick, so each
                // send uses the newest stored fix or is skipped while it is null.
                sendLocationUpdate(lastLocation);
            }
        };

        // First run after 10 minutes, then every 10 minutes.
        timer.schedule(timerTask, TEN_MINUTES, TEN_MINUTES);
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
            Log.d(TAG, "SEND LOCATION UPDATE");
            logLocation(location);
            new SendLocationTask(getApplicationContext()).execute(location);
        }
    }

    private static void logLocation(Location location) {
        Log.d(TAG, "Provider " + location.getProvider());
        Log.d(TAG, "lat " + location.getLatitude());
        Log.d(TAG, "lon " + location.getLongitude());
        Log.d(TAG, "accuracy " + location.getAccuracy());
        Log.d(TAG, "timestamp " + location.getTime());
    }
}

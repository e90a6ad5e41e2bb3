/*
 * On every start, drops earlier registrations, registers this service with each enabled provider,
 * and passes each provider's last known location to onLocationChanged at once. Updates stop only
 * in onDestroy. START_STICKY asks the system to restart the service if it is killed.
 */
package net.galberix.lib.android.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A started service that listens to every enabled location provider, within the minimum time and
 * distance the subclass gives, until it is destroyed.
 */
public abstract class AbstractLocationService extends Service implements LocationListener {

    protected abstract long getMinimumTime();

    protected abstract float getMinimumDistance();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removing first keeps a repeated start from registering the service twice with the same
        // provider.
        manager.removeUpdates(this);
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, getMinimumTime(), getMinimumDistance(), this);
                // The last known location is null for a provider with no fix yet, so a subclass's
                // onLocationChanged must accept null.
                onLocationChanged(manager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                // the location permission was not granted: this provider gives nothing
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

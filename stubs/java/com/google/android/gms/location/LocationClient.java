/*
 * Stand-in for Play services' fused location (com.google.android.gms.location.LocationClient): it
 * answers from Android's LocationManager, over every enabled provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    /**
     * failedListener is ignored, so onConnectionFailed never runs here.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        for (LocationListener listener : listeners.keySet().toArray(new LocationListener[0])) {
            removeLocationUpdates(listener);
        }
        connected = false;
        // Play services calls onDisconnected only when its service drops, not on disconnect().
        callbacks.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest fix any enabled provider has. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // There is no connected check here, unlike Play services, which throws
        // IllegalStateException when the client is not connected.
        removeLocationUpdates(listener);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        };
        listeners.put(listener, forward);
        for (String provider : manager.getProviders(true)) {
            try {
                // The priority is ignored here and fixes always arrive on the main looper.
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        final android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }
}

package net.galberix.lib.android.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Helps to make location decisions.
 */
public final class LocationHelper {

    private LocationHelper() {}

    /** Get the best last known location. */
    public static Location getBestKnownLocation(LocationManager locationManager) {
        Location mostRecentLocation = null;
        for (String provider : locationManager.getProviders(false)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (isNewerLocation(location, mostRecentLocation)) {
                    mostRecentLocation = location;
                }
            }
        }
        return mostRecentLocation;
    }

    /**
     * Checks whether the update should be used.
     * 
     * @param location The location provided by the update.
     * @return True if the location should be used, false otherwise.
     */
    public static boolean isNewerLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        } else {
            // Check whether the new location fix is newer than the current fix
            return location.getTime() > currentBestLocation.getTime();
        }
    }

}

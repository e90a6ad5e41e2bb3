/*
 * Persists the last latitude and longitude as floats in the "position" preferences.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class Position extends SharedPreferencesWrapper {
    /**
     * Name of the preferences store this class reads and writes.
     */
    private static final String PREFERENCES = "position";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    public Position(Context context) {
        super(context);
    }

    public float getLatitude() {
        // Defaults to 0.0 when unset, so a missing position reads as 0,0 and cannot be told apart
        // from a stored zero.
        return get(KEY_LATITUDE, 0.0f);
    }

    public float getLongitude() {
        return get(KEY_LONGITUDE, 0.0f);
    }

    public void setLatitude(float latitude) {
        put(KEY_LATITUDE, latitude);
    }

    public void setLongitude(float longitude) {
        put(KEY_LONGITUDE, longitude);
    }

    @Override
    protected String getPreferenceName() {
        return PREFERENCES;
    }
}

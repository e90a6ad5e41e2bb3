/*
 * Callback for the outcome of loading a page of notification activities.
 */
package com.valritix.kiwi.android.notification;

import org.json.JSONArray;

public interface NotificationListener {
    void onNotificationsListLoaded(JSONArray activities, String nextPageToken, boolean loadFromServer);
    void onDataUnavailable();
}

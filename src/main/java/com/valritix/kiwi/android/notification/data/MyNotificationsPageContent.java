/*
 * Wraps one page of notifications as an immutable list built from the response's "data" array.
 * fromJson converts each element with MyNotification.fromJson in array order, and rethrows a
 * JSONException as IllegalArgumentException.
 */
package com.valritix.kiwi.android.notification.data;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable object representing My Notifications page, consisting of notifications.
 */
public final class MyNotificationsPageContent {

    /**
     * Handed out directly by getNotifications; because the list is immutable, callers cannot
     * change the page.
     */
    private final ImmutableList<MyNotification> myNotifications;

    private MyNotificationsPageContent(ImmutableList<MyNotification> myNotifications) {
        this.myNotifications = myNotifications;
    }

    public List<MyNotification> getNotifications() {
      	return myNotifications;
    }

    private static MyNotificationsPageContent fromJsonUnsafe(JSONArray jsonArray) throws JSONException {

        ImmutableList.Builder<MyNotification> builder = new ImmutableList.Builder<MyNotification>();
        int totalSize = jsonArray.length();
        for (int i = 0; i < totalSize; i++) {
            // getJSONObject throws when an element is not an object, and MyNotification.fromJson
            // throws IllegalArgumentException for a bad entry, which is not caught here, so one
            // bad item fails the whole page.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            MyNotification myNotification = MyNotification.fromJson(jsonObject);
            builder.add(myNotification);
        }
        ImmutableList<MyNotification> myNotifications = builder.build();
        return new MyNotificationsPageContent(myNotifications);
    }

    /**
     * Constructs {@link MyNotificationsPageContent} from a JSON response.
     *
     * @param jsonArray response data as a JSON array
     */
    public static MyNotificationsPageContent fromJson(JSONArray jsonArray) {
    	try {
          	return fromJsonUnsafe(jsonArray);
    	} catch (JSONException e) {
          	throw new IllegalArgumentException(e);
    	}
    }
}

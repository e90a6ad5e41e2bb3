/*
 * Background job that fetches the user's notification activities and posts a status-bar
 * notification for each one whose entity status is "NEW". It then stores how many new activities
 * there were. It starts a RetrieveNotificationsTask without a listener and does this work in that
 * task's onPostExecute, passing each new activity to an AndroidNotificationHandler.
 */
package com.valritix.kiwi.android.notification;

import android.content.Context;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.task.RetrieveNotificationsTask;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;

import java.util.List;

import net.galberix.lib.android.json.JSONUtil;
import net.galberix.lib.android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationWorker extends AsyncTask<Void, Void> {
    private final Context context;

    public NotificationWorker(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackgroundThread(Void... params) throws Exception {
        retrieveActivities(context);
        return null;
    }

    private static void retrieveActivities(final Context context) {
        final AndroidNotificationHandler handler = new AndroidNotificationHandler(context);
        // The null listener is cast so that the constructor taking a NotificationListener is the
        // one chosen.
        new RetrieveNotificationsTask((NotificationListener) null) {
            @Override
            protected void onPostExecute(Exception e) {
                if (e != null) {
                    // A failure is reported but the method does not return, so any activities the
                    // task did load are still processed.
                    ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), e);
                }
                final JSONArray unreadActivities = getActivities();
                // When no activities were loaded, the unread count in the cache is left as it was.
                if (unreadActivities != null) {
                    final List<JSONObject> activities = JSONUtil.toList(unreadActivities);

                    updateUnreadNotificationNumber(context, handler, activities);
                }
            }
        }.execute();
    }

    private static void updateUnreadNotificationNumber(
            Context context, AndroidNotificationHandler handler, List<JSONObject> activities) {
        final SlidingDrawerCache slidingDrawerCache = new SlidingDrawerCache(context);

        int newActivitiesCount = 0;

        // Counting does not depend on whether handle supports the type, so a new activity of an
        // unsupported type still raises the count. Example: statuses NEW, READ, NEW give two
        // handle calls and a count of 2.
        for (JSONObject activity : activities) {
            if (isNotificationNew(activity)) {
                handler.handle(activity);
                newActivitiesCount++;
            }
        }

        // The count is stored after the loop, so an exception thrown by handle skips this update.
        slidingDrawerCache.setUnreadNotifications(newActivitiesCount);
    }

    private static boolean isNotificationNew(JSONObject activity) {
        boolean isNew = false;

        try {
            final JSONObject entity = activity.getJSONObject("entity");
            final String status = entity.getString("status");
            isNew = "NEW".equals(status);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return isNew;
    }
}

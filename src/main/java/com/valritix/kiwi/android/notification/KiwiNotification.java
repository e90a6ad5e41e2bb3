/*
 * Posts one status-bar notification about a peer once the peer's name is known. A caller builds it
 * with a peer id, a message and a target intent, then calls one of the show methods. Each show
 * method starts a RetrieveNotificationInfoTask, which either uses names given up front or fetches
 * them in the background. When the task finishes it formats a full name, optionally reports it to
 * a listener, and calls createNotification. That method wraps the intent in a pending intent and
 * posts the notification, tagged with the activity id read from the intent.
 */
package com.valritix.kiwi.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.chat.RetrieveNotificationListener;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.RetrievePeerFirstLastNameTask;
import com.valritix.kiwi.android.util.NameFormatter;

import org.json.JSONObject;

public class KiwiNotification {

    /**
     * LED on-time and off-time in milliseconds, giving a blink of 2.5 s on followed by 2.5 s off.
     */
    private static final int HALF_CYCLE = 2500;
    public static final String ACTIVITY_EXTRA = "activityId";
    /**
     * Resolved once, when the class loads, from the application instance, so that instance must
     * already exist by then.
     */
    private static final NotificationManager NOTIFICATION_MANAGER = (NotificationManager) Application.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    private final Context context;
    private final String message;
    private final Intent intent;
    private final String activityId;
    private final String peerId;

    public KiwiNotification(Context context, String userId, int messageResId, Intent intent) {
        this(context, userId, context.getString(messageResId), intent);
    }

    public KiwiNotification(Context context, String peerId, String message, Intent intent) {
        this.context = context;
        this.peerId = peerId;
        this.message = message;
        this.intent = intent;
        // Read at construction, so the extra must already be on the intent; this value later
        // becomes the notification tag.
        activityId = this.intent.getStringExtra(ACTIVITY_EXTRA);
    }

    /**
     * Call this method to show the notification to the user.
     */
    public void show(RetrieveNotificationListener retrieveNotificationListener) {
        // The listener receives the formatted full name just before the notification is posted.
        new RetrieveNotificationInfoTask(retrieveNotificationListener).execute(peerId);
    }

    public void show() {
        new RetrieveNotificationInfoTask().execute(peerId);
    }

    /**
     * Names given here skip the lookup, but only when both are non-null.
     */
    public void show(String firstName, String lastName) {
        new RetrieveNotificationInfoTask(firstName, lastName).execute(peerId);
    }

    public void createNotification(String tag, String title, String content) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Resources resources = context.getResources();

        // Auto-cancel removes the notification when it is tapped. Only-alert-once keeps an update
        // to an existing notification with the same tag from alerting again.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_statusbar);
        builder.setOnlyAlertOnce(true);
        builder.setLights(resources.getColor(R.color.kiwi_actionbar_bg_start), HALF_CYCLE, HALF_CYCLE);
        builder.setContentTitle(title);
        // The shown text comes from the message field set at construction.
        builder.setContentText(message);

        // These extras are written into the caller's own intent before it is wrapped, so the
        // opened screen receives the shown title as "fullName".
        intent.putExtra("fullName", title);
        intent.putExtra("message", message);

        // Applied before the pending intent is built, so whatever it records is part of the
        // wrapped intent.
        RealTimeNotificationHandler.setAsFromNotification(intent);
        final PendingIntent pendingIntent = RealTimeNotificationHandler.getAppropriatePendingIntent(context, intent, message);
        builder.setContentIntent(pendingIntent);

        // The id is always 0, so only the tag tells notifications apart; posting again with the
        // same activity id replaces the earlier notification.
        NOTIFICATION_MANAGER.notify(tag, 0, builder.build());
    }

    /**
     * Internal worker task that is used for contacting the associated
     * peer information entity.
     */
    private final class RetrieveNotificationInfoTask extends RetrievePeerFirstLastNameTask {

        private RetrieveNotificationListener retrieveNotificationListener;
        private String firstName;
        private String lastName;

        public RetrieveNotificationInfoTask(RetrieveNotificationListener retrieveNotificationListener) {
            this.retrieveNotificationListener = retrieveNotificationListener;
        }

        public RetrieveNotificationInfoTask(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public RetrieveNotificationInfoTask() {
        }

        @Override
        protected JSONObject doInBackgroundThread(String... strings) throws Exception {
            final JSONObject jsonObject;

            // If either name is missing, both names are fetched using the peer id that was passed
            // to execute.
            if (firstName != null && lastName != null) {
                jsonObject = new JSONObject();
                jsonObject.put("firstName", firstName);
                jsonObject.put("lastName", lastName);
            }
            else {
                jsonObject = super.doInBackgroundThread(strings);
            }
            return jsonObject;
        }

        @Override
        protected void onFinish(JSONObject jsonObject) {
            // The parent's finish step runs first, and the notification is then built from the
            // resulting name object.
            super.onFinish(jsonObject);
            createNotification(jsonObject);
        }

        private void createNotification(JSONObject jsonObject) {
            final String fullName = NameFormatter.format(jsonObject);
            if (retrieveNotificationListener != null) {
                retrieveNotificationListener.onRetrieveNotificationTaskCompleted(fullName);
            }

            KiwiNotification.this.createNotification(generateTag(), fullName, "");
        }

        private String generateTag() {
            // The tag equals the activity id, which is null when the intent carried no
            // ACTIVITY_EXTRA.
            return activityId;
        }
    }

}

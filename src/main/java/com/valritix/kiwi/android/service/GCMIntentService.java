/*
 * Handles push messages for the GCM sender id from Config. Registration ids are handed to
 * GCMRegistrationTask and errors are only logged. A received message may raise a real-time
 * notification, and every message then makes sure the chat service runs.
 */
package com.valritix.kiwi.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.chat.ChatUtils;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.GCMRegistrationTask;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String GCM = "GCM";
    public static final String SENDER_ID = Config.GCM_ID;

    public GCMIntentService() {
        // The base class registers and receives messages for this sender id.
        super(SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(GCM, errorId);
    }

    /**
     * Executes when a message has been received.
     *
     * @param context
     * @param intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // A push counts as a system notification only if it has both message and landingPage
        // extras and the landing page does not contain "chat"; chat pushes skip the notification
        // handler.
        Log.i(GCM, "Push received");
        // Kiwi sent Push
        if (intent.hasExtra("data.message") && intent.hasExtra("data.landingPage") && !intent.getStringExtra("data.landingPage").contains("chat")) {
            Log.i(GCM, "Kiwi Push");
            FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_NOTIFICATION_FROM_SYSTEM);
            new RealTimeNotificationHandler(context).handleNotification(intent);
        }

        // Runs for every push, including chat pushes and pushes without the expected extras.
        ChatUtils.getInstance().startChatServiceIfNotRunning();
    }

    /**
     * When registered
     *
     * @param context
     * @param regId
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        // The registration id is passed on to GCMRegistrationTask; onUnregistered does nothing.
        new GCMRegistrationTask().execute(regId);
    }

    /**
     * When unregistered
     *
     * @param context
     * @param regId
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
    }
}

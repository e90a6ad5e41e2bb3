/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver: hands the push intents it receives to
 * the app's intent service, as the real helper does.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context, getGCMIntentServiceClassName(context)));
        // Starts the service without the wake lock the library takes first.
        context.startService(intent);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}

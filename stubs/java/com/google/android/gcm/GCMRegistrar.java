/*
 * Stand-in for Google Cloud Messaging's client helper (com.google.android.gcm.GCMRegistrar). There
 * is no push service here: registering hands the app's intent service a registration id made on
 * the device, as the REGISTRATION intent of the real service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        final Intent intent = new Intent(GCMBroadcastReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        // senderIds are ignored, and each call makes a fresh id.
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}

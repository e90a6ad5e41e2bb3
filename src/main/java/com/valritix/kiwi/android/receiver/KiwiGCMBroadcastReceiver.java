package com.valritix.kiwi.android.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.valritix.kiwi.android.service.GCMIntentService;

public class KiwiGCMBroadcastReceiver extends GCMBroadcastReceiver {

    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName( Context context ) {

        // GCMBroadcastReceiver starts the intent service with this name, so renaming or moving
        // GCMIntentService is followed automatically.
        return GCMIntentService.class.getCanonicalName();
    }
}

/* Stand-in for Play services (com.google.android.gms.common.GooglePlayServicesClient): its callback interfaces. */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Unlike Play services' interface, which also declares connect(), disconnect() and isConnected(),
 * this one holds only the callbacks.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

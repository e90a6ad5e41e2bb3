/*
 * Starts the application's user session when this receiver gets a broadcast, but only if stored
 * credentials are valid, the saved session is valid and the user is verified; otherwise nothing
 * happens.
 */
package com.valritix.kiwi.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Session;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Session session = new Session(context);
        Credentials credentials = new Credentials(context);
        // Both checks are evaluated into locals first; isUserVerified is only called if both are
        // true.
        boolean havePreviousCredentials = credentials.hasValidCredentials();
        boolean sessionIsValid = session.isSessionValid();
        // Check if user credentials and session exists and if user is verified
        if (havePreviousCredentials && sessionIsValid && credentials.isUserVerified()) {
            // Start the user session
            Application.getInstance().getUserSession().start();
        }
    }
}

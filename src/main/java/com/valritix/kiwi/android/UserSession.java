/*
 * Groups the signed-in user's state and background work around the app context. Session and
 * Credentials objects are built anew on each call rather than cached. start launches chat, push
 * registration and the location service in that order; destroy clears the session and stops chat.
 */
package com.valritix.kiwi.android;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valritix.kiwi.android.chat.ChatUtils;
import com.valritix.kiwi.android.chat.KiwiConnectionManager;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.service.FusedLocationService;
import com.valritix.kiwi.android.service.LocationService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The signed-in user's state: the session and credentials, and the background work that runs
 * while signed in (chat, push registration, location).
 */
public class UserSession {

    private final Context context;

    public UserSession(Context context) {
        this.context = context;
    }

    public Session getSession() {
        return new Session(context);
    }

    public Credentials getCredentials() {
        return new Credentials(context);
    }

    /** Starts the signed-in background work. */
    public void start() {
        ChatUtils.getInstance().startChatServiceIfNotRunning();
        // Registers for push messages with Config.GCM_ID as the sender id.
        GCMRegistrar.register(context, Config.GCM_ID);
        startLocationService();
    }

    /** Ends the signed-in state: the session is cleared and the chat stops. */
    public void destroy() {
        getSession().clear();
        ChatUtils.getInstance().stopChatService();
    }

    public void startLocationService() {
        // Picks FusedLocationService only when Google Play services reports SUCCESS; any other
        // result falls back to LocationService.
        final Class<?> service = isGooglePlayServicesAvailable() ? FusedLocationService.class : LocationService.class;
        context.startService(new Intent(context, service));
    }

    public boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public XMPPTCPConnection getChat() {
        final KiwiConnectionManager manager = KiwiConnectionManager.getInstance();
        // Null when no KiwiConnectionManager exists yet; otherwise the manager's connection.
        return manager == null ? null : manager.getConnection();
    }
}

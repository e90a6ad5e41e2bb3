/*
 * Stand-in for the Facebook SDK 3 sign-in (com.facebook.Session). There is no Facebook here: a
 * session opens at once, with an access token that stands for this device's Facebook user (made
 * once and kept), which the stand-in backend takes as that user's Facebook identity.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final String accessToken;
    private SessionState state = SessionState.CREATED;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Opens the active session for this device's Facebook user and tells the callback. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored and the session always opens here, unlike the SDK, where a false
        // value opens a session only from a cached token.
        final SharedPreferences prefs = activity.getSharedPreferences("facebook-stand-in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        activeSession = new Session(token);
        activeSession.state = SessionState.OPENED;
        callback.call(activeSession, activeSession.state, null);
        return activeSession;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }
}

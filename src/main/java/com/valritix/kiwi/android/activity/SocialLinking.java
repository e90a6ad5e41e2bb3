/*
 * Runs a short flow with no UI of its own: onCreate reads the network name, gets a Facebook token
 * by opening a session or defers to SocialAuth for the other networks, and link moves the network
 * call onto the shared executor. send posts the token as JSON to the server's social-login path,
 * authenticated by the user's session cookie, and returns the HTTP status. link maps that status
 * to a result before finishing the activity.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.welcome.view.SocialAuth;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Links a social network (extra "social": "Facebook", "Twitter" or "GooglePlus") to the signed-in
 * user (extra "userToken"): the network's token is sent to the Kiwi server with the user's
 * session. Answers OK with "status" ("OK", "ALREADY_USED" when that account belongs to another
 * user, "ERROR") and "social".
 */
public class SocialLinking extends Activity {

    private String social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        social = getIntent().getStringExtra("social");
        if ("Facebook".equals(social)) {
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The status callback passes the session's access token whatever state it
                    // reports; link then goes to the server with it.
                    link(session.getAccessToken());
                }
            });
        } else {
            // A null token tells link to ask SocialAuth for the network's own token.
            link(null);
        }
    }

    private void link(final String facebookToken) {
        Application.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String status;
                try {
                    // Obtained on the executor thread, so SocialAuth.networkToken and send both
                    // run off the main thread.
                    final String token = facebookToken != null ? facebookToken : SocialAuth.networkToken(SocialLinking.this, social);
                    final int code = send(token);
                    // Example: 201 gives OK, 409 gives ALREADY_USED, and 401 or 500 gives ERROR.
                    status = code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED ? "OK"
                            : code == HttpURLConnection.HTTP_CONFLICT ? "ALREADY_USED" : "ERROR";
                } catch (Exception e) {
                    // Any failure, from getting the token to reading the response, ends as ERROR
                    // rather than as a cancelled result.
                    status = "ERROR";
                }
                // Always RESULT_OK; the outcome travels only in status, and the incoming extras
                // such as social come back with it because the launching intent is reused.
                setResult(RESULT_OK, getIntent().putExtra("status", status));
                finish();
            }
        });
    }

    private int send(String token) throws Exception {
        final Konami konami = new Konami(this);
        // Path segment of the network: GooglePlus becomes googleplus, and Twitter becomes twitter
        // by lower-casing.
        final String network = "GooglePlus".equals(social) ? "googleplus" : social.toLowerCase();
        final URL url = new URL(konami.getProtocol(), konami.getServer(), String.format(Path.SOCIAL_NETWORK_LOGIN, network));
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", Path.USER_AGENT);
            connection.setRequestProperty("Tenant", Application.getTenantName());
            // Signs the request in as the user whose token came in the userToken extra.
            connection.setRequestProperty("Cookie", "session=" + getIntent().getStringExtra("userToken"));
            final OutputStream out = connection.getOutputStream();
            // The body is a JSON object holding only the token, encoded as UTF-8; the stream is
            // closed before the status is read.
            out.write(new JSONObject().put("token", token).toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            // Releases the connection whether the status was read or an exception was thrown.
            connection.disconnect();
        }
    }
}

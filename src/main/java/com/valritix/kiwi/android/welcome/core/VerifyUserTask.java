/*
 * Asks the server to verify the current user's email by POSTing the email and the stored session
 * token to the user's verify path. A 200 or 201 reply counts as success. The reply body is never
 * read, so the result reaches the caller only through whether run completes or throws. doRequest
 * writes the body before checking the status, and sendUnsafe disconnects after the request either
 * way.
 */
package com.valritix.kiwi.android.welcome.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUserTask implements Runnable {

    private static final String METHOD_POST = "POST";
    private final Context context;
    private final String email;

    private VerifyUserTask(final Context context, final String email) {
        this.context = context;
        this.email = email;
    }

    public static VerifyUserTask createVerifyUserTask(final Context context, final String email) {
        return new VerifyUserTask(context, email);
    }

    @Override
    public void run() {
        try {
            sendUnsafe();
        } catch (Exception e) {
            // Checked exceptions are wrapped in a RuntimeException, and ServerResponseExceptions
            // pass through unchanged, so the future fails with them.
            Throwables.propagate(e);
        }
    }

    private void sendUnsafe() throws IOException, JSONException {
        final HttpURLConnection urlConnection = createConnection();
        try {
            doRequest(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    private void doRequest(final HttpURLConnection urlConnection) throws JSONException, IOException {
        final String jsonString = generateJsonRequestString();
        writeToOutStream(urlConnection, jsonString);
        // Completing without an exception is the only success signal the manager's callback
        // receives.
        checkResponseCode(urlConnection);
    }

    /**
     * Uses the same status mapping as the token login but has no 407 case. A message containing
     * "407" therefore falls into the connection-error branch.
     */
    private static void checkResponseCode(final HttpURLConnection urlConnection) {
        try {
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_CREATED
                    && responseCode != HttpURLConnection.HTTP_OK) {
                throw new ServerResponseException(responseCode);
            }
        } catch (UnknownHostException e) {
            throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        } catch (IOException exception) {
            if (exception.getMessage() != null && exception.getMessage().contains("authentication challenge")) {
                throw new ServerResponseException(HttpURLConnection.HTTP_UNAUTHORIZED);
            } else {
                throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
            }
        }

    }

    private static void writeToOutStream(final HttpURLConnection urlConnection, final String jsonString) throws IOException {
        final OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), Charsets.UTF_8);
        out.write(jsonString);
        out.close();
    }

    private String generateJsonRequestString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // The token is read from the application-wide session, so a login must have stored one
        // first.
        String token =  Application.getInstance().getUserSession().getSession().getSessionToken();
        jsonObject.put("email", email);
        jsonObject.put("token", token);

        return jsonObject.toString();

    }

    private HttpURLConnection createConnection() throws IOException {
        final Konami konami = new Konami(context);
        // The user id for the path comes from a new Session built on the context, not from the
        // application session the token is read from.
        Session session = new Session(context);
        String userId = session.getUserId();
        final String server = konami.getServer();
        final String protocol = konami.getProtocol();
        // The user id fills the placeholder in the verify path format.
        final String path = String.format(Path.USER_VERIFY, userId);
        final String userAgent = Path.USER_AGENT;
        final String tenant = Application.getTenantName();
        final URL url = new URL(protocol, server, path);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD_POST);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Tenant", tenant);
        connection.connect();
        return connection;
    }
}

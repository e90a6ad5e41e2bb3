/*
 * Sends the current user's answer to one incoming friend request as a PUT to the user and peer
 * relation path on the configured server. The two factories fix whether the answer accepts or
 * rejects. run opens the connection, writes a small JSON body, checks the response status and
 * always disconnects. Checked exceptions are rethrown unchecked, so when the task is submitted to
 * an executor the failure ends up in the returned future.
 */
package com.valritix.kiwi.android.friendrequest.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class AnswerFriendshipTask implements Runnable {

    private final static String METHOD = "PUT";

    private final Context context;
    private final String peerId;
    /**
     * True for accept and false for reject; it only selects the JSON body built by
     * createJsonStringObject.
     */
    private final boolean accept;

    private AnswerFriendshipTask(Context context, String peerId, boolean accept) {
        this.context = context;
        this.peerId = peerId;
        this.accept = accept;
    }

    public static AnswerFriendshipTask createAcceptFriendshipTask(Context context, String peerId) {
        return new AnswerFriendshipTask(context, peerId, true);
    }

    public static AnswerFriendshipTask createRejectFriendshipTask(Context context, String peerId) {
        return new AnswerFriendshipTask(context, peerId, false);
    }

    @Override
    public void run() {
        try {
            runUnsafe();
        } catch (Exception e) {
            // Runnable.run cannot throw checked exceptions, so propagate wraps IO and JSON errors
            // in a RuntimeException, and the executor fails the task's future with it.
            throw Throwables.propagate(e);
        }
    }

    private void runUnsafe() throws MalformedURLException, IOException, JSONException {
        HttpURLConnection connection = createConnection();
        // disconnect sits in a finally block so the connection is released even when writing the
        // body or the status check throws.
        connection.connect();
        try {
            performRequest(connection);
        } finally {
            connection.disconnect();
        }
    }

    private void performRequest(HttpURLConnection connection) throws IOException, JSONException {
        String jsonString = createJsonStringObject();

        // The status code returned here is ignored; the check below reads it again from the
        // connection.
        createWriter(connection, jsonString);
        // An error status fails the task, so the answer is reported as failed.
        KiwiRetrieveTask.checkResponseCode(connection);
    }

    private static int createWriter(HttpURLConnection connection, String jsonString) throws IOException {
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), Charsets.UTF_8);
        wr.write(jsonString);
        wr.close();

        return connection.getResponseCode();
    }

    /**
     * Accept produces {"userRequesting":true} and reject produces {"peerRequesting":false}; no
     * other keys are sent.
     */
    private String createJsonStringObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (accept) {
            json.put("userRequesting", true);
        } else {
            json.put("peerRequesting", false);
        }
        return json.toString();
    }

    private HttpURLConnection createConnection() throws MalformedURLException, IOException {
        Konami konami = new Konami(context);
        Session session = new Session(context);
        String server = konami.getServer();
        String protocol = konami.getProtocol();
        String userId = session.getUserId();
        String token = session.getSessionToken();
        String tenantName = Application.getTenantName();

        // The format receives the session's user id first and the peer id second.
        String path = String.format(Path.USER_PEER_RELATION, userId, peerId);

        URL url = new URL(protocol, server, path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(false);
        // Authentication travels as a session cookie built from the stored token, and the Tenant
        // header carries the application's tenant name.
        setUpAuthentication(token, connection);

        connection.setRequestMethod(METHOD);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Tenant", tenantName);

        return connection;
    }

    private static void setUpAuthentication(String token, HttpURLConnection connection) {
        connection.setRequestProperty("Cookie", "session=" + token);
    }
}

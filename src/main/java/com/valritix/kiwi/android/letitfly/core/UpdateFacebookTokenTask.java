/*
 * Sends the stored Facebook token to the server as a PUT of {"token": ...} to the user's Facebook
 * token path, using the same session cookie, user agent and tenant headers as the wall post. run
 * builds the connection, writes the body, reads the status and accepts only 200. Any other status,
 * and any I/O or JSON error, surfaces as an unchecked exception from run. On success the status is
 * kept and can be read through getResponseCode.
 */
package com.valritix.kiwi.android.letitfly.core;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFacebookTokenTask implements Runnable {
		
	/**
	 * Filled with the session's user id, so user 42 gives /user/42/facebook/token.
	 */
	private static final String URI = "/user/%s/facebook/token";
	private static final String METHOD = "PUT";
	private final Context context;	
	private final String facebookToken;
	
	@VisibleForTesting
	private int responseCode;

	
	private UpdateFacebookTokenTask(Context context, String facebookToken) {
		this.context = context;
		this.facebookToken = facebookToken;
	}

	public static UpdateFacebookTokenTask createTask(Context context, String facebookToken) {
		return new UpdateFacebookTokenTask(context, facebookToken);
	}

	@Override
	public void run() {
		try {
			// Throwables.propagate wraps checked exceptions as unchecked, so a caller such as an
			// executor future sees the failure.
			sendUnsafe();
		} catch (Exception e) {
			Throwables.propagate(e);
		}
	}

	private void sendUnsafe() throws IOException, JSONException {
		final HttpURLConnection connection = createConnection();
		connection.connect();
		try {
			doRequest(connection);
		} finally {
			connection.disconnect();
		}
	}

	private void doRequest(HttpURLConnection connection) throws JSONException, IOException {
		final String jsonString = generateJsonString();
		final int responseCode = writeToOutStream(connection, jsonString);
		// The check runs before the code is stored, so responseCode stays 0 after a rejected
		// request.
		checkResponseCode(responseCode);
		setResponseCode(responseCode);
	}
	private static void checkResponseCode(int actual) {
		int expected = 200;
		// Only exactly 200 passes; even 201 or 204 throws ServerResponseException.
		if (actual != expected) {
			throw new ServerResponseException(actual);
		}
	}
	private void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	@VisibleForTesting
	public int getResponseCode() {
		return responseCode;
	}

	private static int writeToOutStream(HttpURLConnection connection, final String jsonString) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), Charsets.UTF_8);
		writer.write(jsonString);
		writer.close();
		// Reading the response code after closing the writer sends the request and waits for the
		// server's status line.
		return connection.getResponseCode();
	}

	private String generateJsonString() throws JSONException {
		JSONObject object = new JSONObject();
		
		object.put("token", this.facebookToken);
		
		return object.toString();
	}

	private HttpURLConnection createConnection() throws IOException {
		final Konami konami = new Konami(context);
		final Session session = new Session(context);
		final String server = konami.getServer();
		final String protocol = konami.getProtocol();
		final String userId = session.getUserId();
		final String token = session.getSessionToken();
		final String uri = String.format(URI, userId);
		final String userAgent = Path.USER_AGENT;
		final String tenant = Application.getTenantName();
		
		final URL url = new URL(protocol, server, uri);
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(false);
		// The headers and method are set before sendUnsafe calls connect, because
		// HttpURLConnection rejects them once connected.
		setUpAuthentication(token, userAgent, connection);
		connection.setRequestMethod(METHOD);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Tenant", tenant);
		return connection;
	}

	private static void setUpAuthentication(String token, String userAgent, HttpURLConnection connection) {
		connection.setRequestProperty("User-Agent", userAgent);
		final String cookie = "session=" + token;
		connection.setRequestProperty("Cookie", cookie);
	}
}

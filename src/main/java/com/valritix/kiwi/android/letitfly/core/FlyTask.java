/*
 * Posts a wall message as JSON to the user's wall path on the configured server, optionally with a
 * Base64 image and a flag asking for a Facebook post. run is the entry point for the executor. It
 * opens a connection with session cookie, user agent and tenant headers, writes the body, checks
 * the response code, then records whether the server sent the Kiwi-Update-Facebook-Token header.
 * That flag is read through getUpdateFacebookToken after run completes, so it means something only
 * once the task has finished without error.
 */
package com.valritix.kiwi.android.letitfly.core;

import android.content.Context;
import android.util.Base64;

import com.google.common.annotations.VisibleForTesting;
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
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class FlyTask implements Runnable {
	
	private static final String URI = Path.USER_WALL;
	private static final String METHOD = "POST";

	private final Context context;
	private final String message;
	private final boolean postOnFacebook;
	private final byte[] imageData;
	
	@VisibleForTesting
	private int responseCode;
	
	/**
	 * Stays false unless a request passed the response-code check and the header was present.
	 */
	private boolean shouldUpdateFacebookToken = false;

	private FlyTask(Context context, String message, boolean postOnFacebook, byte[] imageData) {
		this.context = context;
		this.message = message;
		this.postOnFacebook = postOnFacebook;
		this.imageData = imageData;
	}

	public static FlyTask createLetItFlyTask(Context context, String message, boolean postOnFacebook, byte[] imageData) {
		return new FlyTask(context, message, postOnFacebook, imageData);
	}

	@Override
	public void run() {
		try {
			// Throwables.propagate wraps checked exceptions in an unchecked one, so the executor's
			// future fails and the caller sees the cause.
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
			// The connection is released whether the request succeeded or threw.
			connection.disconnect();
		}
	}

	private void setUpdateFacebookToken(HttpURLConnection connection) {
		// Only the header's presence matters; its value is ignored.
		shouldUpdateFacebookToken = connection.getHeaderFields().containsKey("Kiwi-Update-Facebook-Token");
	}
	
	private void doRequest(HttpURLConnection connection) throws JSONException, IOException {
		final String jsonString = generateJsonString();
		writeToOutStream(connection, jsonString);
		KiwiRetrieveTask.checkResponseCode(connection);
		// Runs only after the check, so a rejected response leaves the flag false.
		setUpdateFacebookToken(connection);
	}

	@VisibleForTesting
	public int getResponseCode() {
		return responseCode;
	}
	
	public boolean getUpdateFacebookToken() {
		return shouldUpdateFacebookToken;
	}

	private static void writeToOutStream(HttpURLConnection connection, final String jsonString) throws IOException {
		final OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), Charsets.UTF_8);
		writer.write(jsonString);
		// Closing the writer flushes the body into the request; without it the JSON may not be
		// fully written.
		writer.close();
	}

	private String generateJsonString() throws JSONException {
		JSONObject object = new JSONObject();
		
		object.put("content", message);
		object.put("postOnFacebook", postOnFacebook);
		// Without image data, the imageData key is left out rather than sent empty. Base64.DEFAULT
		// wraps long output with line breaks, which JSONObject escapes. For example, bytes {1, 2,
		// 3} encode to AQID.
		if (imageData != null) {
			object.put("imageData", Base64.encodeToString(imageData, Base64.DEFAULT));
		}
		return object.toString();
	}

	private HttpURLConnection createConnection() throws IOException {
		final Konami konami = new Konami(context);
		final Session session = new Session(context);
		final String server = konami.getServer();
		final String protocol = konami.getProtocol();
		final String userId = session.getUserId();
		final String token = session.getSessionToken();
		// The wall path is a format string filled with the session's user id.
		final String uri = String.format(URI, userId);
		final String userAgent = Path.USER_AGENT;
		final String tenant = Application.getTenantName();
		
		final URL url = new URL(protocol, server, uri);
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// All request properties are set here, before sendUnsafe calls connect, because
		// HttpURLConnection rejects header changes once connected.
		connection.setDoOutput(true);
		connection.setDoInput(false);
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

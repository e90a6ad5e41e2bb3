/*
 * Logs in with HTTP Basic authentication and turns the reply into a session token and a user path.
 * perform calls createConnection, which sets the headers and sends the request by checking the
 * status, then parseResponse, which reads the JSON body and the session cookie. Credentials are
 * saved only after a successful parse. A bad status surfaces as an unchecked
 * ServerResponseException, which perform does not catch.
 */
package com.valritix.kiwi.android.activity.util;

import android.util.Base64;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;
import com.valritix.kiwi.android.welcome.core.SendTokenTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for handling Kiwi logins.
 */
public final class Login {
	/**
	 * Disallow instantiation constructor.
	 */
	private Login() {
	}

	/**
	 * Performs the user login.
	 * 
	 * @param userName
	 *            The user-name.
	 * @param password
	 *            The password.
	 * @return The resulting session information.
	 */
	public static SessionData perform(String userName, String password)
			throws JSONException {
		Credentials credentials = new Credentials(Application.getInstance());
		HttpURLConnection connection = null;
		// Returned unchanged, with both fields null, when an IOException occurs. JSONException and
		// ServerResponseException propagate instead.
		SessionData sessionData = new SessionData();
		try {
			connection = createConnection(userName, password);
			sessionData = parseResponse(connection, sessionData);
			// Reached only after parsing succeeds, so failed logins never overwrite the stored
			// credentials.
			credentials.setPassword(password);
			credentials.setUserName(userName);
			return sessionData;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including exceptions that propagate.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return sessionData;
	}

	public static class SessionData {
		public String sessionToken;
		public String userRef;
	}

	/**
	 * Create login connection.
	 * 
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private static HttpURLConnection createConnection(String userName,
			String password) throws MalformedURLException, IOException {
		Konami konami = new Konami(Application.getInstance());
		String server = konami.getServer();
		String protocol = konami.getProtocol();
		String userAgent = Path.USER_AGENT;
		String path = Path.LOGIN;
		String tenant = Application.getTenantName();

		URL url = new URL(protocol, server, path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", userAgent);

		// userName and password joined by a colon and encoded on a single line; getBytes uses the
		// platform default charset.
		String base64 = Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
		connection.setRequestProperty("Authorization", "Basic " + base64);

		connection.setRequestProperty("Tenant", tenant);
		// Reading the status sends the request, so every header must be set before this call.
		checkResponseCode(connection);
		return connection;
	}

	/**
	 * Gets the response code and checks for login failure
	 */
	private static void checkResponseCode(HttpURLConnection connection) {
		// UnknownHostException is a subclass of IOException, so it must be caught first to keep
		// its own status.
		try {
			int responseCode = connection.getResponseCode();
			// the below code will check if responseCode returned is not
			// between 200 and 300 , wrong credentials results in a 401 code
			if (responseCode < 200 || responseCode > 300) {
				// The bounds are inclusive: 200 and 300 pass, while 199 and 301 throw with that
				// code.
				throw new ServerResponseException(responseCode);
			}
		} catch (UnknownHostException e) {
			throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		} catch (IOException ie) {
			// An IOException whose message mentions an authentication challenge is mapped to 401;
			// any other IO failure is mapped to a connection error.
			if (ie.getMessage() != null && ie.getMessage().contains("authentication challenge"))
				throw new ServerResponseException(401);
			else
				throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		}
	}

	private static SessionData parseResponse(HttpURLConnection connection,
			SessionData sessionData) throws IOException, JSONException {
		// The body is read first and holds both "me" and, for unverified users, the token.
		JSONObject info = getUserInfo(connection);
		String sessionToken;
		boolean userVerified;

		// With a session cookie the user counts as verified and the token comes from the header;
		// otherwise "verifyToken" from the body is used and the user is marked unverified.
		if (SendTokenTask.containsSessionToken(connection)) {
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			sessionToken = extractSessionToken(connection, headerFields);
			userVerified = true;
		} else {
			sessionToken = info.optString("verifyToken");
			userVerified = false;
		}

		SendTokenTask.setUserVerified(userVerified);

		sessionData.sessionToken = sessionToken;
		String userId = extractUserId(info);
		// For example, "me" of 42 gives "/user/42".
		sessionData.userRef = "/user/" + userId;

		return sessionData;
	}

	private static String extractUserId(JSONObject info) throws IOException,
			JSONException {
		String value = info.optString("me");
		// A missing "me" field gives an empty string, and parseLong then throws
		// NumberFormatException. Otherwise the round trip normalizes the number, so "0042" becomes
		// "42".
		long lv = Long.parseLong(value);

		long subtract = 0;
		value = String.valueOf(lv - subtract);
		return value;
	}

	/**
	 * Get user info from login connection
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	private static JSONObject getUserInfo(HttpURLConnection connection)
			throws IOException, JSONException {
		InputStream resultStream = connection.getInputStream();

		Reader reader = new InputStreamReader(resultStream, Charsets.UTF_8);
		// Reads the whole body as UTF-8 text; a body that is not a JSON object makes the
		// constructor throw JSONException.
		String response = CharStreams.toString(reader);

		return new JSONObject(response);
	}

	private static String extractSessionToken(HttpURLConnection connection,
			Map<String, List<String>> headerFields) {
		// Stays empty when neither header spelling is present.
		String value = "";
		if (headerFields.containsKey("Set-Cookie")
				&& headerFields.get("Set-Cookie").size() != 0) {
			List<String> stringList = connection.getHeaderFields().get(
					"Set-Cookie");
			// Takes the first cookie up to its first ';' and removes "session=", so "session=abc;
			// Path=/" gives "abc".
			value = stringList.get(0).split(";")[0]
					.replace("session=", "");
		} else if (headerFields.containsKey("set-cookie")
				&& headerFields.get("set-cookie").size() != 0) {
			List<String> stringList = connection.getHeaderFields().get(
					"set-cookie");
			value = stringList.get(0).split(";")[0]
					.replace("session=", "");
		}
		return value;
	}
}

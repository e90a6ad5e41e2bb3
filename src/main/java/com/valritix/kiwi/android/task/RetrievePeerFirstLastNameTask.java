/*
 * Fetches another user's name data as a JSON object on behalf of the signed-in user; the peer id
 * is the only argument. The path format receives the user id, then the peer id, and the GET
 * carries the session cookie and tenant header. The status is checked before the body is read, so
 * any non-200 reply surfaces as a ServerResponseException thrown out of doInBackgroundThread.
 */
package com.valritix.kiwi.android.task;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import net.galberix.lib.android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePeerFirstLastNameTask extends AsyncTask<String, JSONObject> {

	@Override
	protected JSONObject doInBackgroundThread(String... params) throws Exception {
		Thread.currentThread().setName("AsyncTask-RetriveProfileTask");
		final String peerId = params[0];

		// createConnection has already sent the request and checked the status; a bad status
		// throws before the try, so disconnect runs only for a connection that passed.
		final HttpURLConnection con = createConnection(peerId);
		try {
			return parseResponse(con);
		} finally {
			con.disconnect();
		}
	}

	private static JSONObject parseResponse(final HttpURLConnection con) throws IOException, JSONException {
		final InputStream in = con.getInputStream();
		final InputStreamReader isw = new InputStreamReader(in, Charsets.UTF_8);
		String jsonString = CharStreams.toString(isw);
		// The whole body is parsed as one object, and a JSON error propagates to the caller.
		return new JSONObject(jsonString);
	}

	private static HttpURLConnection createConnection(final String peerId) throws MalformedURLException, IOException {
		final Konami konami = new Konami(Application.getInstance());
		// Builds a Session from the application context instead of reading the UserSession held by
		// Application.
		final Session session = new Session(Application.getInstance());
		final String host = konami.getServer();
		final String protocol = konami.getProtocol();
		final String userId = session.getUserId();
		final String sessionToken = session.getSessionToken();
		// URI takes two placeholders in order: the user id first, then the peer id.
		final String path = String.format(URI, userId, peerId);
		final String USER_AGENT = Path.USER_AGENT;
		final String tenantName = Application.getTenantName();

		final URL url = new URL(protocol, host, path);

		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestProperty("Cookie", "session=" + sessionToken);
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Tenant", tenantName);

		checkResponseCode(con);
		return con;
	}

	private static void checkResponseCode(final HttpURLConnection con) {
		try {
			int responseCode = con.getResponseCode();
			// Only exactly 200 passes; 204 or 304, for example, throw with that code.
			if (responseCode != 200) {
				throw new ServerResponseException(responseCode);
			}
		} catch (UnknownHostException e) {
			throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		} catch (IOException e) {
			// An I/O message naming an authentication challenge becomes 401; any other I/O failure
			// becomes a connection-error status.
			if (e.getMessage() != null && e.getMessage().contains("authentication challenge"))
				throw new ServerResponseException(401);
			else
				throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		}
	}

	private static final String URI = Path.USER_PEER_PROFILE_NAME;
}

/*
 * Loads a page of the user's activity notifications as a JSON array and hands it to a
 * NotificationListener on the UI thread. A non-empty argument is a paging cursor: it is sent as a
 * request header and marks the load as show-more, while the cursor response header is kept for the
 * next page. Errors are passed to ErrorHandlingHelper. The listener gets onDataUnavailable
 * whenever no array was parsed.
 */
package com.valritix.kiwi.android.task;

import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.notification.NotificationListener;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RetrieveNotificationsTask extends AsyncTask<String, Void, Exception> {

	private final NotificationListener notificationListener;
	/**
	 * Passed to the listener so it can tell a follow-up page from a first load.
	 */
	private boolean showMoreContent = false;

	/**
	 * Stays null until the body parses as an array; onPostExecute branches on it.
	 */
	private JSONArray activities;
	/**
	 * Holds the cursor sent with the request, then is replaced by the response's cursor header, or
	 * by null when the server sent none.
	 */
	private String cursor;

	public RetrieveNotificationsTask(final NotificationListener notificationListener) {
		this.notificationListener = notificationListener;
	}

	private HttpURLConnection createConnection(final String... args) throws MalformedURLException, IOException {
		final Konami konami = new Konami(Application.getInstance());
		final Session session = Application.getInstance().getUserSession().getSession();
		final String host = konami.getServer();
		final String protocol = konami.getProtocol();
		final String userId = session.getUserId();
		final String sessionToken = session.getSessionToken();
		// URI has one placeholder, which receives the user id.
		final String path = String.format(URI, userId);
		final String USER_AGENT = Path.USER_AGENT;
		final String tenantName = Application.getTenantName();

		final URL url = new URL(protocol, host, path);

		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestProperty("Cookie", "session=" + sessionToken);
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Tenant", tenantName);

		// Last cursor is added as a header to the current call
		if (args.length != 0) {
			showMoreContent = true;
			cursor = args[0];
			con.setRequestProperty("cursor", cursor);
		} else {
			showMoreContent = false;
		}

		// A status other than 200 is reported through ErrorHandlingHelper but not thrown, so the
		// connection is still returned and its body is still read.
		checkResponseCode(con);

		return con;
	}

	@Override
	protected final Exception doInBackground(final String... args) {
		HttpURLConnection con = null;
		try {
			con = createConnection(args);
			// Fills the activities and cursor fields that onPostExecute reads.
			parseResponse(con);
			return null;
		} catch (MalformedURLException m) {
			return m;
		} catch (IOException e) {
			return e;
		} catch (JSONException j) {
			return j;
		} finally {
			// con stays null when createConnection itself fails, hence the check.
			if (con != null) con.disconnect();
		}
	}

	private void parseResponse(final HttpURLConnection con) throws IOException, JSONException {
		// Assign cursor for the next call
		updateCursor(con);

		// The cursor is taken from the headers before the body, so it is set even when the body is
		// not valid JSON.
		InputStream in = con.getInputStream();
		final InputStreamReader isw = new InputStreamReader(in, Charsets.UTF_8);
		String jsonString = CharStreams.toString(isw);
		activities = new JSONArray(jsonString);
	}

	private void updateCursor(final HttpURLConnection con) {
		Map<String, List<String>> connMap = con.getHeaderFields();
		
		// A missing header map, a missing key or an empty value list all clear the cursor; for
		// example, a reply without the header ends paging.
		boolean cursorIsNullOrNotSet = connMap == null || !connMap.containsKey("cursor") || 
				connMap.get("cursor").size() == 0;
		
		if (cursorIsNullOrNotSet) {
			cursor = null;
		} else {
			//take the first element of the List<String> and use this to set the cursor.
			cursor = con.getHeaderFields().get("cursor").get(0);	
		}
	}

	private static void checkResponseCode(final HttpURLConnection con) {
		try {
			int responseCode = con.getResponseCode();
			if (responseCode != 200) {
				ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), new ServerResponseException(responseCode));
			}
		} catch (UnknownHostException e) {
			ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION));

		} catch (IOException e) {
			// An I/O message naming an authentication challenge is reported as 401; any other I/O
			// failure is reported as a connection error.
			if (e.getMessage() != null && e.getMessage().contains("authentication challenge"))
				ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), new ServerResponseException(401));
			else
				ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION));
		}
	}

	@Override
	protected void onPostExecute(final Exception result) {
		super.onPostExecute(result);
		// An error is reported, and one of the listener methods is still called afterwards, so the
		// listener always learns the outcome.
		if (result != null) ErrorHandlingHelper.handleException(Application.getInstance().getCurrentActivity(), result);
		if (activities != null) {
			notificationListener.onNotificationsListLoaded(activities, cursor, showMoreContent);
		} else {
			notificationListener.onDataUnavailable();
		}
	}

	/**
	 * Lets subclasses read the parsed array after the task has run.
	 */
	protected JSONArray getActivities() {
		return activities;
	}

	private static final String URI = Path.USER_ACTIVITIES;
}

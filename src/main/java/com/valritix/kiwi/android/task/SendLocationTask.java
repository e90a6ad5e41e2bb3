/*
 * Posts one device location to the user's position endpoint as JSON: coordinates in millionths of
 * a degree, an integer precision and a UTC timestamp. Nothing is sent without a valid session.
 * Only server-status failures are handed to onPostExecute; other errors are printed and yield
 * null. The default onPostExecute does nothing beyond the superclass, leaving any reaction to
 * subclasses.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.common.base.Charsets;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationTask extends AsyncTask<Location, Void, ServerResponseException> {
	/**
	 * Scale for the E6 fields: degrees are multiplied by one million and truncated to int.
	 */
	private static final int E6 = 1000000;
	private static final String URI = Path.USER_POSITION;
	private static final String METHOD = "POST";
	/**
	 * SimpleDateFormat is not thread-safe, so each task owns its own instance, switched to UTC in
	 * the constructor.
	 */
	private final DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	protected Context context;

	public SendLocationTask(Context context) {
		super();
		this.context = context;
		dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private void sendUnsafe(Location location) throws Exception, IOException, JSONException, ServerResponseException {

		HttpURLConnection con = createConnection();
		// disconnect in finally frees the connection even when the status check throws.
		con.connect();
		try {
			doRequest(con, location);
		} finally {
			con.disconnect();
		}
	}

	private HttpURLConnection createConnection() throws Exception, IOException {
		Konami konami = new Konami(context);
		Session session = Application.getInstance().getUserSession().getSession();
		// With no valid session nothing is sent; doInBackground prints this plain Exception and
		// returns null.
		if(!session.isSessionValid()) {
			throw new Exception("Invalid session");
		}
		String host = konami.getServer();
		String protocol = konami.getProtocol();
		String userId = session.getUserId();
		String sessionToken = session.getSessionToken();
		String path = String.format(URI, userId);
		String USER_AGENT = Path.USER_AGENT;
		String tenantName = Application.getTenantName();

		URL url = new URL(protocol, host, path);

		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(false);

		setUpAuthentication(sessionToken, USER_AGENT, con);

		con.setRequestMethod(METHOD);
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Tenant", tenantName);

		return con;
	}

	private void doRequest(HttpURLConnection con, Location location) throws JSONException, IOException,
	ServerResponseException {

		String jsonString = generateLocationJsonString(location);
		writeToOutStream(con, jsonString);

	}

	private String generateLocationJsonString(Location location) throws JSONException {
		JSONObject locationObject = new JSONObject();
		// Location time is in epoch milliseconds and is formatted as 14 digits: year, month, day,
		// hour, minute and second in UTC.
		String timestamp = dateformat.format(new Long(location.getTime()));
		// Accuracy in meters is truncated, so 12.7 becomes 12.
		int precision = new Float(location.getAccuracy()).intValue();
		// The cast truncates toward zero: 1.5 gives 1500000 and -0.25 gives -250000, and any
		// fraction below one millionth of a degree is dropped.
		locationObject.putOpt("latitudeE6", new Integer((int) (location.getLatitude() * E6)));
		locationObject.putOpt("longitudeE6", new Integer((int) (location.getLongitude() * E6)));
		locationObject.putOpt("precision", new Integer(precision));
		locationObject.putOpt("timestamp", timestamp);

		return locationObject.toString();
	}

	private static void writeToOutStream(HttpURLConnection con, String jsonString) throws IOException,
	ServerResponseException {
		OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), Charsets.UTF_8);
		writer.write(jsonString);
		writer.close();

		// The status is read only after close has flushed the body to the server.
		checkResponseCode(con);
	}

	private static void checkResponseCode(HttpURLConnection con) {
		try {
			int responseCode = con.getResponseCode();
			// Anything other than exactly 200 throws, including other 2xx codes such as 201.
			if (responseCode != 200) {
				throw new ServerResponseException(responseCode);
			}
		} catch (UnknownHostException e) {
			throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		} catch (IOException e) {
			if (e.getMessage() != null && e.getMessage().contains("authentication challenge"))
				throw new ServerResponseException(401);
			else
				throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		}
	}

	private static void setUpAuthentication(String sessionToken, String USER_AGENT, HttpURLConnection con) {
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Cookie", "session=" + sessionToken);
	}

	@Override
	protected ServerResponseException doInBackground(Location... params) {
		try {
			sendUnsafe(params[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServerResponseException e) {
			// Caught before the generic Exception branch so that unchecked server-status failures
			// reach onPostExecute; every other error ends as null.
			return e;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ServerResponseException result) {
		super.onPostExecute(result);
	}
}

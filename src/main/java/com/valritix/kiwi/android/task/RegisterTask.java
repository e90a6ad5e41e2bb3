/*
 * Registers a new account in the background: the sign-up JSON gets an optional Base64 profile
 * picture, is POSTed to the user path, and on success the same email and password are used to log
 * in. A non-cancelable sending dialog is shown in onPreExecute and dismissed in onPostExecute.
 * onPostExecute then calls onRegistrationCompleted or onRegistrationFailed, based on the exception
 * and partialRegistration fields that the background thread set. Subclasses override those two
 * hooks; the defaults only log.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Charsets;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.UserSession;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.Login;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.dialog.SpinningKiwiDialog;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;
import com.valritix.kiwi.android.welcome.core.GetProfileTask;
import com.valritix.kiwi.android.welcome.view.Welcome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<JSONObject, Void, Void> {
	private static final String TAG = "Registration";
	private final Context context;
	private final SpinningKiwiDialog spinningKiwiDialog;
	/**
	 * Set by doInBackground and read by onPostExecute on the UI thread; null means both the
	 * registration and the login succeeded.
	 */
	private Exception exception;
	/**
	 * Becomes true only once the server has accepted the registration, so a failure with this flag
	 * true means the account exists but the login step failed.
	 */
	private boolean partialRegistration = false;

	public RegisterTask(Context context) {
		super();
		this.context = context;

		String genericSendingMessage = getContext().getString(R.string.generic_sending);
		spinningKiwiDialog = new SpinningKiwiDialog(getContext(), genericSendingMessage);
		// The user cannot dismiss the dialog; only onPostExecute closes it.
		spinningKiwiDialog.setCancelable(false);
	}

	@Override
	protected Void doInBackground(JSONObject... params) {
		Thread.currentThread().setName("Async-Task " + RegisterTask.class.getSimpleName());

		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_REGISTRATION_NORMAL);
		try {
			// params[0] must hold the sign-up fields, including the email and password that are
			// read back for the login below.
			params[0] = addProfileImageToJSON(params);
			register(params[0]);
			partialRegistration = true;
			login(params[0].getString("email"), params[0].getString("password"));
			exception = null;
		} catch (Exception e) {
			// Any failure, from image encoding through login, ends the run here and is reported
			// later by onPostExecute.
			e.printStackTrace();
			exception = e;
			FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_REGISTRATION_FAILED);
			return null;
		}

		// When the task was cancelled, the failure hook is called here with a message-less
		// exception, because AsyncTask calls onCancelled instead of onPostExecute after a cancel.
		if (isCancelled()) {
			Exception exception = new Exception();
			onRegistrationFailed(exception, partialRegistration);
		}

		return null;
	}

	private static JSONObject addProfileImageToJSON(JSONObject... params) throws JSONException {
		JSONObject data = params[0];

		byte[] imageData = getImageBytes();
		if (imageData != null) {
			// The picture travels inside the JSON body; with no temp picture the key is left out
			// entirely.
			data.put("imageData", Base64.encodeToString(imageData, Base64.DEFAULT));
		}
		return data;
	}

	private void register(JSONObject data) throws IOException, JSONException {
		HttpURLConnection con = createConnection();
		// The link is opened before the body is written, and disconnect in finally releases it
		// even when the status check throws.
		con.connect();
		try {
			doRequest(con, data);
		} finally {
			con.disconnect();
		}
	}

	private HttpURLConnection createConnection() throws IOException {
		Konami konami = new Konami(context);
		String protocol = konami.getProtocol();
		String host = konami.getServer();
		String USER_AGENT = Path.USER_AGENT;
		String tenantName = Application.getTenantName();

		// Path.USER is used without a user id, since no account exists yet.
		URL url = new URL(protocol, host, Path.USER);

		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(false);
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Tenant", tenantName);

		return con;
	}

	private static void doRequest(HttpURLConnection con, JSONObject data) throws JSONException, IOException {
		String jsonString = data.toString();
		writeToOutStream(con, jsonString);

		checkResponseCode(con);
	}

	private static void writeToOutStream(HttpURLConnection con, String jsonString) throws IOException {
		// The body is UTF-8 to match the JSON content type, and closing the writer flushes it
		// before the response code is read.
		OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), Charsets.UTF_8);
		writer.write(jsonString);
		writer.close();
	}

	private static void checkResponseCode(HttpURLConnection con) {
		try {
			int responseCode = con.getResponseCode();
			// Any 2xx status counts as success: 201 passes, while 302 or 400 throw a
			// ServerResponseException carrying that code.
			if (responseCode < 200 || responseCode >= 300) {
				throw new ServerResponseException(responseCode);
			}
		} catch (UnknownHostException e) {
			throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		} catch (IOException e) {
			throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
		}
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		spinningKiwiDialog.show();
	}

	@Override
	protected void onPostExecute(Void result) {

		spinningKiwiDialog.dismiss();

		if (exception != null) {
			onRegistrationFailed(exception, partialRegistration);
		} else {
			onRegistrationCompleted();
		}

		super.onPostExecute(result);
	}

	private void login(final String email, final String password) throws JSONException {
		// Runs on the background thread, so Login.perform may block on the network; the token and
		// user reference it returns become the app-wide session.
		Login.SessionData sessionData = Login.perform(email, password);

		UserSession userSession = Application.getInstance().getUserSession();
		userSession.getSession().setSession(sessionData.sessionToken, sessionData.userRef);

		// Verified users have their profile loaded right away; others are sent to Welcome with
		// verifyUser set.
		if (userSession.getCredentials().isUserVerified()) {
			GetProfileTask.createGetProfileTask(getContext()).run();
		} else {
			Intent welcome = new Intent(context, Welcome.class);
			welcome.putExtra("verifyUser", true);
			context.startActivity(welcome);
		}
	}

	private static byte[] getImageBytes() {
		byte[] imageBytes = null;
		// With no temp picture this returns null and the registration goes ahead without an image.
		if (Config.FILE_TEMP_PICTURE.exists()) {
			ByteArrayOutputStream resizedImageOutput = new ByteArrayOutputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 2 halves each side, so a 1600x1200 photo decodes to 800x600, a quarter
			// of the pixels, before JPEG compression at quality 90.
			opt.inSampleSize = 2;
			Bitmap resizedImage = BitmapFactory.decodeFile(Config.FILE_TEMP_PICTURE.getAbsolutePath(), opt);
			resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, resizedImageOutput);
			imageBytes = resizedImageOutput.toByteArray();
		}

		return imageBytes;
	}

	/**
	 * Hook for subclasses, run on the UI thread after both steps succeed.
	 */
	protected void onRegistrationCompleted() {
		Log.d(TAG, "Completed");
	}

	/**
	 * Hook for subclasses; partialRegistration tells whether the account was created before the
	 * failure.
	 */
	protected void onRegistrationFailed(Exception e, boolean partialRegistration) {
		Log.d(TAG, "Failed. " + e.getMessage());
	}
}

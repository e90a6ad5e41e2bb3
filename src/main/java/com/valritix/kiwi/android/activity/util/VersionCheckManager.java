/*
 * Checks with the server whether the installed app version needs an update, and shows an update
 * dialog when an earlier check said so. A background task posts the version name and code as JSON
 * with the session cookie, then stores the server's verdict in the "CheckVersion" preferences
 * together with the version code it was checked for. On the calling thread, the dialog logic reads
 * those same preferences: it shows a blocking dialog for a required update, or a dismissible one
 * for a suggested update unless "remember later" was pressed less than a week ago. Both dialogs
 * send the user to the store and close the hosting activity.
 */
package com.valritix.kiwi.android.activity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckManager {

    public static final long MILLIS_IN_WEEK = 604800000L; // 1000 * 60 * 60 * 24 * 7;
    public static final String REMEMBER_LATER_DATE_PREF = "remember_later_date";
    public static final String VERSION_SHOULD_UPDATE_PREF = "version_should_update";
    public static final String VERSION_MUST_UPDATE_PREF = "version_must_update";
    /**
     * Version code current when the last verdict was stored; the stored flags count only while
     * this still equals the installed version code.
     */
    public static final String VERSION_CODE_CHECKED_PREF = "version_code_checked";
    public static final String OS_ANDROID = "ANDROID";

    private final Context context;
    /**
     * Opened once in the constructor; the background response handler writes it and the dialog
     * checks read it.
     */
    private final SharedPreferences preferences;

    public VersionCheckManager(Context context) {
        this.context = context;
        preferences = getCheckVersionPreferences();
    }

    /**
     * Sending only starts an async task and returns at once, so the dialog decision reads what an
     * earlier response stored; this request's verdict takes effect on a later call.
     */
    public void checkApplicationVersion() {
        sendVersionAndUpdatePreferences();
        showUpdateDialogIfNeeded();
    }

    private void sendVersionAndUpdatePreferences() {
        final JSONObject request = createJSONObjectForVersion();

        // Runs the network exchange off the calling thread; failures are logged or handed to the
        // error helper and nothing is returned to the caller.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                HttpURLConnection conn = null;

                try {
                    conn = createConnection();
                    conn.connect();
                    doRequest(conn, request);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerResponseException e) {
                    ErrorHandlingHelper.handleServerResponseException(getContext(), e);
                } finally {
                    // Releases the connection on every path, including when connect or the request
                    // itself threw.
                    if (conn != null) conn.disconnect();
                }
                return null;
            }
        }.execute();
    }

    /**
     * The body must be written before the response code is read, because reading the code
     * completes the request; the response is parsed only after checkResponseCode accepted a 200.
     */
    private void doRequest(HttpURLConnection conn, JSONObject request)
        throws JSONException, IOException {

        String jsonData = request.toString();
        writeToOutStream(conn, jsonData);
        checkResponseCode(conn);
        parseResponse(conn);
    }

    private void parseResponse(HttpURLConnection conn) throws IOException, JSONException {

        InputStream in = conn.getInputStream();
        String response = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));

        // Throws JSONException if the body is not a JSON object or has no "result" key, leaving
        // the stored preferences untouched.
        String result = new JSONObject(response).getString("result");

        if ("SHOULD_UPDATE".equals(result)) {
            updatePrefs(true, false);
        } else if ("MUST_UPDATE".equals(result)) {
            updatePrefs(false, true);
        } else if ("OK".equals(result)) {
            updatePrefs(false, false);
        } else {
            // Unknown verdicts are only logged, not thrown, so the previously stored flags stay as
            // they were.
            RuntimeException exception = new RuntimeException("Unknown version check response: "
                + result);
            exception.printStackTrace();
        }
    }

    /**
     * Turns every failure into an unchecked ServerResponseException: a non-200 code is passed
     * through; an unknown host or other IOException becomes a connection error, except messages
     * mentioning "authentication challenge", which map to 401.
     */
    private static void checkResponseCode(HttpURLConnection connection) {

        try {
            int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new ServerResponseException(responseCode);

        } catch (UnknownHostException e) {
            throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        } catch (IOException e) {
            String exception = e.getMessage();

            if (exception != null && exception.contains("authentication challenge"))
                throw new ServerResponseException(HttpURLConnection.HTTP_UNAUTHORIZED);
            else
                throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        }
    }

    private static void writeToOutStream(HttpURLConnection connection, String data)
        throws IOException {

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), Charsets.UTF_8);
        out.write(data);
        out.close();
    }

    private HttpURLConnection createConnection() throws IOException {

        Konami konami = new Konami(context);
        Session session = new Session(context);

        String server = konami.getServer();
        String protocol = konami.getProtocol();
        String sessionToken = session.getSessionToken();
        String userAgent = Path.USER_AGENT;

        // Built from the configured protocol and host plus the fixed check-version path.
        URL url = new URL(protocol, server, Path.CHECK_VERSION);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Output must be enabled before writeToOutStream asks for the output stream.
        connection.setDoOutput(true);
        setUpAuthentication(sessionToken, userAgent, connection);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        return connection;
    }

    private static void setUpAuthentication(String sessionToken, String userAgent, HttpURLConnection connection) {

        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Cookie", "session=" + sessionToken);
    }

    private void updatePrefs(boolean shouldUpdate, boolean mustUpdate) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VERSION_SHOULD_UPDATE_PREF, shouldUpdate);
        editor.putBoolean(VERSION_MUST_UPDATE_PREF, mustUpdate);
        // Stores the current version code next to the flags so hasBeenUpdatedMeanwhile can tell
        // whether they still apply.
        editor.putInt(VERSION_CODE_CHECKED_PREF, getApplicationVersionCode());
        editor.commit();
    }

    private JSONObject createJSONObjectForVersion() {

        try {
            JSONObject requestjson = new JSONObject();
            requestjson.put("os", OS_ANDROID);
            requestjson.put("version", getApplicationVersionName());
            requestjson.put("versionCode", getApplicationVersionCode());
            return requestjson;
        } catch (JSONException e) {
            // Putting a string or int under a fixed key is not expected to fail, so the checked
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private PackageInfo getApplicationPackageInfo() {
        try {
            return getContext().getPackageManager()
                .getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so a missing name is treated as unrecoverable.
            throw new RuntimeException(e);
        }
    }

    private int getApplicationVersionCode() {
        return getApplicationPackageInfo().versionCode;
    }

    private String getApplicationVersionName() {
        return getApplicationPackageInfo().versionName;
    }

    private void showUpdateDialogIfNeeded() {

        // A required update wins and ignores the remember-later delay; a suggested update shows
        // only once that delay has run out.
        if (serverSentMustUpdate()) {
            showBlockingDialog();
        } else if (serverSentShouldUpdate() && isRememberLaterExpired()) {
            showNonBlockingDialog();
        }
    }

    /**
     * Example: flags stored at version code 12, app now at 13, so this returns true and both flags
     * read as false until a new verdict is stored; with nothing stored the default -1 also gives
     * true.
     */
    private boolean hasBeenUpdatedMeanwhile() {
        return preferences.getInt(VERSION_CODE_CHECKED_PREF, -1) != getApplicationVersionCode();
    }

    private boolean serverSentMustUpdate() {
        return hasBeenUpdatedMeanwhile() ? false : preferences.getBoolean(
            VERSION_MUST_UPDATE_PREF, false);
    }

    private boolean serverSentShouldUpdate() {
        return hasBeenUpdatedMeanwhile() ? false : preferences.getBoolean(
            VERSION_SHOULD_UPDATE_PREF, false);
    }

    private void showNonBlockingDialog() {

        // OK opens the store and finishes the activity; "remember later" records the time so the
        // dialog stays hidden for a week.
        AlertDialog.Builder nonBlockingDialogBuilder = new AlertDialog.Builder(getActivity());
        nonBlockingDialogBuilder.setTitle(R.string.dialog_should_update_title);

        // Ok

        nonBlockingDialogBuilder.setPositiveButton(R.string.dialog_should_update_button_ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAppropriateMarket();
                    getActivity().finish();
                }
            }
        );


        // Cancel

        nonBlockingDialogBuilder.setNegativeButton(R.string.dialog_should_update_remember_later,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveRememberLatelyValue();
                }
            }
        );


        nonBlockingDialogBuilder.create().show();
    }

    private void saveRememberLatelyValue() {

        SharedPreferences.Editor editor = preferences.edit();
        // Epoch milliseconds, compared in isRememberLaterExpired.
        editor.putLong(REMEMBER_LATER_DATE_PREF, new Date().getTime());
        editor.commit();
    }

    private void showBlockingDialog() {

        // No negative button is offered, and cancelling finishes the activity, so the user can
        // only go to the store or leave.
        AlertDialog.Builder blockingDialogBuilder = new AlertDialog.Builder(getActivity());

        blockingDialogBuilder.setMessage(R.string.dialog_must_update_message)
            .setTitle(R.string.dialog_must_update_title);

        // Ok button

        blockingDialogBuilder.setPositiveButton(R.string.dialog_must_update_ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAppropriateMarket();
                    getActivity().finish();
                }
            }
        );

        // On cancel: finishing the activity

        blockingDialogBuilder.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            }
        );

        blockingDialogBuilder.create().show();
    }

    private Activity getActivity() {
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException when a dialog or store link is used.
        return (Activity) getContext();
    }

    /**
     * With no saved time the default 0 makes the difference huge, so it counts as expired;
     * example: saved at T and now T + 259200000 (3 days) gives less than 604800000, so false.
     */
    private boolean isRememberLaterExpired() {

        long currentEpoch = new Date().getTime();

        long lastCheckDate = preferences.getLong(REMEMBER_LATER_DATE_PREF, 0);
        long difference = currentEpoch - lastCheckDate;
        return difference >= MILLIS_IN_WEEK;
    }

    private SharedPreferences getCheckVersionPreferences() {
        return getContext().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }

    private Context getContext() {
        return context;
    }

    private void showAppropriateMarket() {
        try {
            showMarket();
        } catch (ActivityNotFoundException e) {
            showWebMarket();
        }
    }

    private void showMarket() {
        getActivity().startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valritix.kiwi.android"))
        );
    }

    private void showWebMarket() {
        getActivity().startActivity(
            new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://play.google.com/store/apps/details?id=com.valritix.kiwi.android"))
        );
    }

    public static final String SHARED_PREF = "CheckVersion";
}

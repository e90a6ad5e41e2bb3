/*
 * Tells the server to mark a list of notification ids either as notified or as read for the
 * current user. The constructor validates the mark type and turns it into an operation name.
 * doInBackground opens a POST to the user's path with session cookie, user agent, JSON content
 * type and tenant headers. It then writes a JSON body of ids and operation and checks the status.
 * Failures never become the task result: status and connection problems go to ErrorHandlingHelper
 * from the background thread, and JSON or I/O exceptions are only logged.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkNotificationTask extends AsyncTask<Void, Void, Void> {

    /**
     * The only markType values the constructor accepts.
     */
    public static final int MARK_NOTIFIED = 1;
    public static final int MARK_READ = 2;

    private final List<String> notifications;
    private final String operation;

    private final Context context;

    /**
     * An invalid markType such as 3 throws IllegalArgumentException before any request is made.
     * The notifications list is stored as given and read later on the background thread.
     */
    public MarkNotificationTask(Context context, List<String> notifications, int markType) {
        this.context = context;
        this.notifications = notifications;
        if (markType != MARK_NOTIFIED && markType != MARK_READ) {
            throw new IllegalArgumentException("markType must be either MARK_READ or MARK_NOTIFIED");
        }
        // Type 1 maps to marknotified and type 2 to markread.
        operation = markType == MARK_NOTIFIED ? "marknotified" : "markread";
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = createConnection();
            // The method and headers were already set in createConnection, which they must be,
            // because they cannot change after connect.
            conn.connect();
            doRequest(conn);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private void doRequest(HttpURLConnection conn) throws JSONException, IOException {
        String postContent = generateJsonString();
        writeToOutStream(conn, postContent);
        // The status is read only after the body has been written and its stream closed.
        checkResponseCode(conn);
    }

    private static void writeToOutStream(HttpURLConnection conn, String postContent) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), Charsets.UTF_8);
        writer.write(postContent);
        // Closing the writer also closes the connection's output stream, which ends the request
        // body.
        writer.close();
    }

    private String generateJsonString() throws JSONException {
        JSONObject data = new JSONObject();
        // new JSONArray wraps the list, so ids a and b with MARK_READ produce ids ["a","b"] and
        // operation markread.
        data.put("ids", new JSONArray(notifications));
        data.put("operation", operation);
        return data.toString();
    }

    private static HttpURLConnection createConnection() throws IOException {
        Konami konami = new Konami(Application.getInstance());
        // Unlike the other tasks, the session here comes from the application's UserSession rather
        // than a new Session object.
        Session session = Application.getInstance().getUserSession().getSession();

        String host = konami.getServer();
        String protocol = konami.getProtocol();
        String userId = session.getUserId();
        String sessionToken = session.getSessionToken();
        String query = String.format(Path.USER_MARK_ACTIVITY, userId);
        String userAgent = Path.USER_AGENT;
        String tenant = Application.getTenantName();

        URL url = new URL(protocol, host, query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);
        conn.setDoInput(false);
        setUpAuthentication(sessionToken, userAgent, conn);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Tenant", tenant);
        return conn;
    }

    private static void setUpAuthentication(String sessionToken, String userAgent, HttpURLConnection conn) {
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("Cookie", "session=" + sessionToken);
    }

    /**
     * Any 2xx status counts as success, and failures are passed to ErrorHandlingHelper instead of
     * thrown. For example, 204 passes and 404 reports status 404.
     */
    private void checkResponseCode(HttpURLConnection connection) {
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                ErrorHandlingHelper.handleException(context, new ServerResponseException(responseCode));
            }

        }
        catch (UnknownHostException e) {
            ErrorHandlingHelper.handleException(context, new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION));
        }
        catch (IOException ex) {
            // An IOException whose message mentions an authentication challenge is reported as
            // 401. Any other IOException is reported as a connection error.
            String message = ex.getMessage();
            if (message != null && message.contains("authentication challenge")) {
                ErrorHandlingHelper.handleException(context, new ServerResponseException(401));
            }
            else {
                ErrorHandlingHelper.handleException(context, new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION));
            }
        }
    }
}

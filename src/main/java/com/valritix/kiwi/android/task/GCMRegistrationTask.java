/*
 * Registers a push registration id with the server for the signed-in user. doInBackground calls
 * sendUnsafe. It builds a JSON body with the id and the device language, then opens a PUT to the
 * user's path carrying the session cookie, user agent, JSON content type and tenant headers. It
 * writes the body and checks the response code before disconnecting. A ServerResponseException
 * becomes the task result, while JSON and I/O failures are only logged. onPostExecute adds nothing
 * to the superclass.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.task.util.LanguageHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistrationTask extends AsyncTask<String, Void, ServerResponseException> {

    /**
     * Path pattern that String.format fills with the user id in createConnection.
     */
    private static final String URI = Path.USER_C2DM;
    private static final String REGISTRATION_ID = "registrationId";
    private static final String USER_LANGUAGE = "userLanguage";

    /**
     * Produces an object with registrationId set to params[0] and userLanguage set to the device's
     * ISO language, so at least one argument is required.
     */
    private static JSONObject generateJSON(String... params) throws JSONException {
        JSONObject jObj = new JSONObject();

        String registrationId = params[0];
        String deviceLanguage = LanguageHelper.getDeviceLanguageISO();

        jObj.put(REGISTRATION_ID, registrationId);

        jObj.put(USER_LANGUAGE, deviceLanguage);
        return jObj;
    }

    /**
     * ServerResponseException is thrown here without a throws clause, which the compiler allows
     * only for an unchecked exception. Any status other than 200 throws with that status. Unknown
     * hosts and other I/O errors map to the connection-error status, except that an
     * authentication-challenge message maps to 401.
     */
    private static void checkResponseCode(HttpURLConnection connection) {
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new ServerResponseException(status);
            }

        } catch (UnknownHostException ex) {
            throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        } catch (IOException ex) {
            // an unanswered authentication challenge is reported as 401
            String message = ex.getMessage();
            if (message != null && message.contains("authentication challenge")) {
                throw new ServerResponseException(401);
            }
            throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        }
    }

    private static HttpURLConnection createConnection(JSONObject payload) throws IOException {
        // Konami and Session are built from the application context, so registration does not
        // depend on a live activity.
        Konami konami = new Konami(getContext());
        Session session = new Session(getContext());

        String host = konami.getServer();
        String protocol = konami.getProtocol();
        String userId = session.getUserId();
        String sessionToken = session.getSessionToken();
        String uri = String.format(URI, userId);
        String userAgent = Path.USER_AGENT;
        String tenant = Application.getTenantName();

        URL url = new URL(protocol, host, uri);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        // The declared length and the bytes written below both come from
        // payload.toString().getBytes(), so they match. Fixed-length mode streams the body instead
        // of buffering it.
        conn.setFixedLengthStreamingMode(payload.toString().getBytes().length);

        conn.setRequestProperty("Cookie", "session=" + sessionToken);
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        conn.setRequestProperty("Tenant", tenant);

        // Writing the body here happens before checkResponseCode asks for the status, which
        // completes the exchange.
        OutputStream outstream = new BufferedOutputStream(conn.getOutputStream());
        outstream.write(payload.toString().getBytes());
        outstream.flush();

        return conn;
    }

    private static Context getContext() {
        return Application.getInstance().getApplicationContext();
    }


    @Override
    protected ServerResponseException doInBackground(String... params) {
        try {
            sendUnsafe(params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerResponseException e) {
            return e;
        }
        return null;
    }

    private static void sendUnsafe(String... params) throws JSONException, IOException, ServerResponseException {
        JSONObject payload = generateJSON(params);
        HttpURLConnection conn = createConnection(payload);
        try {
            checkResponseCode(conn);
        } finally {
            // Runs whether checkResponseCode returned normally or threw.
            conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(ServerResponseException exception) {
        super.onPostExecute(exception);
    }
}

/*
 * Logs in with a social-network token by POSTing {"token": ...} to the login path for the given
 * network, then records the result in the application's user session. doRequest writes the body,
 * checks the status and parses the reply, in that order, and sendUnsafe disconnects afterwards. A
 * Set-Cookie header in the reply marks the user as verified and supplies the session token.
 * Without one, the user is stored as unverified with the "verifyToken" from the JSON body. In both
 * cases the session gets the id as "user/<id>" and social-network credentials are switched on.
 */
package com.valritix.kiwi.android.welcome.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTokenTask implements Runnable {

    private static final String METHOD_POST = "POST";
    private final Context context;
    private final String token;
    private final String socialNetwork;

    private SendTokenTask(final Context context, final String token, final String provider) {
        this.context = context;
        this.token = token;
        this.socialNetwork = provider;
    }

    /**
     * The network name fills the placeholder of the social login path in createConnection.
     */
    public static SendTokenTask createSendTokenTask(final Context context, final String token, final String socialNetwork) {
        return new SendTokenTask(context, token, socialNetwork);
    }

    @Override
    public void run() {
        try {
            sendUnsafe();
        } catch (Exception e) {
            Throwables.propagate(e);
        }
    }

    private void sendUnsafe() throws IOException, JSONException {
        final HttpURLConnection urlConnection = createConnection();
        try {
            doRequest(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    private void doRequest(final HttpURLConnection urlConnection) throws JSONException, IOException {
        final String jsonString = generateJsonRequestString();
        // The body must be written before the status is read, because reading the status completes
        // the request. The status is checked before parsing, so an error reply becomes a
        // ServerResponseException rather than a JSON error.
        writeToOutStream(urlConnection, jsonString);
        checkResponseCode(urlConnection);
        parseResponse(urlConnection);
    }

    private static void parseResponse(final HttpURLConnection urlConnection) throws IOException, JSONException {
        final InputStream input = urlConnection.getInputStream();
        final String jsonString = CharStreams.toString(new InputStreamReader(input, Charsets.UTF_8));
        final JSONObject jsonObject = new JSONObject(jsonString);
        // A missing "me" yields "", which makes Long.parseLong throw NumberFormatException and
        // fail the task.
        final String userId = extractUserId(jsonObject.optString("me"));
        // For example, a "me" value of 42 gives "user/42".
        final String userSession = String.format("user/%s", userId);
        final boolean userVerified;
        final String verificationToken;
        if (containsSessionToken(urlConnection)) {
            userVerified = true;
            verificationToken = extractSessionToken(urlConnection);
        } else {
            userVerified = false;
            verificationToken = extractVerifyToken(jsonObject);
        }
        setUserVerified(userVerified);
        storeSessionData(userSession, verificationToken);
        setSocialNetworkCredentials();

    }

    private static String extractVerifyToken(final JSONObject jsonObject) {
        return jsonObject.optString("verifyToken");
    }

    private static void storeSessionData(final String userId, final String extractSessionToken) {
        // The parameters arrive as (id, token) but are passed to setSession as (token, id).
        Application.getInstance().getUserSession().getSession().setSession(extractSessionToken, userId);
    }

    private static void setSocialNetworkCredentials() {
        Application.getInstance().getUserSession().getCredentials().setUseSocialNetworkCredentials(true);
    }

    public static void setUserVerified(final boolean isUserVerified) {
        final Credentials credentials = Application.getInstance().getUserSession().getCredentials();
        credentials.setVerifiedUser(isUserVerified);
    }

    /**
     * Only 200 and 201 pass. Any other status, such as 400 or 401, is thrown as a
     * ServerResponseException carrying that code, and WelcomeController checks it for 401. These
     * exceptions are thrown with no throws clause, so they are unchecked and reach the future
     * unwrapped. IOExceptions are mapped by their message: one mentioning "authentication
     * challenge" becomes 401, one containing "407" becomes 407. The rest, including an unknown
     * host, become a connection-error status.
     */
    private static void checkResponseCode(final HttpURLConnection urlConnection) {
        try {
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_CREATED
                                    && responseCode != HttpURLConnection.HTTP_OK) {
                throw new ServerResponseException(responseCode);
            }
        } catch (UnknownHostException e) {
            throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
        } catch (IOException exception) {
            if (exception.getMessage() != null && exception.getMessage().contains("authentication challenge")) {
                throw new ServerResponseException(HttpURLConnection.HTTP_UNAUTHORIZED);
            } else if (exception.getMessage() != null && exception.getMessage().contains("407")) {
                throw new ServerResponseException(407);
            } else {
                throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
            }
        }

    }

    private static String extractSessionToken(final HttpURLConnection connection) {
        String sessionHeader;

        // Both header spellings are tried, the same ones containsSessionToken checks, and only the
        // first cookie value is read.
        if (connection.getHeaderFields().containsKey("Set-Cookie")) {
            sessionHeader = connection.getHeaderFields().get("Set-Cookie").get(0);
        } else {
            sessionHeader = connection.getHeaderFields().get("set-cookie").get(0);
        }
        // Keeps the text before the first semicolon and removes "session=", so "session=abc;
        // Path=/" gives "abc".
        return sessionHeader.split(";", 2)[0]
                .replace("session=", "");
    }

    public static boolean containsSessionToken(final HttpURLConnection connection) {
        return connection.getHeaderFields().containsKey("Set-Cookie")
                || connection.getHeaderFields().containsKey("set-cookie");
    }

    private static String extractUserId(final String base64UserId) {
        // Parses "me" as a decimal long and prints it back, so "0042" becomes "42". Non-numeric
        // input throws NumberFormatException.
        return String.valueOf(Long.parseLong(base64UserId) - 0L);
    }

    private static void writeToOutStream(final HttpURLConnection urlConnection, final String jsonString) throws IOException {
        final OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), Charsets.UTF_8);
        out.write(jsonString);
        // Closing the writer flushes the UTF-8 bytes and closes the request body stream.
        out.close();
    }

    private String generateJsonRequestString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        return jsonObject.toString();
    }

    private HttpURLConnection createConnection() throws IOException {
        final Konami konami = new Konami(context);
        final String server = konami.getServer();
        final String protocol = konami.getProtocol();
        // The socialNetwork value fills the placeholder in the login path format.
        final String path = String.format(Path.SOCIAL_NETWORK_LOGIN, this.socialNetwork);
        final String userAgent = Path.USER_AGENT;
        final String tenant = Application.getTenantName();
        final URL url = new URL(protocol, server, path);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Output must be enabled before connecting, or the JSON body cannot be written.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD_POST);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", userAgent);
        // Each login request carries the application's tenant name in a "Tenant" header.
        connection.setRequestProperty("Tenant", tenant);
        connection.connect();
        return connection;
    }

}

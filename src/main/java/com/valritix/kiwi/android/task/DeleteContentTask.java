/*
 * Sends an authenticated HTTP DELETE for a server path and reports the outcome on the UI thread.
 * doInBackground takes the server and protocol from Konami and the session token from Session,
 * then sets the user agent and session cookie. checkResponseCode turns any non-200 outcome into a
 * ServerResponseException, which is returned as the task result. onPostExecute hands a returned
 * exception to ErrorHandlingHelper; with no exception it shows a done toast, but only while the
 * app is in the foreground.
 */
package com.valritix.kiwi.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import net.galberix.lib.android.app.ApplicationUtils;

public class DeleteContentTask extends AsyncTask<String, Void, ServerResponseException> {
    private final Context context;

    public DeleteContentTask(Context context) {
        this.context = context;
    }

    @Override
    protected ServerResponseException doInBackground(String... params) {
        Konami konami = new Konami(Application.getInstance());
        Session session = new Session(Application.getInstance());
        try {
            // The first argument is the path on the configured server, so execute must be given at
            // least one string.
            URL url = new URL(konami.getProtocol(), konami.getServer(), params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", Path.USER_AGENT);
            connection.setRequestProperty("Cookie", joinToken(session.getSessionToken()));
            connection.setRequestMethod("DELETE");
            // getResponseCode sends the request, so the method and headers have to be set before
            // this call.
            checkResponseCode(connection);
        }
        catch (ServerResponseException e) {
            return e;
        }
        catch (ProtocolException e) {
            // These exceptions are only logged and the method falls through to return null, which
            // onPostExecute handles the same way as success.
            e.printStackTrace();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any status other than exactly 200, including 201 or 204, throws with that status.
     * UnknownHostException maps to the connection-error status. Other IOExceptions map to 401 or
     * to the connection-error status, depending on their message.
     */
    protected static void checkResponseCode(HttpURLConnection connection) throws ServerResponseException {
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new ServerResponseException(status);
            }

        } catch (java.net.UnknownHostException ex) {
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

    @Override
    protected void onPostExecute(ServerResponseException exception) {
        super.onPostExecute(exception);
        if (exception != null) {
            ErrorHandlingHelper.handleException(context, exception);
        } else {
            if (ApplicationUtils.isForeground(context)) {
                Toast.makeText(context, R.string.generic_done, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the Cookie header value: token abc gives session=abc, and a null token gives
     * session=null.
     */
    protected static String joinToken(String token) {
        return "session=" + token;
    }
}

/*
 * Base for background tasks that show a spinning progress dialog while they run and build
 * authenticated HTTP connections to the configured server. The dialog is shown in onPreExecute and
 * dismissed in onFinalize. The connection helpers build on each other: createConnection(uri)
 * resolves protocol and host and adds the User-Agent and session cookie. The other two factories
 * then add the method, content type and their own headers, and doRequest writes a JSON body and
 * checks the response code.
 */
package net.galberix.lib.android.os;

import android.content.Context;
import android.util.Base64;

import com.google.common.base.Charsets;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.dialog.SpinningKiwiDialog;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * AsyncTask with reference to both a context and a progress dialog. This task
 * will start a ProgressDialog right before running the task and stop it when
 * the task completes.
 */
public abstract class ProgressDialogTask<Params, Result> extends
	ContextAsyncTask<Params, Result> {

    private final SpinningKiwiDialog progressDialog;

    public ProgressDialogTask(final Context context,
	    final int progressDialogMessageId) {
	super(context);
	// The message id becomes a string right away, so an unknown resource id fails when the task is
	// constructed, not when the dialog is shown.
	progressDialog = new SpinningKiwiDialog(context,
		context.getString(progressDialogMessageId));
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	progressDialog.show();
    }

    @Override
    protected void onFinalize() {
	super.onFinalize();
	// The isShowing check lets this hook run even when the dialog is already gone, so it never
	// dismisses twice.
	if (progressDialog.isShowing()) {
	    progressDialog.dismiss();
	}
    }

    protected static HttpURLConnection createConnection(final Context context,
	    String connectionRef, String contentType, String method)
	    throws IOException {
	// connectionRef is a format string whose placeholder gets the signed-in user's id from the
	// application-wide session; for a pattern "/users/%s/x" and id "42" the path becomes
	// "/users/42/x".
	final String userId = Application.getInstance().getUserSession()
		.getSession().getUserId();
	final String connectionUri = String.format(connectionRef, userId);
	final String tenantName = Application.getTenantName();

	final HttpURLConnection urlConnection = ProgressDialogTask
		.createConnection(connectionUri);
	// Output and input are both enabled so a caller can send a body through doRequest and then
	// read the reply; headers and method have to be set here, before anything opens the
	// connection.
	urlConnection.setDoOutput(true);
	urlConnection.setDoInput(true);
	urlConnection.setRequestProperty("Content-Type", contentType);
	urlConnection.setRequestProperty("Connection", "Keep-Alive");
	urlConnection.setRequestMethod(method);
	urlConnection.setRequestProperty("Tenant", tenantName);

	return urlConnection;
    }

    protected static HttpURLConnection createConnection(final String uri)
	    throws MalformedURLException, IOException {
	final Konami konami = new Konami(Application.getInstance());
	final Session session = new Session(Application.getInstance());
	final String serverHost = konami.getServer();
	final String serverProtocol = konami.getProtocol();
	final String sessionToken = session.getSessionToken();
	String userAgentString = Path.USER_AGENT;
	// Only protocol, host and path are given, so the protocol's default port is used, and uri must
	// begin with the path's leading slash to stay apart from the host.
	final URL url = new URL(serverProtocol, serverHost, uri);
	final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	ProgressDialogTask.setRequestProperties(sessionToken, userAgentString,
		conn);
	return conn;
    }

    protected HttpURLConnection createLoginConnection(final String username,
	    final String password) throws IOException {

	final Session session = new Session(getContext());
	final String userId = session.getUserId();
	final String connectionUri = String
		.format(Path.USER_PROFILE_PASSWORD, userId);
	final HttpURLConnection urlConnection = ProgressDialogTask
		.createConnection(connectionUri);
	urlConnection.setDoOutput(true);
	urlConnection.setDoInput(true);

	// Username and password are joined with a colon and Base64-encoded without line breaks, the
	// HTTP Basic form; for "ann" and "pw" the header is "Basic " plus the encoding of "ann:pw".
	final String loginToken = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
	urlConnection.setRequestProperty("Authorization", "Basic " + loginToken);
	urlConnection.setRequestMethod("PUT");
	urlConnection.setRequestProperty("Content-Type", "application/json");
	return urlConnection;
    }

    private static void setRequestProperties(final String sessionString,
	    final String userAgentString, final HttpURLConnection conn) {
	conn.setRequestProperty("User-Agent", userAgentString);
	conn.setRequestProperty("Cookie",
		ProgressDialogTask.joinToken(sessionString));
    }

    private static String joinToken(final String token) {
	final StringBuilder builder = new StringBuilder();
	builder.append("session=");
	builder.append(token);
	return builder.toString();
    }

    protected static void doRequest(final HttpURLConnection connection,
	    final String jsonPostString) throws JSONException, IOException {
	// The body is written, which sends the request, before the response code is read; exceptions
	// from the check pass on to the caller.
	ProgressDialogTask.writeToOutStream(connection, jsonPostString);
	KiwiRetrieveTask.checkResponseCode(connection);
    }

    protected static void writeToOutStream(final HttpURLConnection connection,
	    final String jsonPostString) throws IOException {
	// Needs a connection with doOutput enabled, as the two factories that set a method do, because
	// HttpURLConnection refuses an output stream otherwise; closing the writer flushes the UTF-8
	// bytes.
	final OutputStreamWriter wr = new OutputStreamWriter(
		connection.getOutputStream(), Charsets.UTF_8);
	wr.write(jsonPostString);
	wr.close();
    }
}

/*
 * Maps exceptions from server calls to user feedback. A ServerResponseException is dispatched on
 * its status code to a specific toast, and anything else gets a generic internal-error toast. A
 * 401 also destroys the user session and opens the Welcome screen. Toasts are posted to the UI
 * thread, so callers may be on a background thread, but they appear only while the app is in the
 * foreground.
 */
package com.valritix.kiwi.android.task.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;
import com.valritix.kiwi.android.welcome.view.Welcome;

import java.net.HttpURLConnection;

import net.galberix.lib.android.app.ApplicationUtils;

public final class ErrorHandlingHelper {
	
	private static final int DURATION_TOAST = 5000;
	
	// Prevent instantiation
	private ErrorHandlingHelper(){}
	
	public static void handleException(Context context, Exception exception) {
		
		if (exception instanceof ServerResponseException) {
			
			ServerResponseException resourceException = (ServerResponseException) exception;
			handleServerResponseException(context, resourceException);
		} else {
			
			ErrorHandlingHelper.showToast(context, R.string.error_internal);
		}
	}
	
	public static void handleServerResponseException(Context context, ServerResponseException exception) {

		if (exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {

			// Contexts whose class name contains "Peer" get the poke-specific forbidden message
			// instead of the generic one.
			if (context.getClass().getName().contains("Peer"))
				ErrorHandlingHelper.showToast(context, R.string.error_forbidden_poke);
			else
				ErrorHandlingHelper.showToast(context, R.string.error_forbidden_generic);

		} else if (exception.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

			// The session is destroyed and Welcome is started before the unauthorized toast is
			// queued.
			destroySessionAndRedirectToWelcome(context);
			ErrorHandlingHelper.showToast(context, R.string.error_unauthorized);

		} else if (exception.getStatusCode() == ServerResponseStatus.CONNECTOR_ERROR_CONNECTION) {

			// This is a client-side status rather than an HTTP code; SendDataTask produces it for
			// an IOException.
			ErrorHandlingHelper.showToast(context, R.string.error_connection);

		} else if (exception.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {

			// Statuses 500 and 503 share the same server-error text.
			ErrorHandlingHelper.showToast(context, R.string.error_server);
		} else if (exception.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {

			ErrorHandlingHelper.showToast(context, R.string.error_server);
		} else if (exception.getStatusCode() == HttpURLConnection.HTTP_CONFLICT) {

			ErrorHandlingHelper.showToast(context, R.string.register_error_conflict);
		} else if (exception.getStatusCode() == HttpURLConnection.HTTP_PROXY_AUTH) {

			ErrorHandlingHelper.showToast(context, R.string.error_proxy);
		} else {

			// Any status not listed above falls back to the internal-error text.
			ErrorHandlingHelper.showToast(context, R.string.error_internal);
		}
	}
	
	private static void destroySessionAndRedirectToWelcome(Context context) {
		
		// A null context skips both the session teardown and the redirect.
		if (context!=null) {

			Application.getInstance().getUserSession().destroy();
			context.startActivity(new Intent(context, Welcome.class));
		}
	}
	
	public static void showToast(final Context context, final int resId) {

		// The context must be an Activity, because it is cast to one for runOnUiThread. A null
		// context or a backgrounded app shows nothing.
		if (context != null && ApplicationUtils.isForeground(context))
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(context, resId, DURATION_TOAST).show();
				}
			});
	}
}

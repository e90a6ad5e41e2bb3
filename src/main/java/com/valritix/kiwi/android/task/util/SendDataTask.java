/*
 * Sends one JSON request to the server in the background and reports the outcome on the UI thread.
 * doInBackground takes the first RequestData, and createConnection builds the URL from the Konami
 * server and protocol plus the request's segment. It then attaches the session cookie, user agent
 * and tenant headers and writes the body, after which doRequest checks the response code and
 * disconnects. Failures come back as a ServerResponseException rather than being thrown.
 * onPostExecute passes them to ErrorHandlingHelper or shows a done toast, unless feedback has been
 * turned off.
 */
package com.valritix.kiwi.android.task.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.galberix.lib.android.app.ApplicationUtils;

/**
 * Task sending data to the server, and showing feedback about the outcome
 * in the interface.
 * 
 */
public class SendDataTask<Data> extends AsyncTask<SendDataTask.RequestData<Data>, Void, ServerResponseException> {

    private static final int TOAST_DURATION = 5000;

	/**
	 * String resource shown after success; callers may replace it with setDoneMessage before
	 * executing.
	 */
	private int doneMessageResId = R.string.generic_done;

    /**
     * When false, onPostExecute shows neither the error nor the success message.
     */
    private boolean showMessageFeedback = true;

    private final Context context;

    public SendDataTask(Context context) {

		this.context = context;
	}

    public int getDoneMessage() {

		return doneMessageResId;
	}

    public void setDoneMessage(int doneMessageResId) {

		this.doneMessageResId = doneMessageResId;
	}

    public void setShowMessageFeedback(boolean showMessageFeedback) {

		this.showMessageFeedback = showMessageFeedback;
	}

    private void doRequest(RequestData<Data> requestData) throws IOException {
    	
    	// The body has already been written by the time createConnection returns.
    	HttpURLConnection conn = createConnection(requestData);
    	
        try {

            Log.i("SendDataTask", requestData.method+requestData.segment);
            
            // A ServerResponseException or IOException from this point reaches doInBackground, and
            // the finally still disconnects.
            KiwiRetrieveTask.checkResponseCode(conn);
            
        } finally {

            conn.disconnect();
        }
    }
    
    private HttpURLConnection createConnection(final RequestData<Data> requestData)
            throws IOException {
    	
		// Server, protocol and session token are read again for each request.
		Konami konami = new Konami(context);
		Session session = new Session(context);

		String server = konami.getServer();
		String protocol = konami.getProtocol();

		String sessionToken = session.getSessionToken();

		String path = requestData.segment;
		String userAgent = Path.USER_AGENT;
		String tenantName = Application.getTenantName();

		URL url = new URL(protocol, server, path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// The payload is the data's toString, so T must render itself as the body. Its byte length
		// fixes the streaming length, so a 42-byte body is sent with Content-Length 42.
		byte[] payload = requestData.data.toString().getBytes();

		conn.setFixedLengthStreamingMode(payload.length);
		conn.setDoOutput(true);

		conn.setRequestProperty("Cookie", "session=" + sessionToken);
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestMethod(requestData.method.toString());
		conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		conn.setRequestProperty("Tenant", tenantName);

		// Getting the output stream starts the request, so every header and the fixed length must
		// be set above this line.
		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        os.write(payload);
        os.flush();
        return conn;
    }
    
    @Override
    protected void onPostExecute(ServerResponseException errorCode) {

        super.onPostExecute(errorCode);
        if (this.showMessageFeedback) {
        	
            if (errorCode != null) {

				// Shows the toast mapped from the status, for example the connection-error text
				// after a network failure.
				ErrorHandlingHelper.handleException(this.context, errorCode);				
            }
            else if(ApplicationUtils.isForeground(context)) {

               // Success is shown only while the app is in the foreground.
               Toast.makeText(context, this.doneMessageResId, TOAST_DURATION).show();
            }
        }
    }

    @Override
    protected ServerResponseException doInBackground(
    		RequestData<Data>... singleRequest) {

        try {

        	// Only the first RequestData is sent; any extra arguments are ignored.
        	this.doRequest(singleRequest[0]);

        } catch (IOException ioe) {

            // An IOException is reported as a network failure.
            ioe.printStackTrace();
            // Converting to the connector status lets onPostExecute show the connection-error
            // toast.
            return new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
            
        } catch (ServerResponseException e) {
        	
            return e;
        }
        
        // A null result tells onPostExecute the request succeeded.
        return null;
    }

    /**
     * Type of requests available.
     *
     */
    public  enum Method {

		POST,
        PUT,
        DELETE
    }


    /**
     * Data holder for a single request
     *
     */
    public final static class RequestData<T> {

		/**
		 * Its toString becomes the request body in createConnection.
		 */
		private final T data;
        private final Method method;
        private final String segment;

		/**
		 * Constructs a new request data
		 * 
		 * @param segment
		 *            the path of the request
		 * @param method
		 *            the method to use for the request
		 * @param data
		 *            the data to be sent
		 */
        public RequestData(String segment, Method method, T data) {
            this.data = data;
			this.method = method;
            this.segment = segment;
        }

		/**
		 * Constructs a new request data, with default POST method
		 * 
		 * @param segment
		 *            the path of the request
		 * @param data
		 *            the data to be sent
		 */
        public RequestData(String segment, T data) {

			// Defaults to POST.
			this(segment, Method.POST, data);
		}
		
		public T getData() {
			
			return data;
		}

		public Method getMethod() {
			
			return method;
		}

		public String getSegment() {
			
			return segment;
		}
		
    }

	public Context getContext() {
		
		return this.context;
	}

}

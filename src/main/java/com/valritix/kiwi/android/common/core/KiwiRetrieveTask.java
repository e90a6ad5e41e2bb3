package com.valritix.kiwi.android.common.core;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.util.ServerResponseStatus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.jivesoftware.smack.util.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implement this class to supply a URI and a process method to fetch a particular resource. This base class takes care
 * of providing the necessary auth headers to fetch a resource upon opening a connection to it.
 */
public abstract class KiwiRetrieveTask {

	private final Session session;
	private final Konami konami;
	protected final Context context;
	protected final String method;
	protected JSONObject json;

	protected static final String POST = "POST";

  protected String uri;

	public KiwiRetrieveTask(Context context, String endpoint, String method) {
		this.context = context;
		this.uri = endpoint;
		this.method = method;
		konami = new Konami(this.context);
        session = new Session(this.context);
	}

  public KiwiRetrieveTask(Context context, String endpoint) {
    this.context = context;
    this.uri = endpoint;
    // Defaults to GET, but a JSON payload set later still turns the request into a POST.
    this.method = "GET";
    konami = new Konami(this.context);
    session = new Session(this.context);
  }

	/**
	 * Constructs a URL connection, checks its response code, updates the server time offset and returns the
	 * <code>HttpUrlConnection</code> object.
	 *
	 * @return <code>HttpURLConnection</code> object of this rest request.
	 * @throws MalformedURLException if the URI is incomplete.
	 * @throws IOException if failure to construct the URI.
	 * @throws JSONException if the JSON payload cannot be handled.
	 */
	protected HttpURLConnection createConnection() throws MalformedURLException, IOException, JSONException {
		// checkResponseCode runs before updateServerTime, so the offset is updated only after a
		// 200 response. Any other code throws first.
		HttpURLConnection con = setupConnection();
		checkResponseCode(con);
		updateServerTime(con);
		
		return con;
	}

	/**
	 * Example: a Date header of 1,000,500 ms against a local 1,000,000 ms gives an offset of +500,
	 * meaning the server is half a second ahead.
	 */
	private static void updateServerTime(HttpURLConnection con) {
		// server time
		long serverMillis = con.getDate();
		// local time
		Date mDate = new Date();
		long localMillis = mDate.getTime();
		// update server time offset
		long serverOffset = serverMillis - localMillis;
                
		Application.getInstance().getUserSession().getSession().setServerTimeOffset(serverOffset);                
	}

	/**
   * Sets up connection; its subclasses override depending their needs.
   * @return <code>HttpUrlConnection</code> object of this rest request.
   * @throws MalformedURLException
   * @throws IOException
   * @throws JSONException
   */
  protected HttpURLConnection setupConnection() throws MalformedURLException, IOException,
      JSONException {
	  
	  String host = konami.getServer();
	  String proto = konami.getProtocol();
	  
	  String userId = session.getUserId();
	  String token = session.getSessionToken();
	  
	  String pathFormat = uri; 
	  // uri is a format string. The first %s receives the user id, so a literal percent sign in it
	  // must be written as %%.
	  String path = String.format(pathFormat, userId);
	  
	  String userAgent = Path.USER_AGENT;
	  String tenantSite = Application.getTenantName();

	  URL url = new URL(proto, host, path);
	      
	  HttpURLConnection con = (HttpURLConnection) url.openConnection();
	  setRequestProperties(token, userAgent, tenantSite, con);
	
	  // check whether to create post request or not
	  if (POST.equals(method) || null != json) {
	      con = createPostRequest(con, json);
	  }
	
	  return con;
	}
        
  protected static HttpURLConnection createPostRequest(HttpURLConnection con, JSONObject authJSON)
	    throws IOException, ProtocolException, JSONException {
	  // The method, output flag, fixed length and headers must all be set before getOutputStream
	  // opens the connection. The length comes from the same toString().getBytes() that is written
	  // below.
	  con.setRequestMethod(POST);
	  con.setDoOutput(true);
	  con.setFixedLengthStreamingMode(authJSON.toString().getBytes().length);
	  con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
	
	  OutputStream out = new BufferedOutputStream(con.getOutputStream());
	  out.write(authJSON.toString().getBytes());
	  out.flush();
	
  	return con;
  }
	
  /**
   * Catch bad HTTP response codes, and throw the appropriate exception, if any.
   * On HTTP 500 the error response is appended to the log file when logging is enabled.
   *
   * @throws ServerResponseException if HTTP response code is not 200, with code 401 on an authentication
   *                                 challenge and -1000 on a connection error.
   */
  public static void checkResponseCode(HttpURLConnection con) {
    try {
      int responseCode = con.getResponseCode();
      // On a 500 with logging on, the whole log file is read and rewritten with the error body
      // appended. Execution still falls through to the throw below.
      if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
    	Konami konami = new Konami(Application.getInstance());
    	if (konami.isLoggingEnabled()) {
    		String errorContent = "";
    		
    		String logContent = FileUtils.readFile(Config.FILE_LOG);
    		if(logContent != null) {
    			errorContent = logContent + "\n";
    		}
    		
    		String errorResponse = CharStreams.toString(new InputStreamReader(con.getErrorStream(), Charsets.UTF_8));
    		errorContent += errorResponse;
    	    FileUtils.writeFile(Config.FILE_LOG, errorContent);
    	}
      }
      
      // Any code other than 200 is treated as failure, including other 2xx codes such as 204.
      if (responseCode != HttpURLConnection.HTTP_OK) {
        Log.i("StatusCode", String.valueOf(responseCode));
        throw new ServerResponseException(responseCode);
      }
    } catch (UnknownHostException ex) {
      throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
    } catch (IOException ex) {
      // Matches on message text, which also covers RetrievalManager.NO_AUTHENTICATION. It turns
      // this IOException into 401, so callers see an auth failure rather than -1000.
      if (ex.getMessage() != null && ex.getMessage().contains("authentication challenge")) {
        throw new ServerResponseException(HttpURLConnection.HTTP_UNAUTHORIZED);
      }
      throw new ServerResponseException(ServerResponseStatus.CONNECTOR_ERROR_CONNECTION);
    }
  }

  /**
   * Sets request properties.
   *
   * @param token          session token.
   * @param userAgent user agent.
   * @param tenant         tenant identifier.
   * @param con            passed in {@link HttpURLConnection}.
   */
	protected static void setRequestProperties(String token, String userAgent, String tenant, HttpURLConnection con) {
		con.setRequestProperty("User-Agent", userAgent);
		// Example: token "abc" is sent as "Cookie: session=abc".
		con.setRequestProperty("Cookie", joinToken(token));
		// The tenant is sent as a header, not as a query parameter.
		con.setRequestProperty("Tenant", tenant);
	}

	protected static String joinToken(String token) {
		return "session=" + token;
	}
	
	protected void setUri(String uri) {
		this.uri = uri;
	}
	
	public void setJSONPayload(JSONObject payload) {
		json = payload;
	}

}

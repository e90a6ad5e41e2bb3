/*
 * Fetches one page of nearby content from the server. Calling it opens a POST connection whose
 * body carries the device's last known location, checks the response code, records the server
 * clock offset, then parses the JSON body and disconnects. Paging is stateful: each parsed
 * response stores its next-page link. The next call follows that link only when
 * setAskingMore(true) was set beforehand and a link exists; otherwise it requests the first page
 * from the configured server. One instance is shared through NearbyManager, so nextPage and
 * moreContents carry over from one call to the next.
 */
package com.valritix.kiwi.android.nearby.core;

import android.content.Context;
import android.location.Location;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;
import com.valritix.kiwi.android.service.FusedLocationService;
import com.valritix.kiwi.android.service.LocationService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyRetrieveTask implements Callable<NearbyPageContent> {

  /**
   * Scale factor for sending coordinates as whole micro-degrees.
   */
  private static final int E6 = 1000000;
  private final DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
  private final boolean needPosition;
  private boolean moreContents;
  /**
   * Starts empty, so isLastResult is true until a response supplies a next link, and the first
   * call always fetches the first page.
   */
  private String nextPage;

  NearbyRetrieveTask(Context context) {
    needPosition = false;
    moreContents = false;
    nextPage = "";
  }

  public boolean getNeedPosition() {
    return false;
  }

  private JSONObject createJsonFromLocation(Location lastLocation) {
    // Setting UTC here makes the timestamp independent of the device's time zone.
    dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
    String dateTime = dateformat.format(lastLocation.getTime());
    // The accuracy in metres is truncated, not rounded: 12.7 becomes 12.
    int accuracy = Float.valueOf(lastLocation.getAccuracy()).intValue();

    try {
      JSONObject json = new JSONObject();
      // The cast truncates: latitude 48.1371549 scales to 48137154.9 and is sent as 48137154.
      // Negative values truncate toward zero.
      json.put("latitudeE6", (int) (lastLocation.getLatitude() * E6));
      json.put("longitudeE6", (int) (lastLocation.getLongitude() * E6));
      json.put("precision", accuracy);
      json.put("timestamp", dateTime);
      return json;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public NearbyPageContent call() throws Exception {
    // By the time createConnection returns, the request has been written and its response code
    // checked; only reading and parsing happen inside the try.
    HttpURLConnection connection = createConnection();
    try {
      return parseResponse(connection);
    } finally {
      connection.disconnect();
    }
  }

  private NearbyPageContent parseResponse(HttpURLConnection connection) throws IOException, JSONException {
    InputStream stream = connection.getInputStream();
    InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
    String jsonResponse = CharStreams.toString(inputStreamReader);
    JSONObject json = new JSONObject(jsonResponse);
    JSONObject paging = json.optJSONObject("paging");
    // "" when "paging" or its "next" is absent, which marks this page as the last.
    setNextPage(paging == null ? "" : paging.optString("next"));
    return NearbyPageContent.fromJson(json.optJSONArray("data"));
  }

  private HttpURLConnection createConnection() throws MalformedURLException, IOException {
    Konami konami = new Konami(Application.getInstance());
    Session session = new Session(Application.getInstance());

    String host = konami.getServer();
    String protocol = konami.getProtocol();

    String userId = session.getUserId();
    String sessionId = session.getSessionToken();

    String path = String.format(Path.YUGEND_USER_NEARBY, userId);
    String userAgent = Path.USER_AGENT;
    URL url = null;

    // A stored next link is an absolute URL and replaces the whole first-page URL, including its
    // host and user path.
    if (requestNextPage()) {
      url = new URL(nextPage);
    } else {
      url = new URL(protocol, host, path);
    }

    Location lastLocation;
    // With Google Play services available, the fused provider supplies the last location;
    // otherwise the platform location service does. A null location is handled below.
    if (Application.getInstance().getUserSession().isGooglePlayServicesAvailable()) {
      lastLocation = FusedLocationService.getLastLocation();
    } else {
      lastLocation = LocationService.getLastLocation();
    }

    JSONObject json = null;

    if (lastLocation != null) {
      json = createJsonFromLocation(lastLocation);
    } else {
      // Without a location, the body is an empty JSON object and the request is still sent.
      json = new JSONObject();
    }

    HttpURLConnection connection = createPostRequest(sessionId, userAgent, url, json);

    KiwiRetrieveTask.checkResponseCode(connection);
    updateServerTime(connection);
    return connection;
  }

  public boolean isLastResult() {
    return nextPage.length() == 0;
  }

  public void setNextPage(String nextPage) {
    this.nextPage = nextPage;
  }

  public boolean isAskingMore() {
    return moreContents;
  }

  public void setAskingMore(boolean askingMore) {
    this.moreContents = askingMore;
  }

  private static HttpURLConnection createPostRequest(String sessionId, String userAgent, URL url,
      JSONObject json) throws IOException, ProtocolException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    // The declared fixed length and the bytes written both come from json.toString().getBytes(),
    // so they match; the body is streamed instead of buffered.
    connection.setFixedLengthStreamingMode(json.toString().getBytes().length);
    connection.setRequestProperty("Tenant", Application.getTenantName());
    // The session token is sent as a cookie named session.
    connection.setRequestProperty("Cookie", "session=" + sessionId);
    connection.setRequestProperty("User-Agent", userAgent);
    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
    OutputStream out = new BufferedOutputStream(connection.getOutputStream());
    out.write(json.toString().getBytes());
    // Flushing pushes the body out; the response is read later through the same connection.
    out.flush();
    return connection;
  }

  private boolean requestNextPage() {
    // Following the link needs both a stored link and an explicit request for more, so a refresh
    // after paging goes back to the first page.
    return !isLastResult() && isAskingMore();
  }

  private static void updateServerTime(HttpURLConnection connection) {
    // HttpURLConnection.getDate returns 0 when the response has no Date header.
    long serverTimeMs = connection.getDate();
    long localTimeMs = new Date().getTime();
    // A positive offset means the server clock is ahead: server 10:00:05 against local 10:00:00
    // gives 5000.
    long serverTimeOffsetMs = serverTimeMs - localTimeMs; // offset of server time to local time

    Application.getInstance().getUserSession().getSession().setServerTimeOffset(serverTimeOffsetMs);
  }

}

/*
 * Fetches the signed-in user's count of new notifications. When the count arrives, it is stored in
 * SlidingDrawerCache and an updateNotifCount broadcast goes out. The caller passes a path format
 * whose placeholder receives the user id, and the session cookie authenticates the GET.
 */
package com.valritix.kiwi.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.data.SlidingDrawerCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveNewNotificationNumberTask extends AsyncTask<String, Void, Integer> {
	@Override
	protected Integer doInBackground(String... params) {
		// Stays null when the URL, the connection or the JSON fails, so the cached count is kept.
		Integer retVal = null;
		try {
			Session session = Application.getInstance().getUserSession().getSession();
			Konami konami = new Konami(Application.getInstance());
			// params[0] is a format string, for example a path containing %s, which is filled with
			// the current user id.
			String path = String.format(params[0], session.getUserId());
			URL url = new URL(konami.getProtocol(), konami.getServer(), path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Cookie", "session=" + session.getSessionToken());
			con.setRequestProperty("User-Agent", Path.USER_AGENT);
			// Exceptions other than the three caught below are not handled here.
			retVal = parseResponse(con);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	protected void onPostExecute(Integer newNumberOfNotifications) {
		// Null means the fetch failed, so the cache and any broadcast receivers are left
		// untouched.
		if (newNumberOfNotifications == null) {
			return;
		}
		SlidingDrawerCache slidingDrawerCache = new SlidingDrawerCache(Application.getInstance());
		slidingDrawerCache.setUnreadNotifications(newNumberOfNotifications);
		
		// The broadcast carries only its action and no extras, so the count itself is available
		// only through SlidingDrawerCache.
		Intent changeIntent = new Intent("updateNotifCount");
		changeIntent.setAction("updateNotifCount");
		Application.getInstance().sendBroadcast(changeIntent);
	}

	private static int parseResponse(HttpURLConnection con) throws IOException, JSONException {
		InputStream in = con.getInputStream();
		InputStreamReader isw = new InputStreamReader(in, Charsets.UTF_8);
		String jsonString = CharStreams.toString(isw);
		// optInt yields 0 when the number key is missing or not numeric, so a reply without it
		// sets the stored count to zero instead of failing.
		return new JSONObject(jsonString).optInt("number");
	}
}

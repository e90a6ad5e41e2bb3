/*
 * Fetches one page of a user's wall and records the cursor for the next page. retrieve chooses the
 * own-wall or peer-wall path by comparing the request with the logged-in user's id, then connects.
 * parseResponse stores the "next" value in the pagination base class before converting the "data"
 * array into PeerWallPageContent.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiPaginationRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.newpeerprofile.data.PeerWallPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerWallRetriever extends KiwiPaginationRetrieveTask implements
		Retriever<String, PeerWallPageContent> {

	public PeerWallRetriever(Context context, String uri) {
		super(context, uri);
	}

	@Override
	public PeerWallPageContent retrieve(String request) throws Exception {

		// The request is a user id. If it matches the session's own user id, the own-wall path is
		// used; any other id gets the peer-wall path. Both templates receive the literal "%s"
		// followed by the id.
		if (request.equals(Application.getInstance().getUserSession()
				.getSession().getUserId())) {
			setUri(String.format(Path.USER_WALL, "%s", request));
		} else {
			setUri(String.format(Path.USER_PEER_WALL, "%s",
					request));
		}
		HttpURLConnection connection = createConnection();

		try {
			return parseResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	private PeerWallPageContent parseResponse(HttpURLConnection connection)
			throws IOException, JSONException {
		
		InputStream stream = connection.getInputStream();
		String jsonString = CharStreams.toString(new InputStreamReader(stream,
				Charsets.UTF_8));
		JSONObject response = new JSONObject(jsonString);

		// A missing "paging" object or "next" is passed on as an empty string.
		JSONObject paging = response.optJSONObject("paging");
		String nextPage = paging == null ? "" : paging.optString("next");

		// This must run before returning, so the base task already holds the cursor for the next
		// page when the caller gets this page.
		super.setNextPage(nextPage);

		// optJSONArray returns null when "data" is absent or not an array, and that null is passed
		// on to fromJson.
		JSONArray jsonArray = response.optJSONArray("data");
		return PeerWallPageContent.fromJson(jsonArray);
	}

}

/*
 * Fetches the profile-visitors list over HTTP and turns the response body into page content; the
 * manager runs it as a Callable on its executor.
 */
package com.valritix.kiwi.android.profilevisitors.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVisitorsRetrieveTask extends KiwiRetrieveTask implements Callable<FriendsPageContent> {

    public ProfileVisitorsRetrieveTask(Context context, String uri) {
        super(context,uri);
    }

    @Override
	public FriendsPageContent call() throws Exception {
		HttpURLConnection connection = createConnection();
		// The connection is disconnected in finally, so it is released even when reading or
		// parsing throws; the exception then fails the retrieval.
		try {
			return parseResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static FriendsPageContent parseResponse(HttpURLConnection connection) throws IOException, JSONException {
		InputStream stream = connection.getInputStream();
		String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
		// optJSONArray gives null when "data" is missing or is not an array, so fromJson may
		// receive null.
		return FriendsPageContent.fromJson(new JSONObject(jsonString).optJSONArray("data"));
	}
}

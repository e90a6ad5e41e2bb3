/*
 * Fetches the content of one wall message page over HTTP and parses it into a
 * WallMessagePageContent. retrieve builds the URI from the reference, stores it with setUri and
 * opens the connection through the inherited createConnection. It disconnects after parseResponse
 * returns or throws.
 */
package com.valritix.kiwi.android.wallcomments.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WallCommentsRetriever extends KiwiRetrieveTask implements Retriever<String, WallMessagePageContent> {
	public WallCommentsRetriever(Context context, String uri) {
		super(context, uri);
	}

	@Override
	public WallMessagePageContent retrieve(String reference) throws Exception {
		String peerId;
		// The peer wall message path is used for every reference. For a reference without "/peer",
		// the user id fills the peer slot, so own-wall references also go to the peer message
		// endpoint.
		if (reference.contains("/peer")) {
			peerId = ApiIdHelper.extractPeerId(reference);
		} else {
			peerId = ApiIdHelper.extractUserId(reference);
		}
		final String messageId = ApiIdHelper.extractMessageId(reference);
		String uri = String.format(Path.USER_PEER_WALL_MESSAGE, "%s", peerId, messageId);
		setUri(uri);

		HttpURLConnection connection = createConnection();
		try {
			return parseResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The body is read as UTF-8 and must be a top-level JSON object.
	 */
	private static WallMessagePageContent parseResponse(HttpURLConnection connection) throws IOException, JSONException {
		InputStream stream = connection.getInputStream();
		String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
		JSONObject json = new JSONObject(jsonString);

		return WallMessagePageContent.fromJson(json);
	}
}

/*
 * Fetches who thanked a wall message or one of its comments, over HTTP, and parses the reply into
 * Thanker objects. The URI is built from the reference and stored with setUri before the inherited
 * createConnection opens the request. The connection is closed once parseResponse finishes or
 * fails.
 */
package com.valritix.kiwi.android.wallcomments.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.wallcomments.data.Thanker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThankersRetriever extends KiwiRetrieveTask implements Retriever<String, List<Thanker>> {
	public ThankersRetriever(Context context, String uri) {
		super(context, uri);
	}

	@Override
	public List<Thanker> retrieve(String reference) throws Exception {
		final String messageId = ApiIdHelper.extractMessageId(reference);
		String uri;
		// The message path comes first: the peer wall when the reference contains "/peer", the own
		// wall otherwise. In both cases the literal "%s" refills the template's first slot.
		if (reference.contains("/peer")) {
			final String peerId = ApiIdHelper.extractPeerId(reference);
			uri = String.format(Path.USER_PEER_WALL_MESSAGE, "%s", peerId, messageId);
		} else {
			uri = String.format(Path.USER_WALL_MESSAGE, "%s", messageId);
		}
		// A reference containing "/comment" targets that comment's thanks, as the message path
		// plus "/comment/<commentId>/thanks/info". Any other reference gets the message's own
		// "/thanks/info".
		if (reference.contains("/comment")) {
			final String commentId = ApiIdHelper.extractCommentId(reference);
			setUri(uri + "/comment/" + commentId + "/thanks/info");
		} else {
			setUri(uri + "/thanks/info");
		}

		HttpURLConnection connection = createConnection();
		try {
			return parseResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The response must be a top-level JSON array in UTF-8.
	 */
	private static List<Thanker> parseResponse(HttpURLConnection connection) throws IOException, JSONException {
		InputStream stream = connection.getInputStream();
		String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
		JSONArray json = new JSONArray(jsonString);

		return Thanker.fromJson(json);
	}
}

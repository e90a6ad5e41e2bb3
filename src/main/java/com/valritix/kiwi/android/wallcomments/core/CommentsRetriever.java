/*
 * Fetches the comments of one wall message over HTTP and parses them into Comment objects.
 * retrieve derives the URI from the reference, stores it with setUri and opens a connection
 * through the inherited createConnection. It then hands the response to parseResponse.
 */
package com.valritix.kiwi.android.wallcomments.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.wallcomments.data.Comment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentsRetriever extends KiwiRetrieveTask implements Retriever<String, List<Comment>> {
	public CommentsRetriever(Context context, String uri) {
		super(context, uri);
	}

	@Override
	public List<Comment> retrieve(String wallReference) throws Exception {
		final String messageId = ApiIdHelper.extractMessageId(wallReference);
		String uri;
		// References containing "/peer" use the peer comments path with the peer and message ids;
		// others use the own-wall path with the message id only. In both cases the literal "%s"
		// refills the template's first slot, leaving that slot open.
		if (wallReference.contains("/peer")) {
			final String peerId = ApiIdHelper.extractPeerId(wallReference);
			uri = String.format(Path.USER_PEER_WALL_MESSAGE_COMMENTS, "%s", peerId, messageId);
		} else {
			uri = String.format(Path.USER_WALL_MESSAGE_COMMENTS, "%s", messageId);
		}
		setUri(uri);

		HttpURLConnection connection = createConnection();
		try {
			return parseResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The whole body is read as UTF-8, and the top level must be a JSON array, or the JSONArray
	 * constructor throws JSONException.
	 */
	private static List<Comment> parseResponse(HttpURLConnection connection) throws IOException, JSONException {
		InputStream stream = connection.getInputStream();
		String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
		JSONArray json = new JSONArray(jsonString);
		return Comment.fromJson(json);
	}
}

/*
 * Fetches one peer's profile page over HTTP and turns the JSON body into a PeerProfilePageContent.
 * retrieve first points the inherited task at the peer-specific URI, then opens the connection and
 * hands it to parseResponse, which reads the body and parses it.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PeerDetailsRetriever extends KiwiRetrieveTask implements Retriever<String, PeerProfilePageContent> {

    public PeerDetailsRetriever(Context context, String uri) {
        super (context, uri);
    }

    @Override
    public PeerProfilePageContent retrieve(String request) throws Exception {
    	// String.format receives two arguments. The template's first placeholder gets the literal
    	// text "%s", and a second placeholder, if the template has one, gets the request. Java
    	// ignores any arguments beyond those the template uses.
    	setUri(String.format(Path.USER_PEER_PROFILE_V1, "%s", request));	
        HttpURLConnection connection = createConnection();

        // The finally block disconnects even when reading or parsing throws, so each call releases
        // its connection.
        try {
             return parseResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The whole body is read as UTF-8 before parsing. For an error status,
     * HttpURLConnection.getInputStream throws IOException, and that exception reaches the caller
     * of retrieve.
     */
    private static PeerProfilePageContent parseResponse(HttpURLConnection connection) throws IOException, JSONException {
        InputStream stream = connection.getInputStream();
        String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
        JSONObject json = new JSONObject(jsonString);
        return PeerProfilePageContent.fromJson(json);
    }
}

/*
 * Fetches one page of incoming friend requests. The base class builds the connection for the path
 * given at construction. call reads the whole UTF-8 body, takes its "data" array and turns it into
 * RequestPageContent, and it disconnects afterwards even when parsing fails.
 */
package com.valritix.kiwi.android.friendrequest.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.friendrequest.data.RequestPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class RetrieveTask extends KiwiRetrieveTask implements Callable<RequestPageContent> {

    public RetrieveTask(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public RequestPageContent call() throws Exception {
        HttpURLConnection connection = createConnection();
        try {
            return parseConnection(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static RequestPageContent parseConnection(HttpURLConnection connection) throws IOException, JSONException {
        InputStream inputStream = connection.getInputStream();

        String jsonString = CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
        // The body must be a JSON object, since any other top-level value makes the JSONObject
        // constructor throw a JSONException, which fails the retrieval.
        return RequestPageContent.fromJson(new JSONObject(jsonString).optJSONArray("data"));
    }
}

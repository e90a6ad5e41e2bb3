/*
 * Fetches one wall page. call opens a connection from the superclass, parses the UTF-8 JSON body
 * into MyWallPageContent, records the next-page value on the superclass, and disconnects whether
 * or not parsing succeeds.
 */
package com.valritix.kiwi.android.newuserprofile.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiPaginationRetrieveTask;
import com.valritix.kiwi.android.newuserprofile.data.MyWallPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallRetrieveTask extends KiwiPaginationRetrieveTask implements Callable<MyWallPageContent> {


    public MyWallRetrieveTask(Context context, String urlEndpoint) {
        super(context, urlEndpoint);
    }

    private MyWallPageContent parseResponse(HttpURLConnection connection) throws IOException, JSONException{
        InputStream stream = connection.getInputStream();
        String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));

        JSONObject response = new JSONObject(jsonString);
        JSONObject paging = response.optJSONObject("paging");
        // A missing paging object and a paging object without next both store an empty string,
        // since optString defaults to it.
        String nextFromResponse = paging == null ? "" : paging.optString("next");
        super.setNextPage(nextFromResponse);

        // optJSONArray gives null when data is absent or not an array, and that null is passed to
        // fromJson unchanged.
        JSONArray jsonArray = response.optJSONArray("data");

        return MyWallPageContent.fromJson(jsonArray);
    }

    @Override
    public MyWallPageContent call() throws Exception {
        HttpURLConnection connection = createConnection();
        try {
            return parseResponse(connection);
        } finally {
            connection.disconnect();
        }
    }
}

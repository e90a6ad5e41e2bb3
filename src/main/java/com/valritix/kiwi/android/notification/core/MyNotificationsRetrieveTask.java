package com.valritix.kiwi.android.notification.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiPaginationRetrieveTask;
import com.valritix.kiwi.android.notification.data.MyNotificationsPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Callable} task for retrieving My Notifications page from the backend.
 */
public class MyNotificationsRetrieveTask extends KiwiPaginationRetrieveTask implements Callable<MyNotificationsPageContent> {

    /**
     * Constructs an instance of MyNotificationsRetrieveTask.
     */
    public MyNotificationsRetrieveTask(Context context, String uri) {
        super(context, uri);
    }

    /**
     * Parses response content into {@link MyNotificationsPageContent}.
     */
    private MyNotificationsPageContent parseResponse(HttpURLConnection connection)
            throws IOException, JSONException {

        // The whole body is read as UTF-8 before parsing starts.
        InputStream stream = connection.getInputStream();
        String jsonString = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
        JSONObject response = new JSONObject(jsonString);
        // Without a "paging" object or its "next", the next page is set to an empty string.
        JSONObject paging = response.optJSONObject("paging");
        String nextPage = paging == null ? "" : paging.optString("next");
        super.setNextPage(nextPage);
        // A missing "data" array is passed on as null, and the page parser fails on it.
        JSONArray jsonArray = response.optJSONArray("data");
        return MyNotificationsPageContent.fromJson(jsonArray);
    }

    @Override
    public MyNotificationsPageContent call() throws Exception {
        HttpURLConnection connection = createConnection();
        try {
            return parseResponse(connection);
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}

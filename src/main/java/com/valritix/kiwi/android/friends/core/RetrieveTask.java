/*
 * Downloads one page of the current user's friends from the server and turns it into a
 * FriendsPageContent. The HTTP connection and the pagination cursor come from
 * KiwiPaginationRetrieveTask. Each call records the response's next-page link there before it
 * returns the parsed list, so the next "more" request can continue from it.
 */
package com.valritix.kiwi.android.friends.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.core.KiwiPaginationRetrieveTask;
import com.valritix.kiwi.android.friends.data.FriendsPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveTask extends KiwiPaginationRetrieveTask implements Callable<FriendsPageContent> {

    public RetrieveTask(Context context, String uri) {

        super(context, uri);
    }

    @Override
    public FriendsPageContent call() throws Exception {
        // The finally block disconnects the connection even when reading or JSON parsing throws.
        HttpURLConnection connection = createConnection();

        try {
            return parseResponse(connection);
        }
        finally {
            connection.disconnect();
        }
    }

    /**
     * For a body such as {"paging":{"next":"X"},"data":[...]}, the cursor becomes X and the data
     * array is parsed. Without a paging object, the cursor becomes an empty string.
     */
    private FriendsPageContent parseResponse(HttpURLConnection connection)
            throws IOException, JSONException {

        InputStream stream = connection.getInputStream();

        String jsonString = CharStreams.toString(new InputStreamReader(stream,
                Charsets.UTF_8));
        JSONObject response = new JSONObject(jsonString);

        JSONObject paging = response.optJSONObject("paging");
        String nextPage = paging == null ? "" : paging.optString("next");

        super.setNextPage(nextPage);
        return FriendsPageContent.fromJson(response.optJSONArray("data"));
    }

}

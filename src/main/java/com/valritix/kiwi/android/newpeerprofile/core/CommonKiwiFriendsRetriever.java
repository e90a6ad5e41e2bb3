/*
 * Fetches the app friends a peer shares with the current user. retrieve sets the URI for the peer,
 * opens a connection, parses the body and always disconnects afterwards. Unlike the Facebook
 * variant, the response is a JSON object whose "data" field holds the array, and no token header
 * is checked.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonKiwiFriendsRetriever extends KiwiRetrieveTask implements Retriever<String,List<? super NearbyContent>> {

    public CommonKiwiFriendsRetriever(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public List<? super NearbyContent> retrieve(String peerId) throws Exception {
        // As in the Facebook retrievers, "%s" as the first argument keeps that slot a literal
        // placeholder, and the second slot takes the peer id.
        setUri(String.format(Path.USER_PEER_MUTUALFRIENDS, "%s", peerId));

        HttpURLConnection conn = createConnection();
        try {
            return parseResponse(conn);
        }finally {
            conn.disconnect();
        }
    }

    private static List<? super NearbyContent> parseResponse(HttpURLConnection conn)
            throws IOException, JSONException {
        InputStream is = conn.getInputStream();
        String response = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

        // optJSONArray returns null when "data" is missing or is not an array, and that null is
        // what reaches NearbyPageContent.fromJson.
        JSONArray json = new JSONObject(response).optJSONArray("data");
        return NearbyPageContent.fromJson(json).getContentList();
    }
}

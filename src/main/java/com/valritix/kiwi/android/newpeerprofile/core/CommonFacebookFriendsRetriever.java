/*
 * Fetches the Facebook friends a peer shares with the current user and parses the JSON array in
 * the response into nearby content items. retrieve builds the URI, opens a connection and parses
 * the body. It then checks for a response header that signals the Facebook token needs updating,
 * and disconnects in every case.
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
import com.valritix.kiwi.android.util.ServerResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class CommonFacebookFriendsRetriever extends KiwiRetrieveTask implements Retriever<String,List<? super NearbyContent>> {

    public CommonFacebookFriendsRetriever(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public List<? super NearbyContent> retrieve(String peerId) throws Exception {
        // Passing "%s" as the first argument leaves that slot as a literal %s in the URI, while
        // the second slot receives the peer id.
        setUri(String.format(Path.USER_PEER_FB_MUTUALFRIENDS, "%s", peerId));

        HttpURLConnection conn = createConnection();
        try {
            // The finally blocks run whether parsing returns or throws, so the header check below
            // runs on every response.
            return parseResponse(conn);
        }finally{
            try {
                // If the header is present, this throws ServerResponseException with 407, which
                // replaces the parsed list or any parse exception. The inner finally still
                // disconnects.
                shouldUpdateFacebookToken(conn);
            } finally {
                conn.disconnect();
            }
        }
    }

    private static List<? super NearbyContent> parseResponse(HttpURLConnection conn)
            throws IOException, JSONException {
        InputStream is = conn.getInputStream();
        String response = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

        JSONArray json = new JSONArray(response);
        return NearbyPageContent.fromJson(json).getContentList();
    }

    private static void shouldUpdateFacebookToken(HttpURLConnection conn) {
        if(conn.getHeaderFields()!=null && conn.getHeaderFields().containsKey("Kiwi-Update-Facebook-Token")) {
            throw new ServerResponseException(407);
        }
    }
}

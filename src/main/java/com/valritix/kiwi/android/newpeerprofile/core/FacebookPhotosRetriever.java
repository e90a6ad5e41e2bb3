/*
 * Fetches a peer's Facebook photos as a JSON array and turns it into FacebookPhoto objects. After
 * parsing, and before the connection is closed, it checks the response headers for the signal that
 * the Facebook token must be updated.
 */
package com.valritix.kiwi.android.newpeerprofile.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.common.core.Retriever;
import com.valritix.kiwi.android.newpeerprofile.data.FacebookPhoto;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookPhotosRetriever extends KiwiRetrieveTask implements Retriever<String, List<FacebookPhoto>> {

    public FacebookPhotosRetriever(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public List<FacebookPhoto> retrieve(String peerId) throws Exception {
        // The "%s" first argument stays a literal placeholder in the URI; only the second slot
        // gets the peer id.
        setUri(String.format(Path.USER_PEER_FB_PHOTOS, "%s", peerId));

        HttpURLConnection conn = createConnection();
        try {
            return parseResponse(conn);
        }finally{
            // This runs whether parsing returned or threw. If the token header is present, the
            // ServerResponseException with 407 replaces the parsed result.
            shouldUpdateFacebookToken(conn);
            conn.disconnect();
        }
    }

    private static List<FacebookPhoto> parseResponse(HttpURLConnection conn)
            throws IOException, JSONException {
        InputStream is = conn.getInputStream();
        String response = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

        JSONArray json = new JSONArray(response);
        return FacebookPhoto.fromJson(json);
    }

    private static void shouldUpdateFacebookToken(HttpURLConnection conn) {
        // getHeaderFields is checked for null before containsKey, and only the header's presence
        // matters, not its value.
        if(conn.getHeaderFields()!=null && conn.getHeaderFields().containsKey("Kiwi-Update-Facebook-Token")) {
            throw new ServerResponseException(407);
        }
    }
}

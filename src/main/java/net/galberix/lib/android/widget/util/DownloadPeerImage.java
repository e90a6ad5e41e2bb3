/*
 * Fetches a JSON document from the configured server on a background thread and returns the two
 * image references it holds. The path is the first parameter, the protocol and host come from
 * Konami, and the result is an array of the full image then the thumbnail.
 */
package net.galberix.lib.android.widget.util;

import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Konami;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPeerImage extends AsyncTask<String, Void, String[]> {
    @Override
    protected String[] doInBackground(String... params) {
        String ref = params[0];
        Konami konami = new Konami(Application.getInstance());
        String[] value = {"", ""};

        try {
            URL url = new URL(konami.getProtocol(), konami.getServer(), ref);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            InputStream stream = c.getInputStream();
            String s = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
            JSONObject response = new JSONObject(s);
            // optString yields an empty string for a missing key, so a response without either
            // field leaves that slot empty instead of throwing.
            value[0] = response.optString("full");
            value[1] = response.optString("thumbnail");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}

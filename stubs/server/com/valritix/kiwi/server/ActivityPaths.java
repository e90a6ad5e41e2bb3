/* Part of the stand-in Kiwi server: what happened to a user (activities), and the peer lookups the chat uses. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.KiwiServer.HttpError;
import com.valritix.kiwi.server.KiwiServer.Request;
import com.valritix.kiwi.server.KiwiServer.Response;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ActivityPaths {

    private final KiwiServer server;
    private final Store store;

    ActivityPaths(KiwiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "/user/(\\d+)/activity", true, this::activities);
        server.route("POST", "/v1/user/(\\d+)/markactivity", true, this::mark);
        server.route("GET", "/user/(\\d+)/peer/(\\d+)/info/name", true, r -> {
            final User peer = store.user(r.id(2));
            return new Response(200, new JSONObject().put("firstName", peer.firstName()).put("lastName", peer.lastName()));
        });
        server.route("GET", "/user/(\\d+)/peer/(\\d+)/profile/image", false,
                r -> new Response(200, Items.profileImage(r.header("Host"), store.user(r.id(2)))));
    }

    /** The user's activities, newest first, paged. */
    private Response activities(Request request) throws JSONException {
        final List<JSONObject> items = new ArrayList<>(KiwiServer.self(request, 1).activities);
        Collections.reverse(items);
        final String page = request.query.get("page");
        return new Response(200, Items.page(items, page == null ? 0 : Integer.parseInt(page), NearbyPaths.PAGE_SIZE,
                "http://" + request.header("Host") + request.uri.getPath()));
    }

    /** "marknotified" moves NEW activities to NOTIFIED; "markread" makes them READ. */
    private Response mark(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final JSONObject body = request.json();
        final String operation = body.optString("operation");
        if (!operation.equals("marknotified") && !operation.equals("markread")) {
            throw new HttpError(400, "unknown operation " + operation);
        }
        final JSONArray ids = body.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (JSONObject activity : me.activities) {
                final JSONObject entity = activity.getJSONObject("entity");
                if (activity.getString("id").endsWith("/activity/" + ids.getString(i))
                        && (operation.equals("markread") || entity.getString("status").equals("NEW"))) {
                    entity.put("status", operation.equals("markread") ? "READ" : "NOTIFIED");
                }
            }
        }
        return new Response(200, null);
    }
}

/* Part of the stand-in Kiwi server: the nearby feed, and thanking, reporting and blocking. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.KiwiServer.HttpError;
import com.valritix.kiwi.server.KiwiServer.Request;
import com.valritix.kiwi.server.KiwiServer.Response;
import com.valritix.kiwi.server.Store.Post;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

class NearbyPaths {

    static final int PAGE_SIZE = 20;

    private final KiwiServer server;
    private final Store store;

    NearbyPaths(KiwiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "/user/(\\d+)/jugend/nearby", true, this::nearby);
        server.route("POST", "/user/(\\d+)/peer/(\\d+)/block", true, this::block);
        server.route("GET", "/image/(\\d+)", false, r -> {
            final Post post = store.post(r.id(1));
            if (post.image == null) {
                throw new HttpError(404, "no image");
            }
            return new Response(200, post.image, "image/jpeg");
        });
    }

    /**
     * People and posts around the position in the body (or the last one the user posted), nearest
     * first, without anyone blocked either way; people without a known position are left out.
     */
    private Response nearby(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final JSONObject body = request.json();
        if (body.has("latitudeE6")) {
            me.position = body;
        }
        final double lat = me.latitude();
        final double lon = me.longitude();
        if (Double.isNaN(lat)) {
            // With no position yet, nothing is around.
            return new Response(200, Items.page(new ArrayList<>(), 0, PAGE_SIZE, "http://" + request.header("Host") + request.uri.getPath()));
        }
        final TreeMap<Double, List<JSONObject>> byDistance = new TreeMap<>();
        final String host = request.header("Host");
        for (User user : store.users.values()) {
            if (user != me && !me.blocks(user) && !Double.isNaN(user.latitude())) {
                final double metres = Items.distance(lat, lon, user.latitude(), user.longitude());
                byDistance.computeIfAbsent(metres, d -> new ArrayList<>()).add(Items.person(store, host, me, user, metres));
            }
        }
        for (Post post : store.posts.values()) {
            if (!me.blocks(post.author) && !Double.isNaN(post.latitude)) {
                final double metres = Items.distance(lat, lon, post.latitude, post.longitude);
                byDistance.computeIfAbsent(metres, d -> new ArrayList<>()).add(Items.message(host, me, post, metres));
            }
        }
        final List<JSONObject> items = new ArrayList<>();
        for (List<JSONObject> same : byDistance.values()) {
            items.addAll(same);
        }
        final String page = request.query.get("page");
        return new Response(200, Items.page(items, page == null ? 0 : Integer.parseInt(page), PAGE_SIZE,
                "http://" + host + request.uri.getPath()));
    }

    private Response block(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final User peer = store.user(request.id(2));
        if (request.json().optBoolean("block", true)) {
            me.blocked.add(peer.id);
            me.friends.remove(peer.id);
            peer.friends.remove(me.id);
        } else {
            me.blocked.remove(peer.id);
        }
        return new Response(200, null);
    }
}

/* Part of the stand-in Kiwi server: friends and requests, profiles of others, visitors, invitations and blocked users. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.KiwiServer.HttpError;
import com.valritix.kiwi.server.KiwiServer.Request;
import com.valritix.kiwi.server.KiwiServer.Response;
import com.valritix.kiwi.server.Store.Post;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class SocialPaths {

    private final KiwiServer server;
    private final Store store;

    SocialPaths(KiwiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("PUT", "/user/(\\d+)/peer/(\\d+)/relation", true, this::relation);
        server.route("GET", "/user/(\\d+)/friend/info", true, r -> people(r, KiwiServer.self(r, 1).friends, true));
        server.route("GET", "/user/(\\d+)/incomingfriend/info", true, r -> people(r, KiwiServer.self(r, 1).incoming, false));
        server.route("GET", "/user/(\\d+)/visitors", true, r -> people(r, reversed(KiwiServer.self(r, 1).visitors), false));
        server.route("GET", "/user/(\\d+)/blocked/info", true, r -> people(r, KiwiServer.self(r, 1).blocked, false));
        server.route("GET", "/user/(\\d+)/peer/(\\d+)/mutualfriends/info", true, r -> {
            final List<Long> common = new ArrayList<>(KiwiServer.self(r, 1).friends);
            common.retainAll(store.user(r.id(2)).friends);
            return people(r, common, false);
        });
        server.route("GET", "/v1/user/(\\d+)/peer/(\\d+)/info", true, this::peerProfile);
        server.route("POST", "/user/(\\d+)/invitefriends", true, this::invite);
    }

    /**
     * {"userRequesting":true} asks for friendship, or accepts the peer's request;
     * {"userRequesting":false} ends the friendship and any request between the two;
     * {"peerRequesting":false} turns down the peer's request.
     */
    private Response relation(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final User peer = store.user(request.id(2));
        if (peer == me) {
            throw new HttpError(400, "not with oneself");
        }
        final JSONObject body = request.json();
        if (body.has("userRequesting") && body.getBoolean("userRequesting")) {
            if (me.blocks(peer)) {
                throw new HttpError(403, "blocked");
            }
            if (me.incoming.remove(peer.id)) {
                store.befriend(me, peer);
                store.addActivity(peer, "FRIENDSHIP_ACCEPT_IN", me);
            } else if (!me.friends.contains(peer.id) && peer.incoming.add(me.id)) {
                store.addActivity(peer, "FRIENDSHIP_REQUEST_IN", me);
            }
        } else if (body.has("userRequesting")) {
            me.friends.remove(peer.id);
            peer.friends.remove(me.id);
            me.incoming.remove(peer.id);
            peer.incoming.remove(me.id);
        } else if (body.has("peerRequesting") && !body.getBoolean("peerRequesting")) {
            me.incoming.remove(peer.id);
        } else {
            throw new HttpError(400, "no relation asked");
        }
        return new Response(200, null);
    }

    private static List<Long> reversed(Collection<Long> ids) {
        final List<Long> list = new ArrayList<>(ids);
        java.util.Collections.reverse(list);
        return list;
    }

    /** A list of people as person items, paged when asked to be. */
    private Response people(Request request, Collection<Long> ids, boolean paged) throws JSONException {
        final User me = request.user;
        final List<JSONObject> items = new ArrayList<>();
        for (long id : ids) {
            final User user = store.user(id);
            items.add(Items.person(store, request.header("Host"), me, user,
                    Items.distance(me.latitude(), me.longitude(), user.latitude(), user.longitude())));
        }
        final String page = request.query.get("page");
        return new Response(200, Items.page(items, page == null ? 0 : Integer.parseInt(page),
                paged ? NearbyPaths.PAGE_SIZE : Integer.MAX_VALUE, "http://" + request.header("Host") + request.uri.getPath()));
    }

    /** Another user's profile, as the viewer may see it; the visit is recorded. */
    private Response peerProfile(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final User peer = store.user(request.id(2));
        if (peer != me) {
            peer.visitors.remove(me.id);
            peer.visitors.add(me.id);
        }
        final String host = request.header("Host");
        final JSONObject profile = AccountPaths.copy(peer.info, new JSONObject())
                .put("profileImage", Items.profileImage(host, peer)).put("isCorporate", peer.corporate);
        if (peer.corporate) {
            profile.putOpt("location", peer.position);
        }
        if (!me.friends.contains(peer.id) && peer != me) {
            for (Iterator<String> keys = peer.privacy.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                if (!"PUBLIC".equals(peer.privacy.optString(key)) && key.endsWith("Visibility")) {
                    profile.put(key.substring(0, key.length() - "Visibility".length()), "[private]");
                }
            }
        }
        int thanksScore = 0;
        Post last = null;
        for (Post post : store.posts.values()) {
            if (post.author == peer) {
                thanksScore += post.thankers.size();
                last = post;
            }
        }
        final List<Long> common = new ArrayList<>(me.friends);
        common.retainAll(peer.friends);
        final JSONObject extra = new JSONObject().put("blocked", me.blocked.contains(peer.id))
                .put("friend", me.friends.contains(peer.id)).put("isFacebookFriend", false)
                .put("requesting", me.incoming.contains(peer.id) ? "HAS_REQUESTED" : peer.incoming.contains(me.id) ? "I_REQUESTED" : "NONE")
                .put("thanksScore", thanksScore).put("kiwiNumCommonFriends", common.size()).put("fbCommonFriendNumber", 0)
                .put("linkedinProfileUrl", "");
        final JSONObject response = new JSONObject().put("profile", profile).put("extra", extra);
        if (last != null) {
            final JSONObject lastMessage = WallPaths.lastMessage(host, me, last);
            extra.put("lastMessage", lastMessage);
            response.put("lastMessage", lastMessage);
        }
        return new Response(200, response);
    }

    private Response invite(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final JSONArray contacts = request.json().optJSONArray("contacts");
        if (contacts == null || contacts.length() == 0) {
            throw new HttpError(400, "nobody to invite");
        }
        for (int i = 0; i < contacts.length(); i++) {
            me.invited.add(contacts.getJSONObject(i).getString("email"));
        }
        return new Response(200, null);
    }
}

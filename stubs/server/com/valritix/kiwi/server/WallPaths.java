/* Part of the stand-in Kiwi server: walls, posts, comments, thanks, reports and deletions. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.KiwiServer.HttpError;
import com.valritix.kiwi.server.KiwiServer.Request;
import com.valritix.kiwi.server.KiwiServer.Response;
import com.valritix.kiwi.server.Store.Comment;
import com.valritix.kiwi.server.Store.Post;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class WallPaths {

    /** A wall message's address: /user/{me}[/peer/{author}]/wall/{post}. */
    private static final String MESSAGE = "/user/(\\d+)(?:/peer/(\\d+))?/wall/(\\d+)";

    private final KiwiServer server;
    private final Store store;

    WallPaths(KiwiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "/user/(\\d+)/wall", true, this::newPost);
        server.route("GET", "/user/(\\d+)/wall", true, r -> wall(r, KiwiServer.self(r, 1)));
        server.route("GET", "/user/(\\d+)/peer/(\\d+)/wall", true, r -> wall(KiwiServer.selfRequest(r, 1), store.user(r.id(2))));
        server.route("GET", MESSAGE, true, r -> new Response(200, message(r.header("Host"), KiwiServer.self(r, 1), post(r))));
        server.route("PUT", MESSAGE + "/thanks", true, r -> {
            final Response answer = thank(r, post(r).thankers, post(r).author);
            store.addActivity(post(r).author, "THANKS_IN", r.user, post(r), null);
            return answer;
        });
        server.route("GET", MESSAGE + "/thanks/info", true, r -> thankers(r, post(r).thankers));
        server.route("GET", MESSAGE + "/comment", true, this::comments);
        server.route("POST", MESSAGE + "/comment", true, this::comment);
        server.route("PUT", MESSAGE + "/comment/(\\d+)/thanks", true, r -> {
            final Comment comment = store.comment(post(r), r.id(4));
            final Response answer = thank(r, comment.thankers, comment.author);
            store.addActivity(comment.author, "THANKS_IN", r.user, post(r), comment);
            return answer;
        });
        server.route("GET", MESSAGE + "/comment/(\\d+)/thanks/info", true, r -> thankers(r, store.comment(post(r), r.id(4)).thankers));
        server.route("POST", "/user/(\\d+)/content/(\\d+)/report", true, r -> {
            final User me = KiwiServer.self(r, 1);
            final Object content = content(r.id(2));
            (content instanceof Post ? ((Post) content).reporters : ((Comment) content).reporters).add(me.id);
            return new Response(200, null);
        });
        server.route("DELETE", "/user/(\\d+)/content/(\\d+)/delete", true, this::delete);
        server.route("POST", "/(\\w+)/remove", true, r -> {
            r.user.networks.remove(r.path.group(1));
            r.user.info.remove(AccountPaths.profileKey(r.path.group(1)));
            return new Response(200, null);
        });
    }

    private Post post(Request request) {
        KiwiServer.self(request, 1);
        final Post post = store.post(request.id(3));
        if (request.path.group(2) != null && post.author.id != request.id(2)) {
            throw new HttpError(404, "not on this wall");
        }
        return post;
    }

    /** A post or a comment, by id. */
    private Object content(long id) {
        for (Post post : store.posts.values()) {
            if (post.id == id) {
                return post;
            }
            for (Comment comment : post.comments) {
                if (comment.id == id) {
                    return comment;
                }
            }
        }
        throw new HttpError(404, "no content " + id);
    }

    /** A new post by the user, where the user is. */
    private Response newPost(Request request) throws JSONException {
        final User me = KiwiServer.self(request, 1);
        final JSONObject body = request.json();
        final String content = body.optString("content").trim();
        if (content.isEmpty() && !body.has("imageData")) {
            throw new HttpError(400, "empty post");
        }
        final Post post = store.addPost(me, content);
        post.postOnFacebook = body.optBoolean("postOnFacebook");
        if (body.has("imageData")) {
            post.image = Base64.getMimeDecoder().decode(body.getString("imageData"));
        }
        return new Response(200, null);
    }

    /** The author's posts, newest first, as the viewer sees them. */
    private Response wall(Request request, User author) throws JSONException {
        final User me = request.user;
        final List<JSONObject> items = new ArrayList<>();
        for (Post post : store.posts.values()) {
            if (post.author == author) {
                items.add(message(request.header("Host"), me, post));
            }
        }
        Collections.reverse(items);
        final String page = request.query.get("page");
        return new Response(200, Items.page(items, page == null ? 0 : Integer.parseInt(page), NearbyPaths.PAGE_SIZE,
                "http://" + request.header("Host") + request.uri.getPath()));
    }

    /** A post in the wall-message shape, with its address in "id". */
    static JSONObject message(String host, User viewer, Post post) throws JSONException {
        final User author = post.author;
        final JSONArray images = new JSONArray();
        if (post.image != null) {
            images.put(Items.image(host, "/image/" + post.id));
        }
        final JSONObject message = new JSONObject()
                .put("id", "/user/" + viewer.id + "/peer/" + author.id + "/wall/" + post.id)
                .put("content", post.content).put("sent", Items.iso(post.sent))
                .put("commentsCount", post.comments.size()).put("thanks", post.thankers.size())
                .put("thanked", post.thankers.contains(viewer.id)).put("postOnFacebook", post.postOnFacebook)
                .put("messageImages", images).put("senderProfileImage", Items.profileImage(host, author))
                .put("sender", new JSONObject().put("id", "/user/" + viewer.id + "/peer/" + author.id))
                .put("extra", new JSONObject().put("senderId", String.valueOf(author.id))
                        .put("senderInfo", new JSONObject().put("firstName", author.firstName()).put("lastName", author.lastName())));
        return Items.withDistance(message, Items.distance(viewer.latitude(), viewer.longitude(), post.latitude, post.longitude));
    }

    /** A profile's last message: its address, and the message as its entity. */
    static JSONObject lastMessage(String host, User viewer, Post post) throws JSONException {
        final JSONObject entity = message(host, viewer, post);
        return new JSONObject().put("id", entity.remove("id")).put("entity", entity);
    }

    /** A thanks from the user, once (400 the second time); not for one's own content. */
    private Response thank(Request request, Set<Long> thankers, User author) {
        if (author == request.user) {
            throw new HttpError(400, "cannot thank oneself");
        }
        if (!thankers.add(request.user.id)) {
            throw new HttpError(400, "already thanked");
        }
        return new Response(200, null);
    }

    private Response thankers(Request request, Set<Long> thankers) throws JSONException {
        final JSONArray list = new JSONArray();
        for (long id : thankers) {
            final User user = store.user(id);
            list.put(new JSONObject().put("id", "/user/" + request.user.id + "/peer/" + id)
                    .put("entity", new JSONObject().put("firstName", user.firstName()).put("lastName", user.lastName())
                            .put("profileImage", Items.profileImage(request.header("Host"), user))));
        }
        return new Response(200, list);
    }

    private Response comments(Request request) throws JSONException {
        final Post post = post(request);
        final User me = request.user;
        final JSONArray list = new JSONArray();
        for (Comment comment : post.comments) {
            final User author = comment.author;
            list.put(new JSONObject()
                    .put("id", "/user/" + me.id + "/peer/" + post.author.id + "/wall/" + post.id + "/comment/" + comment.id)
                    .put("entity", new JSONObject()
                            .put("senderInfo", new JSONObject().put("firstName", author.firstName()).put("lastName", author.lastName()))
                            .put("senderProfileImage", Items.profileImage(request.header("Host"), author))
                            .put("senderId", String.valueOf(author.id)).put("content", comment.content)
                            .put("sent", Items.iso(comment.sent)).put("thanked", comment.thankers.contains(me.id))
                            .put("thanks", comment.thankers.size()).put("isCorporate", author.corporate)));
        }
        return new Response(200, list);
    }

    private Response comment(Request request) throws JSONException {
        final Post post = post(request);
        final String content = request.json().optString("content").trim();
        if (content.isEmpty()) {
            throw new HttpError(400, "empty comment");
        }
        store.addActivity(post.author, "WALL_COMMENT_IN", request.user, post, store.addComment(post, request.user, content));
        return new Response(200, null);
    }

    /** Deletes the user's own post or comment, or a comment on the user's own post. */
    private Response delete(Request request) {
        final User me = KiwiServer.self(request, 1);
        final Object content = content(request.id(2));
        if (content instanceof Post && ((Post) content).author == me) {
            store.posts.remove(((Post) content).id);
        } else if (content instanceof Comment && (((Comment) content).author == me || ((Comment) content).post.author == me)) {
            ((Comment) content).post.comments.remove(content);
        } else {
            throw new HttpError(403, "not yours");
        }
        return new Response(200, null);
    }
}

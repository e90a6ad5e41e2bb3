/* Part of the stand-in Kiwi server: everything it keeps, in memory. */
package com.valritix.kiwi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** A Kiwi user. */
    public static class User {
        public final long id;
        public String email;
        public String password;
        public boolean verified;
        public final String verifyToken = KiwiServer.newToken();
        /** profileInfoEntity, without the picture, which is kept in image. */
        public final JSONObject info = new JSONObject();
        public final JSONObject privacy = new JSONObject();
        public byte[] image;
        /** The settings posted to /config/...: privacy, notifications, chat or email to its choices. */
        public final Map<String, JSONObject> config = new HashMap<>();
        /** Social network name to that network's token for this user. */
        public final Map<String, String> networks = new HashMap<>();
        public final JSONObject device = new JSONObject();
        public JSONObject position;
        public final List<JSONObject> activities = new ArrayList<>();
        /** A business page rather than a person: shown as corporatePerson. */
        public boolean corporate;
        public final Set<Long> friends = new LinkedHashSet<>();
        /** Users who asked this user for friendship. */
        public final Set<Long> incoming = new LinkedHashSet<>();
        public final Set<Long> blocked = new LinkedHashSet<>();
        /** Who opened this user's profile, latest last. */
        public final Set<Long> visitors = new LinkedHashSet<>();
        /** E-mail addresses this user invited. */
        public final List<String> invited = new ArrayList<>();

        User(long id) {
            this.id = id;
        }

        /** Sets a profile field, as the user's own profile editing would. */
        public void setInfo(String key, String value) throws JSONException {
            info.put(key, value);
        }

        /** Sets who may see a profile field: PUBLIC, FRIENDS_ONLY or PRIVATE. */
        public void setVisibility(String key, String visibility) throws JSONException {
            privacy.put(key + "Visibility", visibility);
        }

        /** A profile field, as text ("" when unset). */
        public String info(String key) {
            return info.optString(key);
        }

        /** What the app's device registered (registrationId, userLanguage), as text. */
        public String device(String key) {
            return device.optString(key);
        }

        /** A field of the user's activity at that index (oldest first), as text. */
        public String activity(int index, String key) {
            return activities.get(index).optJSONObject("entity").optString(key);
        }

        /** A setting posted to /config/{path}, as text ("" when unset). */
        public String config(String path, String key) {
            return config(path).optString(key);
        }

        /** Sets a setting, as a post to /config/{path} would. */
        public void setConfig(String path, String key, Object value) throws JSONException {
            config(path).put(key, value);
        }

        JSONObject config(String path) {
            return config.computeIfAbsent(path, p -> new JSONObject());
        }

        public double latitude() {
            return position == null ? Double.NaN : position.optInt("latitudeE6") / 1e6;
        }

        public double longitude() {
            return position == null ? Double.NaN : position.optInt("longitudeE6") / 1e6;
        }

        /** Whether either of the two blocked the other. */
        boolean blocks(User other) {
            return blocked.contains(other.id) || other.blocked.contains(id);
        }

        public String firstName() {
            return info.optString("firstName");
        }

        public String lastName() {
            return info.optString("lastName");
        }
    }

    /** A post on a user's wall, placed where its author was. */
    public static class Post {
        public final long id;
        public final User author;
        public final String content;
        /** thought, question, events or offers. */
        public final String category;
        public final Date sent = new Date();
        public final double latitude;
        public final double longitude;
        public final Set<Long> thankers = new LinkedHashSet<>();
        public final Set<Long> reporters = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        public byte[] image;
        public boolean postOnFacebook;

        Post(long id, User author, String content, String category) {
            this.id = id;
            this.author = author;
            this.content = content;
            this.category = category;
            this.latitude = author.latitude();
            this.longitude = author.longitude();
        }
    }

    /** A comment on a post. */
    public static class Comment {
        public final long id;
        public final Post post;
        public final User author;
        public final String content;
        public final Date sent = new Date();
        public final Set<Long> thankers = new LinkedHashSet<>();
        public final Set<Long> reporters = new LinkedHashSet<>();

        Comment(long id, Post post, User author, String content) {
            this.id = id;
            this.post = post;
            this.author = author;
            this.content = content;
        }
    }

    final String tenant;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    /** E-mail addresses a password reset was asked for. */
    public final List<String> passwordResets = new ArrayList<>();
    /** Client version codes below these must, or should, update. */
    public int mustUpdateBelow;
    public int shouldUpdateBelow;
    private long nextId;

    Store(String tenant) {
        this.tenant = tenant;
    }

    synchronized void clear() {
        users.clear();
        posts.clear();
        sessions.clear();
        passwordResets.clear();
        mustUpdateBelow = 0;
        shouldUpdateBelow = 0;
        nextId = 1000;
    }

    /** Adds a user, as registration does. */
    public synchronized User addUser(String email, String password, String firstName, String lastName, boolean verified) throws JSONException {
        final User user = new User(nextId++);
        user.email = email;
        user.password = password;
        user.verified = verified;
        user.info.put("email", email).put("firstName", firstName).put("lastName", lastName);
        users.put(user.id, user);
        return user;
    }

    /** Puts the user at a place, as a position the app posted would. */
    public synchronized void place(User user, double latitude, double longitude) throws JSONException {
        user.position = new JSONObject().put("latitudeE6", (int) Math.round(latitude * 1e6))
                .put("longitudeE6", (int) Math.round(longitude * 1e6));
    }

    /** Adds a post by the user, where the user is; a text ending in "?" is a question. */
    public synchronized Post addPost(User author, String content) {
        return addPost(author, content, content.trim().endsWith("?") ? "question" : "thought");
    }

    public synchronized Post addPost(User author, String content, String category) {
        final Post post = new Post(nextId++, author, content, category);
        posts.put(post.id, post);
        return post;
    }

    /** Adds an unread activity (a notification) of the type, from the peer, to the user. */
    public synchronized void addActivity(User user, String type, User peer) throws JSONException {
        addActivity(user, type, peer, null, null);
    }

    /** An activity about a post, or a comment on it, when they are given. */
    synchronized void addActivity(User user, String type, User peer, Post post, Comment comment) throws JSONException {
        if (user == peer) {
            return;
        }
        final JSONObject name = new JSONObject().put("firstName", peer.firstName()).put("lastName", peer.lastName());
        final JSONObject entity = new JSONObject().put("type", type).put("status", "NEW").put("date", Items.iso(new Date()))
                .put("peerId", String.valueOf(peer.id)).put("extra", new JSONObject().put("peerInfo", name))
                .put("peers", new org.json.JSONArray().put(new JSONObject().put("id", "/user/" + user.id + "/peer/" + peer.id)
                        .put("entity", new JSONObject(name.toString()).put("profileImage", new JSONObject()))));
        if (post != null && comment == null) {
            entity.put("message", new JSONObject().put("id", "/user/" + user.id + "/peer/" + post.author.id + "/wall/" + post.id));
        }
        if (comment != null) {
            entity.put("comment", new JSONObject().put("id", "/user/" + post.author.id + "/wall/" + post.id + "/comment/" + comment.id))
                    .put("commentTarget", post.author == user ? "MY_MESSAGE" : "OTHER_MESSAGE");
        }
        user.activities.add(new JSONObject().put("id", "/user/" + user.id + "/activity/" + nextId++).put("entity", entity));
    }

    public synchronized Comment addComment(Post post, User author, String content) {
        final Comment comment = new Comment(nextId++, post, author, content);
        post.comments.add(comment);
        return comment;
    }

    public synchronized Comment comment(Post post, long id) {
        for (Comment comment : post.comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        throw new KiwiServer.HttpError(404, "no comment " + id);
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts.values());
    }

    public synchronized Post post(long id) {
        final Post post = posts.get(id);
        if (post == null) {
            throw new KiwiServer.HttpError(404, "no post " + id);
        }
        return post;
    }

    public synchronized User user(long id) {
        final User user = users.get(id);
        if (user == null) {
            throw new KiwiServer.HttpError(404, "no user " + id);
        }
        return user;
    }

    /** Makes the two users friends. */
    public synchronized void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByNetwork(String network, String token) {
        for (User user : users.values()) {
            if (token.equals(user.networks.get(network))) {
                return user;
            }
        }
        return null;
    }

    /** A new session for the user; the user's chat account gets its token as password. */
    public synchronized String openSession(User user) {
        final String token = KiwiServer.newToken();
        sessions.put(token, user);
        ChatAccounts.register(tenant.isEmpty() ? String.valueOf(user.id) : user.id + "~" + tenant, token);
        return token;
    }

    public synchronized boolean hasSession(User user) {
        return sessions.containsValue(user);
    }
}

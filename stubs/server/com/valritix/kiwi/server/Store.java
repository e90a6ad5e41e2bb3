/* Part of the stand-in Kiwi server: everything it keeps, in memory. */
package com.valritix.kiwi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        /** The settings posted to /config/...: privacy, notifications, chat and email choices. */
        public final JSONObject config = new JSONObject();
        /** Social network name to that network's token for this user. */
        public final Map<String, String> networks = new HashMap<>();
        public final JSONObject device = new JSONObject();
        public JSONObject position;
        public final List<JSONObject> activities = new ArrayList<>();

        User(long id) {
            this.id = id;
        }

        /** A profile field, as text ("" when unset). */
        public String info(String key) {
            return info.optString(key);
        }

        /** A setting posted to /config/..., as text ("" when unset). */
        public String config(String key) {
            return config.optString(key);
        }

        public String firstName() {
            return info.optString("firstName");
        }

        public String lastName() {
            return info.optString("lastName");
        }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    /** E-mail addresses a password reset was asked for. */
    public final List<String> passwordResets = new ArrayList<>();
    /** Client version codes below these must, or should, update. */
    public int mustUpdateBelow;
    public int shouldUpdateBelow;
    private long nextId;

    synchronized void clear() {
        users.clear();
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

    public synchronized User user(long id) {
        final User user = users.get(id);
        if (user == null) {
            throw new KiwiServer.HttpError(404, "no user " + id);
        }
        return user;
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

    public synchronized String openSession(User user) {
        final String token = KiwiServer.newToken();
        sessions.put(token, user);
        return token;
    }

    public synchronized boolean hasSession(User user) {
        return sessions.containsValue(user);
    }
}

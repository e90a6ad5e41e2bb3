/* Part of the stand-in Kiwi server: sign-up, sign-in, the own profile, settings and device paths. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.KiwiServer.HttpError;
import com.valritix.kiwi.server.KiwiServer.Request;
import com.valritix.kiwi.server.KiwiServer.Response;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;

class AccountPaths {

    private final KiwiServer server;
    private final Store store;

    AccountPaths(KiwiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "/user", false, this::register);
        server.route("GET", "/login", false, this::login);
        server.route("POST", "/verifyuser/(\\d+)", false, this::verify);
        server.route("GET", "/recoverpassword", false, this::recoverPassword);
        server.route("PUT", "/user/(\\d+)/profile/password", true, this::changePassword);
        server.route("GET", "/user/(\\d+)/logout", true, this::logout);
        server.route("GET", "/v1/user/(\\d+)/profile", true, r -> new Response(200, profile(KiwiServer.self(r, 1))));
        server.route("PUT", "/v1/user/(\\d+)/profile", true, this::updateProfile);
        server.route("PUT", "/user/(\\d+)/profile/image", true, r -> {
            KiwiServer.self(r, 1).image = r.body;
            return new Response(200, null);
        });
        server.route("GET", "/user/(\\d+)/profile/image", false, this::image);
        server.route("POST", "/(\\w+)/enter", false, this::enterWithNetwork);
        server.route("GET", "/config/privacy", true, r -> new Response(200, r.user.config("privacy")));
        server.route("POST", "/config/(privacy|notifications|chat|email)", true, this::config);
        server.route("POST", "/checkversion", false, this::checkVersion);
        server.route("PUT", "/user/(\\d+)/os/android", true, r -> {
            copy(r.json(), KiwiServer.self(r, 1).device);
            return new Response(200, null);
        });
        server.route("POST", "/user/(\\d+)/position", true, r -> {
            if (!r.json().optString("timestamp").matches("[0-9]{14}")) {
                return new Response(400, null);
            }
            KiwiServer.self(r, 1).position = r.json();
            return new Response(200, null);
        });
        server.route("GET", "/user/(\\d+)/newactivities", true, r -> {
            int unread = 0;
            for (JSONObject activity : KiwiServer.self(r, 1).activities) {
                unread += "NEW".equals(activity.getJSONObject("entity").optString("status")) ? 1 : 0;
            }
            return new Response(200, new JSONObject().put("number", unread));
        });
    }

    private Response register(Request request) throws JSONException {
        final JSONObject body = request.json();
        final JSONObject profile = body.optJSONObject("profile");
        final String email = body.optString("email");
        if (profile == null || email.isEmpty() || body.optString("password").length() < 6) {
            throw new HttpError(400, "e-mail, password and profile are needed");
        }
        if (store.userByEmail(email) != null) {
            throw new HttpError(409, "e-mail already registered");
        }
        final User user = store.addUser(email, body.optString("password"), profile.optString("firstName"),
                profile.optString("lastName"), true);
        user.info.put("sex", profile.optString("sex")).put("bornDate", profile.optString("bornDate"));
        if (body.has("imageData")) {
            user.image = Base64.getMimeDecoder().decode(body.getString("imageData"));
        }
        return new Response(201, new JSONObject().put("me", user.id));
    }

    /** Basic credentials: a verified user gets a session cookie, an unverified one the verify token. */
    private Response login(Request request) throws JSONException {
        final String[] credentials = KiwiServer.basicCredentials(request);
        final User user = credentials == null ? null : store.userByEmail(credentials[0]);
        if (user == null || !user.password.equals(credentials[1])) {
            throw new HttpError(401, "wrong e-mail or password");
        }
        return signIn(user, 200);
    }

    private Response signIn(User user, int status) throws JSONException {
        final JSONObject body = new JSONObject().put("me", String.valueOf(user.id));
        if (!user.verified) {
            return new Response(status, body.put("verifyToken", user.verifyToken));
        }
        return new Response(status, body).header("Set-Cookie", "session=" + store.openSession(user) + "; Path=/; HttpOnly");
    }

    private Response verify(Request request) throws JSONException {
        final User user = store.user(request.id(1));
        final JSONObject body = request.json();
        if (!user.verifyToken.equals(body.optString("token")) || !user.email.equalsIgnoreCase(body.optString("email").trim())) {
            throw new HttpError(400, "wrong e-mail or token");
        }
        user.verified = true;
        return new Response(200, null);
    }

    private Response recoverPassword(Request request) {
        final String email = request.query.get("email");
        if (email == null || store.userByEmail(email) == null) {
            throw new HttpError(400, "unknown e-mail");
        }
        store.passwordResets.add(email.trim());
        return new Response(200, null);
    }

    private Response changePassword(Request request) throws JSONException {
        final User user = KiwiServer.self(request, 1);
        final String[] credentials = KiwiServer.basicCredentials(request);
        if (credentials == null || !user.email.equalsIgnoreCase(credentials[0]) || !user.password.equals(credentials[1])) {
            throw new HttpError(401, "wrong password");
        }
        final String newPassword = request.json().optString("newPassword");
        if (newPassword.length() < 6) {
            throw new HttpError(400, "password too short");
        }
        user.password = newPassword;
        return new Response(200, null);
    }

    private Response logout(Request request) {
        KiwiServer.self(request, 1);
        store.sessions.values().remove(request.user);
        return new Response(200, null);
    }

    /** The own profile: profileInfoEntity with the picture's addresses, and profilePrivacyEntity. */
    static JSONObject profile(User user) throws JSONException {
        final JSONObject info = copy(user.info, new JSONObject());
        if (user.image != null) {
            final String url = "http://localhost/user/" + user.id + "/profile/image";
            info.put("profileImage", new JSONObject().put("full", url).put("thumbnail", url));
        }
        return new JSONObject().put("profileInfoEntity", info).put("profilePrivacyEntity", copy(user.privacy, new JSONObject()));
    }

    private Response updateProfile(Request request) throws JSONException {
        final User user = KiwiServer.self(request, 1);
        final JSONObject body = request.json();
        final JSONObject info = body.optJSONObject("profileInfoEntity");
        if (info != null) {
            info.remove("profileImage");
            info.remove("email");
            copy(info, user.info);
        }
        if (body.optJSONObject("profilePrivacyEntity") != null) {
            copy(body.getJSONObject("profilePrivacyEntity"), user.privacy);
        }
        return new Response(200, null);
    }

    private Response image(Request request) {
        final User user = store.user(request.id(1));
        if (user.image == null) {
            throw new HttpError(404, "no picture");
        }
        return new Response(200, user.image, "image/jpeg");
    }

    /**
     * The network's token is that network's identity. With a session it is linked to that user
     * (409 when it belongs to another); without one it signs in its user, who is made on first use.
     */
    private Response enterWithNetwork(Request request) throws JSONException {
        final String network = request.path.group(1);
        final String token = request.json().optString("token");
        if (token.isEmpty()) {
            throw new HttpError(400, "no token");
        }
        final User owner = store.userByNetwork(network, token);
        if (request.header("Cookie") != null) {
            final User user = store.sessions.get(request.header("Cookie").replaceFirst(".*session=([^;]*).*", "$1"));
            if (user == null) {
                throw new HttpError(401, "no valid session");
            }
            if (owner != null && owner != user) {
                throw new HttpError(409, "this account belongs to another user");
            }
            user.networks.put(network, token);
            user.info.put(profileKey(network), token);
            return new Response(200, null);
        }
        if (owner != null) {
            return signIn(owner, 200);
        }
        final User user = store.addUser(null, null, "", "", true);
        user.networks.put(network, token);
        return signIn(user, 201);
    }

    /** The profile field that shows a linked network: facebookId, twitterId or googlePlusId. */
    static String profileKey(String network) {
        return "googleplus".equals(network) ? "googlePlusId" : network + "Id";
    }

    private Response config(Request request) throws JSONException {
        copy(request.json(), request.user.config(request.path.group(1)));
        return new Response(200, null);
    }

    private Response checkVersion(Request request) throws JSONException {
        final int versionCode = request.json().optInt("versionCode");
        final String result = versionCode < store.mustUpdateBelow ? "MUST_UPDATE"
                : versionCode < store.shouldUpdateBelow ? "SHOULD_UPDATE" : "OK";
        return new Response(200, new JSONObject().put("result", result));
    }

    static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            to.put(key, from.opt(key));
        }
        return to;
    }
}

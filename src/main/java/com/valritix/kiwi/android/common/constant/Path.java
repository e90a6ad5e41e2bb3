/*
 * Holds the relative REST path templates that requests are built from, plus a User-Agent header
 * value. Templates use %s placeholders that String.format fills in order, and none carries a host.
 * USER_AGENT is formatted once when the class loads, from the Android release and
 * Application.getClientVersion(), and stays fixed for the life of the process.
 */
package com.valritix.kiwi.android.common.constant;

import android.os.Build;

import com.valritix.kiwi.android.Application;

/**
 * Final with a private constructor, used only through its static fields.
 */
public final class Path {

    /**
     * Login paths.
     */
    public static final String LOGIN = "/login";

    /**
     * Social network login.
     */
    public static final String SOCIAL_NETWORK_LOGIN = "/%s/enter";

    /**
     * Ad hoc paths.
     */
    public static final String USER = "/user";
    public static final String USER_VERIFY = "/verifyuser/%s";
    public static final String RECOVER_PASSWORD = "/recoverpassword";
    /**
     * Placeholders go user id first, then peer id, as in each /user/%s/peer/%s template;
     * String.format(USER_PEER_REF, 3, 7) gives "/user/3/peer/7".
     */
    public static final String PEER_IMAGE = "/user/%s/peer/%s/profile/image";
    /**
     * Takes only the peer id; width and height are fixed at 100 in the query string.
     */
    public static final String NOTIFICATION_IMAGE = "/peer/%s/image?width=100&height=100";
    public static final String LOGOUT = "/user/%s/logout";
    public static final String USER_PEER_RELATION = "/user/%s/peer/%s/relation";
    public static final String USER_PEER_REF = "/user/%s/peer/%s";
    /**
     * Three placeholders in order: user, peer, then the wall message id; the comments variant adds
     * "/comment".
     */
    public static final String USER_PEER_WALL_MESSAGE = "/user/%s/peer/%s/wall/%s";
    public static final String USER_PEER_WALL_MESSAGE_COMMENTS = "/user/%s/peer/%s/wall/%s/comment";
    public static final String USER_FRIENDS = "/user/%s/friend/info";
    public static final String USER_INCOMING_FRIENDS = "/user/%s/incomingfriend/info";
    public static final String USER_NEARBY = "/user/%s/nearby/info";
    public static final String YUGEND_USER_NEARBY = "/user/%s/jugend/nearby";
    public static final String USER_BLOCKED_PEERS = "/user/%s/blocked/info";
    public static final String USER_BLOCK_PEER = "/user/%s/peer/%s/block";
    public static final String USER_WALL = "/user/%s/wall";
    public static final String USER_LOCALWALL = "/user/%s/globalwall";
    public static final String USER_WALL_MESSAGE = "/user/%s/wall/%s";
    public static final String USER_WALL_MESSAGE_COMMENTS = "/user/%s/wall/%s/comment";
    public static final String USER_PROFILE_VISITORS = "/user/%s/visitors";
    public static final String USER_INVITE_FRIENDS = "/user/%s/invitefriends";
    public static final String PEER_SEARCH = "/user/%s/search";
    /**
     * String.format does no URL encoding, so the token is inserted into the query exactly as
     * passed.
     */
    public static final String USER_FACEBOOK_PROFILE = "/facebook/profile?access_token=%s";
    public static final String USER_C2DM = "/user/%s/os/android";
    public static final String CHECK_VERSION = "/checkversion";
    public static final String CONFIG_CHAT = "/config/chat";
    public static final String CONFIG_PRIVACY = "/config/privacy";
    public static final String CONFIG_NOTIFICATIONS = "/config/notifications";
    public static final String CONFIG_EMAIL = "/config/email";
    public static final String USER_ACTIVITIES = "/user/%s/activity";
    public static final String USER_NEW_ACTIVITIES = "/user/%s/newactivities";
    public static String USER_PEER_PROFILE_NAME = "/user/%s/peer/%s/info/name";
    public static final String USER_PROFILE_PASSWORD = "/user/%s/profile/password";
    public static final String USER_POSITION = "/user/%s/position";

    /**
     * REST V1
     */
    public static final String USER_PEER_PROFILE_V1 = "/v1/user/%s/peer/%s/info";
    /**
     * The V1 templates differ from the ad hoc ones by the "/v1" prefix and take the user id, then
     * the peer id.
     */
    public static final String USER_PROFILE_V1 = "/v1/user/%s/profile";
    public static final String USER_MARK_ACTIVITY = "/v1/user/%s/markactivity";

    /**
     * REST aliases.
     */
    public static final String USER_DELETE_CONTENT = "/user/%s/content/%s/delete";
    /**
     * Both alias templates take the user id, then the content id.
     */
    public static final String USER_REPORT_CONTENT = "/user/%s/content/%s/report";

    /**
     * Ugly user-agent set for REST request.
     */
    public static final String USER_AGENT = String.format("Kiwi (Android; U; gzip; Android %s; Client %s)", Build.VERSION.RELEASE, Application.getClientVersion());

    /**
     * Image paths.
     */
    public static final String USER_IMAGE = "/profile/image";
    public static final String USER_PROFILE_IMAGE_NEW = "/user/%s/profile/image";
    /**
     * The first placeholder is the image id and the second the requested width, so ("abc", 200)
     * gives "/image/abc?width=200".
     */
    public static final String MESSAGE_IMAGE = "/image/%s?width=%s";
    public static final String USER_PEER_MUTUALFRIENDS = "/user/%s/peer/%s/mutualfriends/info";
    public static final String USER_PEER_FB_MUTUALFRIENDS = "/user/%s/peer/%s/facebook/mutualfriends/info";
    public static final String USER_PEER_FB_PHOTOS = "/user/%s/peer/%s/facebook/profile/pictures";
    /**
     * Already ends in a query string, so further parameters must be joined with "&", not "?".
     */
    public static final String USER_PEER_WALL = "/user/%s/peer/%s/wall?showImages=true";

    /**
     * Private constructor to prevent instance creation.
     */
    private Path() {
    }
}

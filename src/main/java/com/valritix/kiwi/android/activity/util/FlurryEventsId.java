/*
 * Analytics event identifiers, grouped by app area. Each value is a dotted name passed as the
 * eventId argument of the Flurry helper's logging methods.
 */
package com.valritix.kiwi.android.activity.util;

public class FlurryEventsId {

    /**
     * Registration is logged per entry route, normal or Facebook, with separate completion and
     * failure outcomes.
     */
    public static final String FLURRY_REGISTRATION_NORMAL = "registration.open.normal";
    public static final String FLURRY_REGISTRATION_FACEBOOK = "registration.open.facebook";
    public static final String FLURRY_REGISTRATION_COMPLETED = "registration.completed";
    public static final String FLURRY_REGISTRATION_FAILED = "registration.failed";

    /**
     * Login is also logged per entry route; logout is a single event.
     */
    public static final String FLURRY_LOGIN_NORMAL = "login.open.normal";
    public static final String FLURRY_LOGIN_FACEBOOK = "login.open.facebook";
    public static final String FLURRY_LOGIN_FAILED = "login.failed";
    public static final String FLURRY_LOGOUT_DO = "logout.do";

    /**
     * Events for opening the main screens.
     */
    public static final String FLURRY_DASHBOARD_OPEN = "dashboard.open";
    public static final String FLURRY_LETITFLY = "letItFly.open";
    public static final String FLURRY_LOCALWALL = "localwall.open";
    public static final String FLURRY_PEOPLENB = "peoplenearby.open";
    public static final String FLURRY_MESSAGES_OPEN = "messages.open";
    public static final String FLURRY_MY_MESSAGES_OPEN = "messages.my.open";

    /**
     * Events for social screens: chat, friend requests, invitations, friends list and own profile.
     */
    public static final String FLURRY_CHAT_OPEN = "chat.open";
    public static final String FLURRY_FRIENDSHIP_REQUEST = "friendshipRequests.open";
    public static final String FLURRY_INVITE_FRIENDS = "invitefriends.open";
    public static final String FLURRY_MYFRIENDS = "myFriends.open";
    public static final String FLURRY_PROFILE = "myProfile.open";

    /**
     * Events for commenting and thanking on comments and messages.
     */
    public static final String FLURRY_COMMENT = "comment.new";
    public static final String FLURRY_COMMENT_THANKS = "comment.thanks";
    public static final String FLURRY_MESSAGE_OPEN = "message.open";
    public static final String FLURRY_MESSAGE_THANKS = "message.thanks";

    /**
     * Events for actions taken on another person's profile.
     */
    public static final String FLURRY_PERSON = "person.open";
    public static final String FLURRY_PERSON_ADD_FRIENDS = "person.addToFriends";
    public static final String FLURRY_PERSON_BROWSE = "person.browse";
    public static final String FLURRY_PERSON_POKE = "person.poke";
    public static final String FLURRY_PERSON_ADD_PHONE = "person.addToPhoneBook";
    public static final String FLURRY_PERSON_ADD_FACEBOOK = "person.addToFacebook";

    public static final String FLURRY_FRIENDSHIP_REQUEST_ANSWER = "friendshipRequests.answer";
    /**
     * Both notification values begin with a space, which stays part of the identifier each time it
     * is logged.
     */
    public static final String FLURRY_NOTIFICATION_FROM_SYSTEM = " notification.open.fromSystem";
    public static final String FLURRY_IN_APP_NOTIFICATIONS = " notification.open.inAppNotifications";

    /**
     * Variants of the local wall and people-nearby open events, for an empty result and for no
     * connection.
     */
    public static final String FLURRY_LOCALWALL_EMPTY = "localWall.open.empty";
    public static final String FLURRY_PEOPLENB_EMPTY = "peopleNearby.open.empty";
    public static final String FLURRY_LOCALWALL_NETWORK_UNAVAILABLE = "localWall.open.connectionUnavailable";
    public static final String FLURRY_PEOPLENB_NETWORK_UNAVAILABLE = "peopleNearby.open.connectionUnavailable";
}

/*
 * Contract between the notification dispatcher and whatever reacts to it. It holds the type names
 * as sent in an entity's "type", the set of types that get dispatched, and one method for each
 * kind of notification. AbstractNotificationHandler.handle checks a type against SUPPORTED_TYPES
 * and then calls the matching method, passing the entity's peer id as the first argument.
 */
package com.valritix.kiwi.android.notification.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates the logic of handling notifications.
 */
public interface NotificationHandler {
    /**
     * Interface fields are implicitly public, static and final.
     */
    static String TYPE_FRIENDSHIP_ACCEPT_IN = "FRIENDSHIP_ACCEPT_IN";
    static String TYPE_FRIENDSHIP_REQUEST_IN = "FRIENDSHIP_REQUEST_IN";
    static String TYPE_POKE_IN = "POKE_IN";
    static String TYPE_WALL_COMMENT_IN = "WALL_COMMENT_IN";
    static String TYPE_WALL_MESSAGE_IN = "WALL_MESSAGE_IN";
    static String TYPE_THANKS_IN = "THANKS_IN";
    static String TYPE_CHAT_MESSAGE_IN = "CHAT_MESSAGE_IN";
    static String TYPE_CHAT_MESSAGE_OUT = "CHAT_MESSAGE_OUT";

    /**
     * Filled by an instance initializer of an anonymous HashSet subclass, and it contains all
     * eight types above.
     */
    Set<String> SUPPORTED_TYPES = new HashSet<String>() {{
        add(TYPE_FRIENDSHIP_ACCEPT_IN);
        add(TYPE_FRIENDSHIP_REQUEST_IN);
        add(TYPE_POKE_IN);
        add(TYPE_THANKS_IN);
        add(TYPE_WALL_COMMENT_IN);
        add(TYPE_WALL_MESSAGE_IN);
        add(TYPE_CHAT_MESSAGE_IN);
        add(TYPE_CHAT_MESSAGE_OUT);
    }};

    void handleInboundFriendshipAccept(String senderName, String profileRef, String activityId);

    void handleInboundFriendshipRequest(String senderName, String profileRef, String activityId);

    void handleInboundPoke(String senderName, String profileRef, String activityId);

    void handleInboundThanksOnMessage(String senderName, String wallCommentRef, String activityId);

    void handleInboundThanksOnComment(String senderName, String wallCommentRef, String activityId, String commentId);

    void handleInboundWallComment(String senderName, String wallCommentRef, String activityId);

    void handleInboundWallMessage(String senderName, String wallMessageRef, String activityId);

    /**
     * Also called for outgoing chat messages; fullName is the peer's formatted name, not a
     * reference path.
     */
    void handleInboundChatMessage(String senderName, String fullName, String activityId);
}

/*
 * Reacts to each notification type by starting the matching screen directly instead of posting a
 * status-bar notification. It reuses the intent builders of AbstractNotificationHandler, so each
 * type leads to the same screens as in AndroidNotificationHandler. The activity id is not put on
 * these intents.
 */
package com.valritix.kiwi.android.notification;

import android.content.Context;

import com.valritix.kiwi.android.notification.base.AbstractNotificationHandler;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

public class ClickableNotificationHandler extends AbstractNotificationHandler {
    private final Context context;

    public ClickableNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleInboundFriendshipAccept(String senderName, String profileRef, String activityId) {
        context.startActivity(getShowPeerDetailsAction(profileRef));
    }

    @Override
    public void handleInboundFriendshipRequest(String senderName, String profileRef, String activityId) {
        context.startActivity(getShowInboundRequestsAction());
    }

    @Override
    public void handleInboundPoke(String senderName, String profileRef, String activityId) {
        // Unlike the posted version, no "pokeBack" action is passed, so the profile opens without
        // it.
        context.startActivity(getShowPeerDetailsAction(profileRef));
    }

    @Override
    public void handleInboundThanksOnMessage(String senderName, String wallCommentRef, String activityId) {
        context.startActivity(getWallCommentAction(wallCommentRef));
    }

    @Override
    public void handleInboundThanksOnComment(String senderName, String wallCommentRef, String activityId, String commentId) {
        // putExtra returns the intent itself, so the comment id can be chained onto the built
        // intent before it is started.
        context.startActivity(getWallCommentAction(wallCommentRef).putExtra(COMMENT_EXTRA, commentId));
    }

    @Override
    public void handleInboundWallComment(String senderName, String wallCommentRef, String activityId) {
        context.startActivity(getWallCommentAction(wallCommentRef));
    }

    @Override
    public void handleInboundWallMessage(String senderName, String wallMessageRef, String activityId) {
        context.startActivity(getWallCommentAction(wallMessageRef));
    }

    @Override
    public void handleInboundChatMessage(String senderName, String fullName, String activityId) {
        // For chats the second argument carries the peer's formatted name rather than a reference,
        // and it is forwarded here as the "fullName" extra.
        context.startActivity(getStartChatAction(senderName).putExtra("fullName", fullName));
    }

}

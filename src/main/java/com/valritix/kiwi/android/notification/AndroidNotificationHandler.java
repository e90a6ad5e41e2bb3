/*
 * Turns each dispatched notification type into a status-bar notification. Every handler method
 * builds a target intent with the base class helpers and records the activity id under
 * ACTIVITY_EXTRA. It then passes the intent and a string resource to publish, which hands
 * everything to KiwiNotification. KiwiNotification reads the same "activityId" extra back and uses
 * it as the notification tag, so a later notification for the same activity replaces the earlier
 * one.
 */
package com.valritix.kiwi.android.notification;

import android.content.Context;
import android.content.Intent;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.notification.base.AbstractNotificationHandler;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

public class AndroidNotificationHandler extends AbstractNotificationHandler {
    /**
     * Used to resolve message strings and to build the notifications; it is held for the handler's
     * whole lifetime.
     */
    private final Context context;

    public AndroidNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleInboundFriendshipAccept(String userId, String profileRef, String activityId) {
        // No dialog action is passed here, unlike the poke case, so the intent gets no "action"
        // extra and the profile screen opens plainly.
        final Intent inboundFriendshipAccept = getShowPeerDetailsAction(profileRef);
        inboundFriendshipAccept.putExtra(ACTIVITY_EXTRA, activityId);

        publish(userId, R.string.event_friendRequestAccepted, inboundFriendshipAccept);
    }

    @Override
    public void handleInboundFriendshipRequest(String userId, String profileRef, String activityId) {
        final Intent inboundFriendshipRequestIntent = getShowInboundRequestsAction();
        inboundFriendshipRequestIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_friendRequestReceieved, inboundFriendshipRequestIntent);
    }

    @Override
    public void handleInboundPoke(String userId, String profileRef, String activityId) {
        // The "pokeBack" value goes into the intent's "action" extra, which the single-argument
        // overload leaves out.
        final Intent inboundPokeIntent = getShowPeerDetailsAction(profileRef, "pokeBack");
        inboundPokeIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_pokeReceieved, inboundPokeIntent);
    }

    @Override
    public void handleInboundThanksOnMessage(String userId, String wallCommentRef, String activityId) {
        final Intent inboundThanksOnMessageIntent = getWallCommentAction(wallCommentRef);
        inboundThanksOnMessageIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_thankOnMessageReceived, inboundThanksOnMessageIntent);
    }

    @Override
    public void handleInboundThanksOnComment(String userId, String wallCommentRef, String activityId, String commentId) {
        final Intent inboundThanksOnCommentIntent = getWallCommentAction(wallCommentRef);
        // The comment id and the activity id travel together on the same intent as the wall
        // message path.
        inboundThanksOnCommentIntent.putExtra(COMMENT_EXTRA, commentId);
        inboundThanksOnCommentIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_thankOnCommentReceived, inboundThanksOnCommentIntent);
    }

    @Override
    public void handleInboundWallComment(String userId, String wallCommentRef, String activityId) {
        final Intent inboundWallCommentIntent = getWallCommentAction(wallCommentRef);
        inboundWallCommentIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_incomingWallComment, inboundWallCommentIntent);
    }

    @Override
    public void handleInboundWallMessage(String userId, String wallMessageRef, String activityId) {
        final Intent inboundWallMessageIntent = getWallCommentAction(wallMessageRef);
        inboundWallMessageIntent.putExtra(ACTIVITY_EXTRA, activityId);
        publish(userId, R.string.event_incomingWallMessage, inboundWallMessageIntent);
    }

    @Override
    public void handleInboundChatMessage(String userId, String profileRef, String activityId) {
        // The first argument is the peer id that handle passes in, and it opens the chat. No
        // ACTIVITY_EXTRA is added, so KiwiNotification reads a null activity id and posts with a
        // null tag.
        final Intent startChatAction = getStartChatAction(userId);
        publish(userId, R.string.event_incomingChat, startChatAction);
    }

    private void publish(String userId, int messageResId, Intent intent) {
        // Calling show() without names starts a background lookup of the peer's first and last
        // name before anything is posted, so the notification appears asynchronously.
        new KiwiNotification(context, userId, messageResId, intent).show();
    }
}

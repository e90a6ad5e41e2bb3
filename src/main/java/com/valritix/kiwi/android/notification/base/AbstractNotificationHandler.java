/*
 * Base dispatcher that reads one notification JSON object and calls the matching typed handler
 * method with ready-made arguments. handle takes the "entity" object, marks the notification read
 * on the server and reads the peer id. It builds reference paths from the signed-in user's id,
 * then calls one handler for each supported type. Subclasses decide what a handled notification
 * does, usually through the protected intent builders here, which target the Application context.
 * The entity last passed to handle is kept in a static field and read by getShowPeerDetailsAction
 * for the peer name, so handle must run before that builder.
 */
package com.valritix.kiwi.android.notification.base;

import android.content.Intent;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.task.MarkNotificationTask;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractNotificationHandler implements NotificationHandler {
    public static final String ACTIVITY_EXTRA = "activityId";
    public static final String COMMENT_EXTRA = "commentId";
    /**
     * Shared by every handler instance; only the most recently handled entity is kept.
     */
    private static JSONObject notification;

    public void handle(JSONObject notification) {
        try {
            final JSONObject entity = notification.getJSONObject("entity");
            final String notificationType = entity.getString("type");
            // Stored before dispatch so that intent builders called from the handler methods can
            // read the peer name.
            this.notification = entity;
            // The activity id comes from the outer object's "id", not from the entity.
            final String activityId = getActivityId(notification);

            if (isSupported(notificationType)) {
                // Only supported types are marked read, and the mark is sent before dispatch. It
                // is therefore sent even when a thanks, wall comment or wall message carries no
                // usable reference and nothing else happens.
                markNotificationAsRead(activityId);
                final String peerId = entity.getString("peerId");

                if (TYPE_FRIENDSHIP_ACCEPT_IN.equals(notificationType)) {
                    handleInboundFriendshipAccept(peerId, getProfileRef(peerId), activityId);
                }
                else if (TYPE_FRIENDSHIP_REQUEST_IN.equals(notificationType)) {
                    handleInboundFriendshipRequest(peerId, getProfileRef(peerId), activityId);
                }
                else if (TYPE_POKE_IN.equals(notificationType)) {
                    handleInboundPoke(peerId, getProfileRef(peerId), activityId);
                }
                else if (TYPE_THANKS_IN.equals(notificationType)) {
                    // A thanks on a message has a "message" object and a thanks on a comment has a
                    // "comment" object. The message reference wins when both resolve, and when
                    // neither does nothing is dispatched.
                    final String messageReference = extractMessageReference(entity);
                    final String commentReference = extractCommentReference(entity);

                    if (messageReference != null) {
                        handleInboundThanksOnMessage(peerId, messageReference, activityId);
                    }
                    else if (commentReference != null) {
                        final String commentId = extractCommentId(entity);
                        handleInboundThanksOnComment(peerId, commentReference, activityId, commentId);
                    }
                }
                else if (TYPE_WALL_COMMENT_IN.equals(notificationType)) {
                    final String commentReference = extractCommentReference(entity);
                    if (commentReference != null) {
                        handleInboundWallComment(peerId, commentReference, activityId);
                    }
                }
                else if (TYPE_WALL_MESSAGE_IN.equals(notificationType)) {
                    final String messageReference = extractMessageReference(entity);
                    if (messageReference != null) {
                        handleInboundWallMessage(peerId, messageReference, activityId);
                    }
                }
                else if (TYPE_CHAT_MESSAGE_IN.equals(notificationType)) {
                    // Chat entities keep the peer name in a different place, so the second
                    // argument here is a formatted name rather than a reference path.
                    final String fullName = getChatPeerName(entity);
                    handleInboundChatMessage(peerId, fullName, activityId);
                }
                else if (TYPE_CHAT_MESSAGE_OUT.equals(notificationType)) {
                    final String fullName = getChatPeerName(entity);
                    handleInboundChatMessage(peerId, fullName, activityId);
                }
            }
        }
        catch (JSONException e) {
            // A missing "entity", "type" or "peerId" becomes an unchecked exception for the
            // caller.
            throw new RuntimeException(e);
        }
    }

    private static void markNotificationAsRead(String activityId) {
        List<String> notifications = new ArrayList<String>(1);
        notifications.add(activityId);
        // The id is sent as a one-element list with the read mark, and the task runs
        // asynchronously.
        new MarkNotificationTask(Application.getInstance(), notifications, MarkNotificationTask.MARK_READ).execute();
    }

    private static String getPeerName(JSONObject entity) throws JSONException {
        final JSONObject peerInfo = entity
                .getJSONObject("extra")
                .getJSONObject("peerInfo");
        final String firstName = peerInfo.optString("firstName");
        final String lastName = peerInfo.optString("lastName");
        // optString yields an empty string for a missing name, so a firstName of "Ann" without a
        // lastName gives "Ann " with a trailing space.
        return String.format("%s %s", firstName, lastName);
    }

    // we have a different structure for the chat messages
    private static String getChatPeerName(JSONObject entity) throws JSONException {
        // Only the first peer in "peers" is used.
        final JSONObject peerName = entity.optJSONArray("peers").getJSONObject(0).optJSONObject("entity");
        final String firstName = peerName.optString("firstName");
        final String lastName = peerName.optString("lastName");
        return String.format("%s %s", firstName, lastName);
    }


    /**
     * Returns null, after printing the stack trace, when "message" or its "id" is missing.
     */
    private static String extractMessageReference(JSONObject entity) {
        String messageReference = null;

        try {
            final JSONObject message = entity.getJSONObject("message");
            messageReference = message.getString("id");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return messageReference;
    }

    /**
     * Builds the wall message path from the current user's id and the user and message ids parsed
     * out of the comment id, in that order. Returns null if "comment" or its "id" is missing.
     */
    private static String extractCommentReference(JSONObject entity) {
        String commentReference = null;

        try {
            final JSONObject comment = entity.getJSONObject("comment");
            final String commentId = comment.getString("id");

            final String userId = getUserId();
            final String peerId = ApiIdHelper.extractUserId(commentId);
            final String messageId = ApiIdHelper.extractMessageId(commentId);

            commentReference = String.format(Path.USER_PEER_WALL_MESSAGE, userId, peerId, messageId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return commentReference;
    }

    /**
     * Returns only the comment part of the full comment id, or null when the id is absent.
     */
    private static String extractCommentId(JSONObject entity) {
        String commentId = null;

        try {
            final JSONObject comment = entity.getJSONObject("comment");
            final String commentFullId = comment.getString("id");

            commentId = ApiIdHelper.extractCommentId(commentFullId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return commentId;
    }

    /**
     * Takes the fifth "/"-separated segment of the id, so "a/b/c/d/e" yields "e". A leading slash
     * counts as an empty first segment, so "/a/b/c/d" yields "d". Returns null when "id" is
     * missing; fewer than five segments raise an index exception that is not caught here.
     */
    public static String getActivityId(JSONObject notification) {
        String activityId = null;

        try {
            final String notificationId = notification.getString("id");
            final String[] notificationIdParts = notificationId.split("/");
            activityId = notificationIdParts[4];
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return activityId;
    }

    /**
     * Path.USER_PEER_PROFILE_V1 is filled with the signed-in user's id first, then the peer id.
     */
    public String getProfileRef(String peerId) {
        final String userId = getUserId();
        return String.format(Path.USER_PEER_PROFILE_V1, userId, peerId);
    }

    private static String getUserId() {
        // Requires an active user session.
        return Application.getInstance().getUserSession().getSession().getUserId();
    }


    public boolean isSupported(String notificationType) {
        return SUPPORTED_TYPES.contains(notificationType);
    }

    protected Intent getShowPeerDetailsAction(String profileRef) {
        return getShowPeerDetailsAction(profileRef, null);
    }

    /**
     * dialogReference goes into the "action" extra only when it is non-null. The peer name comes
     * from the entity last passed to handle, and it is left off when that entity has no
     * "extra.peerInfo".
     */
    protected Intent getShowPeerDetailsAction(String profileRef, String dialogReference) {
        final Intent intent = new Intent(Application.getInstance(), NewPeerProfile.class);
        intent.putExtra("profileReference", profileRef);
        try {
            intent.putExtra("peerName", getPeerName(notification));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dialogReference != null) {
            intent.putExtra("action", dialogReference);
        }

        return intent;
    }

    protected Intent getStartChatAction(String profileId) {
        return createAction(Chat.class, "peerId", profileId);
    }

    protected Intent getShowInboundRequestsAction() {
        // Opens the Friends screen on its incoming-requests page.
        return createAction(Friends.class, "fragmentPage", Friends.FRAGMENT_INCOMING);
    }

    protected Intent getWallCommentAction(String wallCommentRef) {
        return createAction(WallComments.class, "wallMessageReference", wallCommentRef);
    }

    protected Intent createAction(Class<?> activityClass) {
        return new Intent(Application.getInstance(), activityClass);
    }

    /**
     * The int and String overloads exist so that the extra keeps its type on the intent.
     */
    protected Intent createAction(Class<?> activityClass, String extraName, int extraValue) {
        final Intent intent = new Intent(Application.getInstance(), activityClass);
        intent.putExtra(extraName, extraValue);
        return intent;
    }

    protected Intent createAction(Class<?> activityClass, String extraName, String extraValue) {
        final Intent intent = new Intent(Application.getInstance(), activityClass);
        intent.putExtra(extraName, extraValue);
        return intent;
    }
}

/*
 * Turns one activity object from the notifications response into an immutable value holding its
 * type, status, date, peer id, sender text, first peer thumbnail and flags for message and comment
 * fields. fromJson is the public entry point; it delegates to fromJsonUnsafe and rethrows any
 * JSONException as IllegalArgumentException, so callers see a single unchecked failure type.
 * fromJsonUnsafe requires the "entity" object and its "type", while the other scalar entity fields
 * are read with opt lookups that fall back to defaults. getSenders builds the display line of peer
 * names, joining them with localized strings from the application context.
 */
package com.valritix.kiwi.android.notification.data;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.util.NameFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable object representing a single My Notifications item.
 */
public class MyNotification {

    /**
     * Separators used by getSenders: COMMA goes between the first names, WHITESPACE surrounds the
     * localized "and" or count text.
     */
    private static final String COMMA = ", ";
    private static final String WHITESPACE = " ";

    /**
     * The whole original activity object, kept so callers can reach fields that are not copied
     * into the fields below.
     */
    private final JSONObject activity;
    private final String type;
    private final String status;
    private final String peerId;
    private final String sendersNames;
    private final String peerImage;
    private final String timestamp;
    /**
     * Length of the entity's "peers" array; the same count selects the branch that getSenders
     * uses.
     */
    private final int peersNumber;
    private final boolean hasMessage;
    private final boolean hasComment;
    /**
     * Records whether the key exists, because commentTarget alone is "" both when the key is
     * absent and when its value is empty.
     */
    private final boolean hasCommentTarget;
    private final String commentTarget;

    /**
     * Several arguments share a type and are matched by position only, so the call in
     * fromJsonUnsafe must keep this exact order.
     */
    private MyNotification(JSONObject activity, String type, String status, String peerId,
            String names, String image, String date, int number,
            boolean message, boolean comment, boolean commentTarget, String commentTargetPhrase) {
        this.activity = activity;
        this.type = type;
        this.status = status;
        this.peerId = peerId;
        this.sendersNames = names;
        this.peerImage = image;
        this.timestamp = date;
        this.peersNumber = number;
        this.hasMessage = message;
        this.hasComment = comment;
        this.hasCommentTarget = commentTarget;
        this.commentTarget = commentTargetPhrase;
    }

    public JSONObject getActivityJSON() {
        return activity;
    }

    public String getNotificationType() {
        return type;
    }

    public String getNotificationStatus() {
        return status;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getSendersName() {
        return sendersNames;
    }

    public String getPeerImageUrl() {
        return peerImage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getPeersNumber() {
        return peersNumber;
    }

    public boolean hasMessage() {
        return hasMessage;
    }

    public boolean hasComment() {
        return hasComment;
    }

    public boolean hasCommentTarget() {
        return hasCommentTarget;
    }

    public String getCommentTarget() {
        return commentTarget;
    }

    /**
     * Leaves out the raw JSON, peerId, the three flags and the comment target.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("sendersNames", sendersNames)
                .add("peerImage", peerImage)
                .add("status", status)
                .add("timestamp", timestamp)
                .add("peersNumber", peersNumber)
                .toString();
    }

    /**
     * Constructs {@link MyNotification} from JSON. If the JSON doesn't contain the mandatory fields,
     * {@link IllegalArgumentException} is thrown.
     */
    public static MyNotification fromJson(JSONObject jsonObject) {
      	try {
        	return fromJsonUnsafe(jsonObject);
      	} catch (JSONException e) {
        	// The JSONException is kept as the cause, so the missing or mistyped key stays visible
        	// in the stack trace.
        	throw new IllegalArgumentException(e);
      	}
    }

    private static MyNotification fromJsonUnsafe(JSONObject activity) throws JSONException {

        // getJSONObject and getString throw JSONException when "entity" or its "type" is missing
        // or of the wrong kind; these are the mandatory fields.
        JSONObject entity = activity.getJSONObject("entity");
        String type = entity.getString("type");

        // optString returns "" for a missing key, so status, timestamp and peerId are never null.
        String status = entity.optString("status");
        String timestamp = entity.optString("date");
        String peerId = entity.optString("peerId");

        // Only the presence of "message" and "comment" is recorded; their values are never read
        // here.
        boolean hasMessage = entity.has("message");

        boolean hasComment = entity.has("comment");
        boolean hasCommentTarget = entity.has("commentTarget");
        String commentTarget = entity.optString("commentTarget");

        // Every peer is counted, including one whose "entity" is missing.
        int peersNumber = entity.optJSONArray("peers").length();
        // An empty peers list has no image to show
        JSONObject firstPeer = entity.optJSONArray("peers").optJSONObject(0);
        // Only the first peer's thumbnail is used; it is empty when that peer lacks "entity" or
        // "profileImage".
        JSONObject firstPeerEntity = firstPeer == null ? null : firstPeer.optJSONObject("entity");
        JSONObject firstPeerImage = firstPeerEntity == null ? null : firstPeerEntity.optJSONObject("profileImage");
        String peerImage = firstPeerImage == null ? "" : firstPeerImage.optString("thumbnail");

        String sendersNames = getSenders(entity);

        return new MyNotification(activity, type, status, peerId, sendersNames, peerImage, timestamp,
                peersNumber, hasMessage, hasComment, hasCommentTarget, commentTarget);
    }

    /**
     * Method to format names of {@link MyNotification} senders.
     */
    private static String getSenders(JSONObject entity) {
        String textToShow;
        JSONArray peers = entity.optJSONArray("peers");
        int peersNumber = peers.length();
        // The connector text comes from the application context's string resources, so the sender
        // line follows the device language.
        Context context = Application.getInstance().getApplicationContext();

        // The peer count picks the layout, for example 3 peers give "<first>, <second> <and-text>
        // <third>" and 2 peers give "<first> <and-text> <second>".
        switch (peersNumber) {
            case 0:
                textToShow = "";
                break;
            case 1:
                textToShow = NameFormatter.format(peers.optJSONObject(0).optJSONObject("entity"));
                break;
            case 2:
                textToShow = NameFormatter.format(peers.optJSONObject(0).optJSONObject("entity"))
                        + WHITESPACE + context.getString(R.string.inappnotifications_and)
                        + WHITESPACE + NameFormatter.format(peers.optJSONObject(1).optJSONObject("entity"));
                break;
            case 3:
                textToShow = NameFormatter.format(peers.optJSONObject(0).optJSONObject("entity"))
                        + COMMA + NameFormatter.format(peers.optJSONObject(1).optJSONObject("entity"))
                        + WHITESPACE + context.getString(R.string.inappnotifications_and)
                        + WHITESPACE + NameFormatter.format(peers.optJSONObject(2).optJSONObject("entity"));
                break;
            // Four or more peers: only the first two names are shown, followed by the users
            // resource formatted with the remaining count, so 5 peers pass 3.
            default:
                textToShow = NameFormatter.format(peers.optJSONObject(0).optJSONObject("entity"))
                        + COMMA + NameFormatter.format(peers.optJSONObject(1).optJSONObject("entity"))
                        + WHITESPACE + String.format(context.getString(
                        R.string.inappnotifications_users), peersNumber - 2);

        }
        return textToShow;
    }
}

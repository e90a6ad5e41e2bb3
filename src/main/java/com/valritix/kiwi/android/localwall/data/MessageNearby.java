/*
 * Adapts a parsed wall message to the getters the nearby wall uses: almost every getter reads
 * through to the WallMessagePageContent built from the same JSON. Only the message id and the
 * thanks counter are held here. The id is extracted from the JSON id field; the counter starts at
 * the content's thanks number and then changes only in this object.
 */
package com.valritix.kiwi.android.localwall.data;

import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A post on a wall: an item of the "data" array of a wall page, in the wall-message shape that
 * WallMessagePageContent reads, with the message reference in "id".
 */
public class MessageNearby {

    private final String messageId;
    private final WallMessagePageContent content;
    /**
     * Copied from the content once at construction; increments update this field alone, so
     * content.getThanksNumber() keeps the original count.
     */
    private int thanksScore;

    private MessageNearby(String messageId, WallMessagePageContent content) {
        this.messageId = messageId;
        this.content = content;
        this.thanksScore = content.getThanksNumber();
    }

    public static MessageNearby fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when id is missing; the whole object is handed to
        // WallMessagePageContent.fromJson.
        return new MessageNearby(ApiIdHelper.extractMessageId(json.getString("id")), WallMessagePageContent.fromJson(json));
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAuthorId() {
        return content.getSenderId();
    }

    public String getAuthorName() {
        return content.getAuthorName();
    }

    public String getAuthorImageThumbnail() {
        return content.getAuthorProfileImageUrlThumbnail();
    }

    public String getMessageText() {
        return content.getMessageContent();
    }

    public String getMessageImageThumbnail() {
        return content.getMessageImageThumbnail();
    }

    public String getMessageImageFull() {
        return content.getMessageImageFull();
    }

    public Date getTimestamp() {
        return content.getTimestamp();
    }

    public int getCommentsCount() {
        return content.getCommentsCount();
    }

    public int getThanksScore() {
        return thanksScore;
    }

    public int incrementAndGetThanksCounter() {
        // Pre-increment returns the new value: a score of 4 becomes and returns 5. Nothing limits
        // how often it is called.
        return ++thanksScore;
    }

    public boolean isThanked() {
        return content.isThanked();
    }

    public void setMessageThanked(boolean thanked) {
        // Writes to the shared content, unlike the thanks counter, so isThanked reflects it at
        // once.
        content.setThanked(thanked);
    }

    public String getDistance() {
        return content.getDistance();
    }

    public String getDistanceInterval() {
        return content.getDistanceInterval();
    }

    public int getDistanceMetersLess() {
        return content.getDistanceMetersLess();
    }

    public int getDistanceMetersGreater() {
        return content.getDistanceMetersGreater();
    }

    public String getYoutubeId() {
        return content.getYoutubeVideoId();
    }

    public boolean isPostedOnFacebook() {
        return content.isPostedOnFacebook();
    }
}

/*
 * Turns a JSON array of wall-message comments into an immutable list of Comment objects, each
 * holding the sender's name, id and image, the text, an ISO timestamp and the thanks state. The
 * public array parser hands off to a private loop, which parses each element with the
 * single-object parser. Any JSONException is rethrown as an IllegalArgumentException, so callers
 * see one unchecked failure for the whole array. Parsing reads the logged user id from the
 * application's user session for every element. After construction only the thanks count and the
 * thanked flag change, through the setter and the two counter methods.
 */
package com.valritix.kiwi.android.wallcomments.data;

import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.Application;

import java.util.Date;
import java.util.List;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private final String firstName;
    private final String lastName;
    private final String commentContent;

    /**
     * ISO date and time
     */
    private final String timestamp;
    private final String senderId;
    private final String profileImageFull;
    // For example /user/1001/wallMessage/2002/comment/3003
    // A user id of 0 in the reference stands for the logged user
    // and is replaced by the logged user id. For example :
    // /user/0/wallMessage/2002/comment/3003.
    private final String commentReference;
    /**
     * Mutable, unlike the other fields, and changed only by incrementThanksCounter and
     * decrementThanksCounter.
     */
    private int thanksNumber;
    /**
     * Changed independently of thanksNumber: setThanked leaves the count alone, and nothing ties
     * the flag to the counter.
     */
    private boolean isThanked;
    private final boolean isCorporate;

    public Comment(String firstName, String lastName, String senderId,
                   String profileImageFull, String commentReference, String commentContent,
                   String timestamp, int thanksNumber, boolean isThanked, boolean isCorporate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.senderId = senderId;
        this.profileImageFull = profileImageFull;
        this.commentReference = commentReference;
        this.commentContent = commentContent;
        this.timestamp = timestamp;
        this.thanksNumber = thanksNumber;
        this.isThanked = isThanked;
        this.isCorporate = isCorporate;
    }

    /**
     * One malformed element aborts the whole parse, so no partial list is returned; the
     * IllegalArgumentException wraps the original JSONException as its cause.
     */
    public static List<Comment> fromJson(JSONArray json) {
        try {
            return fromJsonUnsafe(json);

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Comment> fromJsonUnsafe(JSONArray jsonArray) throws JSONException {
        // Guava's builder yields an immutable list, so callers cannot add or remove comments from
        // the result.
        ImmutableList.Builder<Comment> builder = ImmutableList.builder();
        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            builder.add(fromJson(json));
        }

        return builder.build();
    }

    /**
     * Only "entity" and "entity.senderInfo" are required, and getJSONObject throws if either is
     * missing. Every other field falls back to an org.json default: "" for strings, 0 for the
     * thanks count and false for the flags.
     */
    private static Comment fromJson(JSONObject json) throws JSONException {
        JSONObject entity = json.getJSONObject("entity");

        JSONObject senderInfo = entity.getJSONObject("senderInfo");
        JSONObject senderProfileImage = entity.optJSONObject("senderProfileImage");

        String firstName = senderInfo.optString("firstName");
        String lastName = senderInfo.optString("lastName");
        String senderId = entity.optString("senderId");
        String profileImageFull = "";

        // The URL stays "" when the sender has no image object, or when that object has no "full"
        // key.
        if (senderProfileImage != null && senderProfileImage.has("full")) {
            profileImageFull = senderProfileImage.optString("full");
        }

        // The id comes from the application singleton's session when the comment is parsed, not
        // when the reference is used later.
        String loggedUserId = Application.getInstance().getUserSession().getSession().getUserId();

        // String.replace substitutes every occurrence of "/user/0/", and a reference without that
        // segment is kept unchanged. With logged user 42, the example above becomes
        // /user/42/wallMessage/2002/comment/3003.
        String commentReference = json.optString("id").replace(
                "/user/0/", "/user/" + loggedUserId + "/"
        );

        String commentContent = entity.optString("content");
        String timestamp = entity.optString("sent");
        boolean isThanked = entity.optBoolean("thanked");
        int thanksNumber = entity.optInt("thanks");
        boolean isCorporate = entity.optBoolean("isCorporate", false);

        return new Comment(
                firstName, lastName, senderId, profileImageFull, commentReference, commentContent,
                timestamp, thanksNumber, isThanked, isCorporate
        );
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Parses the stored ISO string through ISODateFormatter on every call; no Date is cached.
     */
    public Date getTimestamp() {
        return ISODateFormatter.parseISODateAndTime(timestamp);
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * Joins with one space even when a part is empty, so a missing last name gives a trailing
     * space, e.g. "Ana ".
     */
    public String getAuthorName() {
        return firstName + " " + lastName;
    }

    public String getCommentReference() {
        return commentReference;
    }

    public String getProfileImageUrl() {
        return profileImageFull;
    }

    public int getThanksNumber() {
        return thanksNumber;
    }

    public boolean isThanked() {
        return isThanked;
    }

    public void setThanked(boolean isThanked) {
        this.isThanked = isThanked;
    }

    /**
     * Neither counter method enforces a lower or upper bound.
     */
    public void incrementThanksCounter() {
        thanksNumber++;
    }

    public void decrementThanksCounter() {
        thanksNumber--;
    }

    public boolean isCorporate() {
        return isCorporate;
    }

}

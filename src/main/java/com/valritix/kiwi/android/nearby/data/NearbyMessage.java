/*
 * Holds one message entry of the nearby content list. It is built either directly through the
 * constructor or from a JSON object via fromJson, which delegates to fromJsonUnsafe and rethrows
 * any checked JSONException as an IllegalArgumentException. Most fields are fixed at construction.
 * Only the thanks count, the thanked flag and the animation flag change afterwards, so a caller
 * recording a thank has to update the count and the flag separately. Filter and distance data go
 * to the NearbyContent superclass together with the message id.
 */
package com.valritix.kiwi.android.nearby.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyMessage extends NearbyContent {

    private final String text;

    private final String authorFirstName;
    private final String authorLastName;
    private final String postedTime;

    private final String messageImageThumbnail;
    private final String messageImageFull;

    private final String authorProfileImageThumbnail;
    private final String authorProfileImageFull;

    private final String messageId;
    private final int commentsCount;
    /**
     * Not final because incrementAndGetThanksCounter raises it in place; commentsCount, by
     * contrast, keeps its constructed value for the object's lifetime.
     */
    private int thanksCount;
    private final String authorId;

    private final boolean canOpenMessage;
    private final boolean canOpenAuthorProfile;
    private final boolean canHideMessage;
    private final boolean canReportMessage;
    private final boolean canThankMessage;

    /**
     * Changed only through setIsMessageThanked; incrementing the thanks count leaves it untouched.
     */
    private boolean isMessageThanked;

    /**
     * Set to true by the constructor for every new instance and stays so until
     * setShowAnimation(false) is called.
     */
    private boolean showAnimation;

    public NearbyMessage(
            List<String> filterAs,
            String showAs,
            String distanceLabel,
            int distanceMetersLess,
            int distanceMetersGreater,
            String text,
            String authorFirstName,
            String authorLastName,
            String postedTime,

            String messageImageThumbnail,
            String messageImageFull,

            String authorProfileImageThumbnail,
            String authorProfileImageFull,

            String messageId,
            int commentsCount,
            int thanksCount,
            String authorId,
            boolean canOpenMessage,
            boolean canOpenAuthorProfile,
            boolean canHideMessage,
            boolean canReportMessage,
            boolean canThankMessage,
            boolean isMessageThanked
    ) {
        // messageId is passed as the superclass id and also kept in this class's own messageId
        // field, so getMessageId returns the same value given here.
        super(messageId, filterAs, showAs, distanceLabel, distanceMetersLess, distanceMetersGreater);
        this.text = text;
        this.authorFirstName = authorFirstName;
        this.authorLastName = authorLastName;
        this.postedTime = postedTime;

        this.messageImageThumbnail = messageImageThumbnail;
        this.messageImageFull = messageImageFull;

        this.authorProfileImageThumbnail = authorProfileImageThumbnail;
        this.authorProfileImageFull = authorProfileImageFull;

        this.messageId = messageId;
        this.commentsCount = commentsCount;
        this.thanksCount = thanksCount;
        this.authorId = authorId;
        this.canOpenMessage = canOpenMessage;
        this.canOpenAuthorProfile = canOpenAuthorProfile;
        this.canHideMessage = canHideMessage;
        this.canReportMessage = canReportMessage;
        this.canThankMessage = canThankMessage;
        this.isMessageThanked = isMessageThanked;
        this.showAnimation = true ;
    }

    @Override
    public List<String> getFilterAs() {
        return super.getFilterAs();
    }

    @Override
    public String getShowAs() {
        return super.getShowAs();
    }

    @Override
    public String getDistanceLabel() {
        return super.getDistanceLabel();
    }

    public String getText() {
        return text;
    }

    /**
     * Joins the names with one space; fromJson turns a missing name into an empty string, so a
     * message whose author has only firstName "Ann" yields "Ann " with a trailing space.
     */
    public String getAuthorFullName() {
        return authorFirstName + " " + authorLastName;
    }

    public String getAuthorFirstName() {
        return authorFirstName;
    }

    public String getAuthorLastName() {
        return authorLastName;
    }

    public String getPostedTime() {
        return postedTime;
    }

    /**
     * Parses the stored postedTime anew on every call; since fromJsonUnsafe keeps only its first
     * 19 characters, anything after the seconds in the JSON value never reaches the parser.
     */
    public Date getPostedTimeDate() {
        return ISODateFormatter.newParseISODateAndTime(postedTime);
    }

    public String getMessageImageThumbnail() {
        return messageImageThumbnail;
    }

    public String getMessageImageFull() {
        return messageImageFull;
    }

    public String getAuthorProfileImageThumbnail() {
        return authorProfileImageThumbnail;
    }

    public String getAuthorProfileImageFull() {
        return authorProfileImageFull;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getThanksCount() {
        return thanksCount;
    }

    /**
     * Pre-increments, so a count of 4 becomes 5 and 5 is returned; the thanked flag is not changed
     * here.
     */
    public int incrementAndGetThanksCounter() {
        return ++thanksCount;
    }

    public String getAuthorId() {
        return authorId;
    }

    public boolean canOpenMessage() {
        return canOpenMessage;
    }

    public boolean canOpenAuthorProfile() {
        return canOpenAuthorProfile;
    }

    public boolean canHideMessage() {
        return canHideMessage;
    }

    public boolean canReportMessage() {
        return canReportMessage;
    }

    public boolean canThankMessage() {
        return canThankMessage;
    }

    public void setIsMessageThanked(boolean isMessageThanked) {
        this.isMessageThanked = isMessageThanked;
    }

    public boolean isThanked() {
        return isMessageThanked;
    }

    public boolean showAnimation() { return showAnimation; }

    public void setShowAnimation(boolean show) {
        showAnimation = show;
    }

    /**
     * A JSONException, for instance from a first images.data entry that is not an object, becomes
     * an IllegalArgumentException carrying it as the cause; runtime exceptions from fromJsonUnsafe
     * pass through unwrapped.
     */
    public static NearbyMessage fromJson(JSONObject jsonObject) {
        try {
            return fromJsonUnsafe(jsonObject);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads through opt accessors, so absent strings become empty, absent ints 0 and absent flags
     * false, while getJSONObject on images.data throws JSONException if its first entry is not an
     * object. It requires a filterAs array, an author object and a postedTime of at least 19
     * characters, because each is used without a null or length check.
     */
    private static NearbyMessage fromJsonUnsafe(JSONObject jsonObject) throws JSONException {

        JSONArray filterAsArray = jsonObject.optJSONArray("filterAs");
        List<String> filterAs = new ArrayList<>();
        for (int i = 0; i < filterAsArray.length(); i++) {
            filterAs.add(filterAsArray.optString(i));
        }
        String showAs = jsonObject.optString("showAs");
        String distanceLabel = jsonObject.optString("distanceLabel");

        JSONObject distanceRange = jsonObject.optJSONObject("distanceRange");

        // Both distance bounds default to 0 when distanceRange is absent, and each one also does
        // when only its own key is missing.
        int distanceMetersLess = 0;
        int distanceMetersGreater = 0;
        if (distanceRange != null) {
            distanceMetersLess = distanceRange.optInt("less", 0);
            distanceMetersGreater = distanceRange.optInt("greater", 0);
        }

        String text = jsonObject.optString("text");

        JSONObject author = jsonObject.optJSONObject("author");
        JSONObject messageImage = jsonObject.optJSONObject("images");

        String authorFirstName = author.optString("firstName");
        String authorLastName = author.optString("lastName");
        String authorId = author.optString("authorId");

        // Profile image URLs stay empty strings when author has no profileImage object.
        String authorProfileImageThumbnail = "";
        String authorProfileImageFull = "";

        JSONObject authorProfileImage = author.optJSONObject("profileImage");
        if (authorProfileImage != null) {
            authorProfileImageThumbnail = authorProfileImage.optString("thumbnail");
            authorProfileImageFull = authorProfileImage.optString("full");
        }

        // Keeps only the first 19 characters (date and time) of the posted timestamp
        String postedTime = jsonObject.optString("postedTime").substring(0, 19);

        String messageImageThumbnail = "";
        String messageImageFull = "";
        // Only the first entry of images.data is used; a missing images object, missing data array
        // or empty array leaves both message image fields empty.
        if (messageImage != null && messageImage.optJSONArray("data") != null && messageImage.optJSONArray("data").length() != 0) {
            messageImageThumbnail = messageImage.optJSONArray("data").getJSONObject(0).optString("thumbnail");
            messageImageFull = messageImage.optJSONArray("data").getJSONObject(0).optString("full");
        }

        String messageId = jsonObject.optString("messageId");
        int commentsCount = jsonObject.optInt("commentsCount");
        int thanksCount = jsonObject.optInt("thanksCount");

        boolean canOpenAuthorProfile = jsonObject.optBoolean("canOpenAuthorProfile", false);
        boolean canOpenMessage = jsonObject.optBoolean("canOpenMessage", false);
        boolean canHideMessage = jsonObject.optBoolean("canHideMessage", false);
        boolean canReportMessage = jsonObject.optBoolean("canReportMessage", false);
        boolean canThankMessage = jsonObject.optBoolean("canThankMessage", false);
        // The JSON key isThanked feeds isMessageThanked; every permission flag above is false
        // unless the JSON explicitly supplies it.
        boolean isMessageThanked = jsonObject.optBoolean("isThanked", false);

        return new NearbyMessage(
                filterAs,
                showAs,
                distanceLabel,
                distanceMetersLess,
                distanceMetersGreater,
                text,
                authorFirstName,
                authorLastName,
                postedTime,
                messageImageThumbnail,
                messageImageFull, 
                authorProfileImageThumbnail,
                authorProfileImageFull,
                messageId,
                commentsCount,
                thanksCount,
                authorId,
                canOpenMessage,
                canOpenAuthorProfile,
                canHideMessage,
                canReportMessage,
                canThankMessage,
                isMessageThanked
        );
    }
}

/*
 * Parses one wall-message JSON object into what a message page shows: author name and images,
 * text, an optional YouTube video id, the first attached image, distance, timestamp, and the
 * comment and thanks counts. The public fromJson wraps the parsing routine and turns any
 * JSONException into an IllegalArgumentException. During parsing, searchForYoutubeVideoId removes
 * the matched YouTube link text from the message, and the ISO date is parsed once, so those
 * getters return stored values. The distance getters build display text from the stored label and
 * meter bounds at call time, using app resources. Only the thanked flag can change after
 * construction.
 */
package com.valritix.kiwi.android.wallcomments.data;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.util.NameFormatter;
import com.valritix.kiwi.android.util.YoutubeHelper;

import java.util.Date;
import java.util.regex.Matcher;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallMessagePageContent {

    private final String authorName;
    private final String authorRef;
    private final String authorImageUrlFull;
    private final String authorImageUrlThumbnail;

    private final String distanceLabel;
    /**
     * Bounds of the distance range in meters; each is -1 when the JSON has no "distanceRange" or
     * that object lacks the key.
     */
    private final int distanceMetersLess;
    private final int distanceMetersGreater;

    private final String message;
    private final String imageFull;
    private final String imageThumbnail;

    private final String youtubeVideoId;

    /**
     * Date the message was sent
     */
    private final Date timestamp;
    private final String senderId;

    private final int commentsCount;
    private final int thanksNumber;
    /**
     * Unlike the final thanksNumber, only this flag can change, so setThanked never alters the
     * count that was parsed.
     */
    private boolean isThanked;

    /**
     * True if the message is published on Facebook
     */
    private final boolean postOnFacebook;

    public WallMessagePageContent(
            String authorRef, String authorName, String authorImageUrlFull,
            String authorImageUrlThumbnail, String distanceLabel, int distanceMetersLess,
            int distanceMetersGreater, String message, Date timestamp, String senderId,
            String imageFull, String imageThumbnail, String youtubeVideoId, int commentsCount,
            int thanksNumber, boolean isThanked, boolean postOnFacebook) {
        this.authorRef = authorRef;
        this.authorName = authorName;
        this.authorImageUrlFull = authorImageUrlFull;
        this.authorImageUrlThumbnail = authorImageUrlThumbnail;
        this.distanceLabel = distanceLabel;
        this.distanceMetersLess = distanceMetersLess;
        this.distanceMetersGreater = distanceMetersGreater;
        this.message = message;
        this.timestamp = timestamp;
        this.senderId = senderId;
        this.imageFull = imageFull;
        this.imageThumbnail = imageThumbnail;
        this.youtubeVideoId = youtubeVideoId;
        this.commentsCount = commentsCount;
        this.thanksNumber = thanksNumber;
        this.isThanked = isThanked;
        this.postOnFacebook = postOnFacebook;
    }

    public static WallMessagePageContent fromJson(JSONObject json) {
        try {
            return fromJsonUnsafe(json);

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The "extra", "sender" and "extra.senderInfo" objects are required and throw when absent. All
     * other keys fall back to "", 0, false or -1.
     */
    private static WallMessagePageContent fromJsonUnsafe(JSONObject json) throws JSONException {
        JSONObject extra = json.getJSONObject("extra");
        JSONObject sender = json.getJSONObject("sender");
        JSONArray messageImages = json.optJSONArray("messageImages");

        JSONObject senderProfileImage = json.optJSONObject("senderProfileImage");

        JSONObject senderInfo = extra.getJSONObject("senderInfo");

        String authorRef = sender.optString("id");

        String firstName = senderInfo.optString("firstName");
        String lastName = senderInfo.optString("lastName");
        String authorName = NameFormatter.format(firstName, lastName);

        // Index 0 holds the message with the link text removed, and index 1 holds the video id, or
        // "" when there is no link.
        String[] messageAndVideo = searchForYoutubeVideoId(json.optString("content"));
        String message = messageAndVideo[0];

        String youtubeVideoId = messageAndVideo[1];

        Date timestamp = formatMessageDate(json.optString("sent"));
        String senderId = extra.optString("senderId");

        int commentsCount = json.optInt("commentsCount");
        int thanksNumber = json.optInt("thanks");
        boolean isThanked = json.optBoolean("thanked");
        boolean postOnFacebook = json.optBoolean("postOnFacebook");

        // Both author image URLs are "" when the sender has no profile image object.
        String authorImageFull = senderProfileImage == null ? "" : senderProfileImage.optString("full");
        String authorImageThumbnail = senderProfileImage == null ? "" : senderProfileImage.optString("thumbnail");
        String distanceLabel = json.optString("distanceLabel");

        JSONObject distanceRange = json.optJSONObject("distanceRange");
        int distanceMetersLess = -1;
        int distanceMetersGreater = -1;
        if (null != distanceRange) {
            distanceMetersLess = distanceRange.optInt("less", -1);
            distanceMetersGreater = distanceRange.optInt("greater", -1);
        }

        String imageFull = "";
        String imageThumbnail = "";
        // Only the first attached image is kept; any further entries in messageImages are ignored.
        if (messageImages != null && messageImages.length() > 0) {
            imageFull = messageImages.optJSONObject(0).optString("full");
            imageThumbnail = messageImages.optJSONObject(0).optString("thumbnail");
        }

        return new WallMessagePageContent(
                authorRef, authorName, authorImageFull, authorImageThumbnail, distanceLabel,
                distanceMetersLess, distanceMetersGreater, message, timestamp, senderId,
                imageFull, imageThumbnail, youtubeVideoId, commentsCount, thanksNumber, isThanked,
                postOnFacebook
        );
    }

    /** The message without its first YouTube link, and that link's video id ("" when none). */
    public static String[] searchForYoutubeVideoId(String rawMessage) {
        String[] content = new String[]{"", ""};

        // find() takes only the first match, and group(1) is the video id captured by the helper's
        // pattern.
        Matcher matcher = YoutubeHelper.YOUTUBE_ID_PATTERN.matcher(rawMessage);
        if (matcher.find()) {
            content[1] = matcher.group(1);
            // String.replace removes every occurrence of the exact matched text, so a link
            // repeated verbatim disappears each time, while a different second link stays in the
            // message.
            content[0] = rawMessage.replace(matcher.group(), "");

        } else {
            content[1] = "";
            content[0] = rawMessage;
        }

        return content;
    }

    /**
     * Called once during parsing, so the getter returns the stored Date instead of reparsing it.
     */
    private static Date formatMessageDate(String isoDate) {
        return ISODateFormatter.parseISODateAndTime(isoDate);
    }

    public String getAuthorRef() {
        return authorRef;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorProfileImageUrlFull() {
        return authorImageUrlFull;
    }

    public String getAuthorProfileImageUrlThumbnail() {
        return authorImageUrlThumbnail;
    }

    public String getMessageContent() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessageImageFull() {
        return imageFull;
    }

    public String getMessageImageThumbnail() {
        return imageThumbnail;
    }

    /**
     * The labels NEAR, MEDIUM and FAR map to localized strings. Any other label, including "" when
     * the key was missing, is returned unchanged.
     */
    public String getDistance() {
        return ("NEAR".equals(distanceLabel))
                ? Application.getInstance().getResources().getString(R.string.distance_near) :
                ("MEDIUM".equals(distanceLabel))
                        ? Application.getInstance().getResources().getString(R.string.distance_medium) :
                        ("FAR".equals(distanceLabel))
                                ? Application.getInstance().getResources().getString(R.string.distance_far) : distanceLabel;
    }

    public int getDistanceMetersLess() {
        return distanceMetersLess;
    }

    /**
     * Integer division truncates: 2500 m gives 2 km, and the default -1 or any value below 1000
     * gives 0. The zero check returns the same 0 the division would.
     */
    public int getDistanceKmLess() {
        return (distanceMetersLess == 0) ? distanceMetersLess : distanceMetersLess / 1000;
    }

    public int getDistanceMetersGreater() {
        return distanceMetersGreater;
    }

    public int getDistanceKmGreater() {
        return (distanceMetersGreater == 0) ? distanceMetersGreater : distanceMetersGreater / 1000;
    }

    /**
     * Builds "greater-less" in km, or "+greater" when the less bound rounds to 0. For example,
     * greater 2000 and less 5000 give "2-5Km"; greater 10000 and less 0 give "+10Km"; the defaults
     * -1 and -1 both truncate to 0 and give "".
     */
    public String getDistanceInterval() {
        return (getDistanceKmLess() == 0 && getDistanceKmGreater() == 0)
                ? ""
                : (getDistanceKmLess() == 0) ?
                "+" + getDistanceKmGreater() + "Km"
                : getDistanceKmGreater() + "-" + getDistanceKmLess() + "Km";
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getThanksNumber() {
        return thanksNumber;
    }

    public boolean isThanked() {
        return isThanked;
    }

    /**
     * Updates only the flag; getThanksNumber keeps returning the parsed count.
     */
    public void setThanked(boolean isThanked) {
        this.isThanked = isThanked;
    }

    /**
     * Reflects the "postOnFacebook" key, and is false when the key is absent.
     */
    public boolean isPostedOnFacebook() {
        return postOnFacebook;
    }

}

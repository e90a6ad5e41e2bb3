/*
 * Parses a peer's profile response into a snapshot for the profile page, with a few thanks values
 * that can still change. fromJson takes an object with a "profile" part (name, images, corporate
 * data and personal fields) and an "extra" part (relationship flags, counts and the last message).
 * It runs each extract helper over these parts and passes every result to the private constructor.
 * Personal text fields are kept in one map of non-empty values keyed by their JSON names, and the
 * getters turn each entry into an Optional PrivacyProfileField that tells missing, hidden and
 * visible values apart. Only setMessageThanked and the two thanks-count methods change state after
 * parsing.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.api.ApiIdHelper;

import java.util.Date;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerProfilePageContent {

    public enum Gender { MALE, FEMALE, UNKNOWN }

    /**
     * Value the server sends in place of a field the peer keeps private; the two optional-field
     * helpers below treat it differently.
     */
    private static final String PRIVATE_PLACEHOLDER = "[private]";

    /**
     * JSON keys under "profile", also used as keys into stringFields, so each getter's constant
     * must match the server's name exactly.
     */
    private static final String SEX = "sex";
    private static final String EMAIL = "email";
    private static final String RELATIONSHIP_STATUS = "relationship";
    private static final String WEBSITE = "webSite";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String JOB = "occupation";
    private static final String INSTITUTION = "institution";
    private static final String INTERESTS = "interests";
    private static final String CURRENT_CITY = "currentCity";
    private static final String BIRTH_TOWN = "birthCity";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String TWITTER_ID = "twitterId";
    private static final String SKYPE_ID = "skypeId";
    private static final String GOOGLE_PLUS_ID = "googlePlusId";
    private static final String BIRTHDAY = "bornDate";
    private static final String COUNTRY = "country";
    private static final String YEAR_OF_DEGREE = "yearOfDegree";
    private static final String JOB_SECTOR = "jobSector";
    private static final String DEPARTMENT = "department";
    private static final String OTHER_NETWORKS = "otherNetworks";
    private static final String LINKEDIN_URL = "linkedinProfileUrl";

    /**
     * ISO date-time string of the last message's "sent" value, or the time of parsing when there
     * is no last message.
     */
    private final String messageTimestamp;

    private final String messageText;

    private final String messageImageId;

    private final String messageImageFull;

    private final String messageImageThumbnail;

    /**
     * Keys copied from "profile" into stringFields by extractStringFields. LINKEDIN_URL is left
     * out because it is read from "extra" instead; listing it here too would put the same key into
     * the ImmutableMap builder twice when both values are non-empty, and build() rejects duplicate
     * keys.
     */
    private static final String[] jsonStringFields = { SEX, EMAIL, RELATIONSHIP_STATUS, WEBSITE, PHONE_NUMBER,
            JOB, INSTITUTION, INTERESTS, CURRENT_CITY, BIRTH_TOWN, FACEBOOK_ID, TWITTER_ID, SKYPE_ID, GOOGLE_PLUS_ID,
            BIRTHDAY, COUNTRY, YEAR_OF_DEGREE, JOB_SECTOR, DEPARTMENT, OTHER_NETWORKS };

    private final boolean isCorporate;

    private final String name;

    private final String profileImageFull;

    private final String profileImageThumbnail;

    private final boolean blocked;

    private final boolean friend;

    private final boolean facebookFriend;

    /**
     * Raw "requesting" string from extra, empty when absent; only "HAS_REQUESTED" and
     * "I_REQUESTED" have meaning to the getters.
     */
    private final String requesting;

    private final String messageId;

    private final String messageReference;

    /**
     * Localized label chosen by extractDistanceLabel, not a number.
     */
    private final String messageDistance;

    /**
     * Bounds of the last message's distance range in meters, 0 when the range is absent;
     * getDistanceInterval shows how they combine.
     */
    private final int messageDistanceMetersGreater;

    private final int messageDistanceMetersLess;

    /**
     * Not final, so setMessageThanked can change it after parsing.
     */
    private boolean messageIsThanked;

    private final int thanksCount;

    private final int messageCommentsCount;

    /**
     * Not final; incrementAndGetThanksCount and decrementAndGetThanksCount adjust it in place. It
     * is the per-message count, separate from thanksCount, which comes from the peer's
     * "thanksScore".
     */
    private int messageThanksCount;

    private final int kiwiCommonFriendsCount;

    private final int facebookCommonFriendsCount;

    /**
     * Holds only non-empty values, keyed by the JSON names above; a missing key means the server
     * sent nothing or an empty string for that field.
     */
    private final ImmutableMap<String, String> stringFields;

    private final String corporateBio;

    private final String corporateAddress;

    private final String corporateAddressMapUrl;

    /**
     * Read as longs from the location's latitudeE6 and longitudeE6 keys, 0 when there is no
     * location object.
     */
    private final long corporateAddressLat;

    private final long corporateAddressLon;

    /**
     * Only fromJsonUnsafe calls this. The parameter order differs from the field order
     * (messageDate comes after the image fields, metersLess before metersGreater), so a new field
     * must be placed at the same position in both the signature and the call.
     */
    private PeerProfilePageContent(boolean isCorporate,
                                   String name,
                                   String profileImageFull,
                                   String profileImageThumbnail,
                                   boolean blocked,
                                   boolean friend,
                                   boolean facebookFriend,
                                   String requesting,
                                   String messageText,
                                   String messageImageId,
                                   String messageImageFull,
                                   String messageImageThumbnail,
                                   String messageDate,
                                   String messageId,
                                   String messageReference,
                                   String corporateBio,
                                   String corporateAddress,
                                   String corporateAddressMapUrl,
                                   long corporateAddressLatitude,
                                   long corporateAddressLongitude,
                                   boolean messageIsThanked,
                                   int thanksCount,
                                   int kiwiCommonFriendsCount,
                                   int facebookCommonFriendsCount,
                                   int messageCommentsCount,
                                   int messageThanksCount,
                                   String messageDistance,
                                   int messageDistanceMetersLess,
                                   int messageDistanceMetersGreater,
                                   ImmutableMap<String,String> stringFields) {
        this.isCorporate = isCorporate;
        this.name = name;
        this.profileImageFull = profileImageFull;
        this.profileImageThumbnail = profileImageThumbnail;
        this.blocked = blocked;
        this.friend = friend;
        this.facebookFriend = facebookFriend;
        this.requesting = requesting;
        this.messageTimestamp = messageDate;
        this.messageText = messageText;
        this.messageImageId = messageImageId;
        this.messageImageFull = messageImageFull;
        this.messageImageThumbnail = messageImageThumbnail;
        this.messageId = messageId;
        this.messageReference = messageReference;
        this.messageDistance = messageDistance;
        this.messageDistanceMetersGreater = messageDistanceMetersGreater;
        this.messageDistanceMetersLess = messageDistanceMetersLess;
        this.corporateBio = corporateBio;
        this.corporateAddress = corporateAddress;
        this.corporateAddressMapUrl = corporateAddressMapUrl;
        this.corporateAddressLat = corporateAddressLatitude;
        this.corporateAddressLon = corporateAddressLongitude;
        this.messageIsThanked = messageIsThanked;
        this.thanksCount = thanksCount;
        this.messageCommentsCount = messageCommentsCount;
        this.messageThanksCount = messageThanksCount;
        this.kiwiCommonFriendsCount = kiwiCommonFriendsCount;
        this.facebookCommonFriendsCount = facebookCommonFriendsCount;
        this.stringFields = stringFields;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageFull() {
        return profileImageFull;
    }

    public String getProfileImageThumbnail() {
        return profileImageThumbnail;
    }

    /**
     * Returns the raw "sex" string, or null when it was absent or empty; the value is not mapped
     * onto the Gender enum.
     */
    public String getGender() {
        return stringFields.get(SEX);
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFacebookFriend() {
        return facebookFriend;
    }

    public boolean isMessageThanked() {
        return messageIsThanked;
    }

    /**
     * Compares against a fixed string from the server; an empty or any other value makes both this
     * and isRequestingByMe false.
     */
    public boolean isRequestingByPeer() {
        return "HAS_REQUESTED".equals(requesting);
    }

    public boolean isRequestingByMe() {
        return "I_REQUESTED".equals(requesting);
    }

    public boolean isRequesting() {
        return isRequestingByPeer() || isRequestingByMe();
    }

    /**
     * Gives three outcomes: no entry gives absent, the private placeholder gives a hidden field,
     * and anything else gives a visible field. For example, an email of "[private]" yields a
     * present Optional whose field reports isHiddenForPrivacy.
     */
    private Optional<PrivacyProfileField<String>> getOptionalPrivacyStringField(String field) {
        String value = stringFields.get(field);
        if (value == null) {
            return Optional.absent();
        } else if (PRIVATE_PLACEHOLDER.equals(value)) {
            return Optional.of(PrivacyProfileField.<String>hiddenForPrivacy());
        } else {
            return Optional.of(PrivacyProfileField.create(value));
        }
    }

    /**
     * Unlike the privacy variant, this treats the placeholder as if the field were missing, so the
     * getters that use it never return a hidden field.
     */
    private Optional<PrivacyProfileField<String>> getOptionalStringField(String field) {
        String value = stringFields.get(field);
        if (value == null || PRIVATE_PLACEHOLDER.equals(value)) {
            return Optional.absent();
        } else {
            return Optional.of(PrivacyProfileField.create(value));
        }
    }

    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * Parses the stored string on every call; when there was no last message, the result is the
     * time at which the profile was parsed.
     */
    public Date getMessageDateTimestamp() {
        return ISODateFormatter.parseISODateAndTime(messageTimestamp);
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageReference() {
        return messageReference;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageImageId() {
        return messageImageId;
    }

    public String getMessageImageFull() {
        return messageImageFull;
    }

    public String getMessageImageThumbnail() {
        return messageImageThumbnail;
    }

    public int getMessageCommentsCount() {
        return messageCommentsCount;
    }

    public int getMessageThanksCount() {
        return messageThanksCount;
    }

    /**
     * The getters from here through getLinkedinUrl tell a hidden value apart from a missing one.
     */
    public Optional<PrivacyProfileField<String>> getEmail() {
        return getOptionalPrivacyStringField(EMAIL);
    }

    public Optional<PrivacyProfileField<String>> getWebsite() {
        return getOptionalPrivacyStringField(WEBSITE);
    }

    public Optional<PrivacyProfileField<String>> getPhoneNumber() {
        return getOptionalPrivacyStringField(PHONE_NUMBER);
    }

    public Optional<PrivacyProfileField<String>> getBirthTown() {
        return getOptionalPrivacyStringField(BIRTH_TOWN);
    }

    public Optional<PrivacyProfileField<String>> getCurrentCity() {
        return getOptionalPrivacyStringField(CURRENT_CITY);
    }

    public Optional<PrivacyProfileField<String>> getJob() {
        return getOptionalPrivacyStringField(JOB);
    }

    public Optional<PrivacyProfileField<String>> getInstitution() {
        return getOptionalPrivacyStringField(INSTITUTION);
    }

    public Optional<PrivacyProfileField<String>> getFacebookId() {
        return getOptionalPrivacyStringField(FACEBOOK_ID);
    }

    public Optional<PrivacyProfileField<String>> getSkypeName() {
        return getOptionalPrivacyStringField(SKYPE_ID);
    }

    public Optional<PrivacyProfileField<String>> getTwitterId() {
        return getOptionalPrivacyStringField(TWITTER_ID);
    }

    public Optional<PrivacyProfileField<String>> getGooglePlusId() {
        return getOptionalPrivacyStringField(GOOGLE_PLUS_ID);
    }

    public Optional<PrivacyProfileField<String>> getLinkedinUrl() {
        return getOptionalPrivacyStringField(LINKEDIN_URL);
    }

    /**
     * The getters from here on report a private value as absent.
     */
    public Optional<PrivacyProfileField<String>> getBirthday() {
        return getOptionalStringField(BIRTHDAY);
    }

    public Optional<PrivacyProfileField<String>> getRelationshipStatus() {
        return getOptionalStringField(RELATIONSHIP_STATUS);
    }

    public Optional<PrivacyProfileField<String>> getInterests() {
        return getOptionalStringField(INTERESTS);
    }

    public Optional<PrivacyProfileField<String>> getOtherNetworks() {
        return getOptionalStringField(OTHER_NETWORKS);
    }

    public Optional<PrivacyProfileField<String>> getCountry() { return getOptionalStringField(COUNTRY); }

    public Optional<PrivacyProfileField<String>> getDepartment() { return getOptionalStringField(DEPARTMENT); }

    public Optional<PrivacyProfileField<String>> getJobSector() { return getOptionalStringField(JOB_SECTOR); }

    public Optional<PrivacyProfileField<String>> getYearOfDegree() { return getOptionalStringField(YEAR_OF_DEGREE); }

    public int getThanksCount() {
        return thanksCount;
    }

    public int getKiwiCommonFriendsCount() {
        return kiwiCommonFriendsCount;
    }

    public int getFacebookCommonFriendsCount() {
        return facebookCommonFriendsCount;
    }

    /**
     * Public entry point. Any JSONException from parsing, for instance a last message without an
     * "id", is rethrown wrapped in IllegalArgumentException.
     */
    public static PeerProfilePageContent fromJson(JSONObject json)  {
        try {
            return fromJsonUnsafe(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static PeerProfilePageContent fromJsonUnsafe(JSONObject json) throws JSONException {

        // The code below calls methods on profile and extra without null checks, so both parts
        // must be present in the input.
        final JSONObject profile = json.optJSONObject("profile");
        final JSONObject extra = json.optJSONObject("extra");
        final JSONObject profileImage = profile.optJSONObject("profileImage");
        final String name = extractFullName(profile);
        // Defaults to a non-corporate profile when the flag is absent.
        final boolean isCorporate = profile.optBoolean("isCorporate", false);
        final boolean blocked = extra.optBoolean("blocked");
        final boolean friend = extra.optBoolean("friend");
        final boolean facebookFriend = extra.optBoolean("isFacebookFriend");
        // optString yields an empty string when "requesting" is absent.
        final String requesting = extra.optString("requesting");
        final int thanksCount = extra.optInt("thanksScore");
        final int kiwiCommonFriendsCount = extra.optInt("kiwiNumCommonFriends");
        final int facebookCommonFriendsCount = extra.optInt("fbCommonFriendNumber");
        final String profileImageUrlFull = extractProfileImageUrl(profileImage, "full");
        final String profileImageUrlThumbnail = extractProfileImageUrl(profileImage, "thumbnail");
        final String messageDate = extractMessageDate(extra);
        final String messageId = extractMessageId(extra);
        final String messageImageUrlFull = extractMessageImageUrl(extra, "full");
        final String messageImageUrlThumbnail = extractMessageImageUrl(extra, "thumbnail");
        final String messageReference = extractMessageReference(extra);
        final String messageText = extractMessageText(extra);
        final String messageImageId = extractMessageImageId(extra);
        final int messageCommentsCount = extractMessageCommentsCount(extra);
        final int messageThanksCount = extractMessageThanksCount(extra);
        final boolean messageIsThanked = extractMessageIsThanked(extra);
        // The distance range is read from "lastMessage" on the top-level object, while the other
        // message helpers read "lastMessage" inside extra.
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        final int messageDistanceMetersGreater;
        final int messageDistanceMetersLess;
        // Each level is checked, so a missing lastMessage, entity or distanceRange sets both
        // bounds to 0; a missing "greater" or "less" key also gives 0.
        if (messageJson != null && messageJson.optJSONObject("entity") != null && messageJson.optJSONObject("entity").optJSONObject("distanceRange") != null){
            messageDistanceMetersGreater = messageJson.optJSONObject("entity").optJSONObject("distanceRange").optInt("greater", 0);
            messageDistanceMetersLess = messageJson.optJSONObject("entity").optJSONObject("distanceRange").optInt("less", 0);
        }else{
            messageDistanceMetersGreater = 0;
            messageDistanceMetersLess = 0;
        }
        // Corporate text fields default to empty strings when absent.
        final String corporateBio = profile.optString("bio");
        final String corporateAddress = profile.optString("address");
        final JSONObject corporateAddressMap = profile.optJSONObject("location");
        final String corporateAddressMapUrl = profile.optString("locationImageUrl");
        final long corporateAddressLatitude;
        final long corporateAddressLongitude;
        if(null != corporateAddressMap){
            corporateAddressLatitude = corporateAddressMap.optLong("latitudeE6");
            corporateAddressLongitude = corporateAddressMap.optLong("longitudeE6");
        }else{
            corporateAddressLatitude = 0;
            corporateAddressLongitude = 0;
        }
        final String messageDistance = extractDistanceLabel(extra);
        final ImmutableMap<String,String> stringFields = extractStringFields(profile, extra);

        return new PeerProfilePageContent(isCorporate, name, profileImageUrlFull, profileImageUrlThumbnail, blocked, friend,
                facebookFriend, requesting, messageText, messageImageId, messageImageUrlFull, messageImageUrlThumbnail, messageDate, messageId, messageReference, corporateBio, corporateAddress, corporateAddressMapUrl, corporateAddressLatitude, corporateAddressLongitude,
                messageIsThanked, thanksCount, kiwiCommonFriendsCount, facebookCommonFriendsCount, messageCommentsCount, messageThanksCount, messageDistance, messageDistanceMetersLess, messageDistanceMetersGreater, stringFields);
    }


    /**
     * Maps the last message's distanceLabel to a localized string. A missing message or label and
     * "NEAR" give the near text, "MEDIUM" gives the medium text, and every other value gives the
     * far text. It reads resources through Application.getInstance(), so parsing depends on that
     * instance being available.
     */
    private static String extractDistanceLabel(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        final String distance;
        if (messageJson != null) {
            distance = messageJson.optJSONObject("entity").optString("distanceLabel", "NEAR");
        }else{
            distance = "NEAR";
        }
        if("NEAR".equals(distance)){
            return Application.getInstance().getResources().getString(R.string.distance_near);
        }else if("MEDIUM".equals(distance)){
            return Application.getInstance().getResources().getString(R.string.distance_medium);
        }
        else{
            return Application.getInstance().getResources().getString(R.string.distance_far);
        }
    }

    /**
     * False when there is no last message; otherwise the entity's "thanked" flag, which optBoolean
     * also reads as false when absent.
     */
    private static boolean extractMessageIsThanked(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        return (messageJson != null ? messageJson.optJSONObject("entity").optBoolean("thanked") : false);
    }

    /**
     * Takes the given key ("full" or "thumbnail") from the first element of messageImages. Returns
     * an empty string when there is no last message or the array is missing or empty.
     */
    private static String extractMessageImageUrl(JSONObject extra, String type) {
        final JSONObject lastMessage = extra.optJSONObject("lastMessage");
        if (null == lastMessage) {
            return "";
        }

        final JSONArray messageImages = lastMessage.optJSONObject("entity").optJSONArray("messageImages");
        if (messageImages == null || messageImages.length() == 0) {
            return "";
        }

        return messageImages.optJSONObject(0).optString(type);
    }

    /**
     * Joins the two parts with one space even when a part is missing, so a first name alone comes
     * back with a trailing space, and no names at all give a single space.
     */
    private static String extractFullName(JSONObject json) {
        final String firstName = json.optString("firstName");
        final String lastName = json.optString("lastName");
        return String.format("%s %s", firstName, lastName);
    }

    /**
     * The profileImage object may be null, and has() is checked, so either a missing object or a
     * missing key yields an empty string.
     */
    private static String extractProfileImageUrl(JSONObject profileImage, String type) {
        if (profileImage != null && profileImage.has(type)) {
            return profileImage.optString(type);
        }
        return "";
    }

    /**
     * Runs through jsonStringFields over the profile object and adds each non-empty value, then
     * adds the LinkedIn URL from extra. Empty strings are skipped, so an explicit empty value and
     * an absent key look the same to the getters.
     */
    private static ImmutableMap<String,String> extractStringFields(JSONObject json, JSONObject extra) {
        ImmutableMap.Builder<String,String> builder = ImmutableMap.builder();

        for (String field : jsonStringFields) {
            String value = json.optString(field);
            if (!"".equals(value)) {
                builder.put(field, value);
            }
        }

        final String linkedinProfileUrl = extra.optString(LINKEDIN_URL);
        if(!"".equals(linkedinProfileUrl)){
            builder.put(LINKEDIN_URL, linkedinProfileUrl);
        }

        return builder.build();
    }

    /**
     * With no last message the current time is formatted instead, so this path never leaves
     * messageTimestamp null.
     */
    private static String extractMessageDate(JSONObject json) {
        final JSONObject messageReference = json.optJSONObject("lastMessage");
        return (messageReference != null ? messageReference.optJSONObject("entity").optString("sent") : ISODateFormatter.format(new Date()));
    }

    /**
     * Uses getString, so a last message without "id" throws JSONException. The full id is passed
     * to ApiIdHelper.extractMessageId, while extractMessageReference keeps the same id unchanged.
     */
    private static String extractMessageId(JSONObject json) throws JSONException {
        final JSONObject messageReferenceJson = json.optJSONObject("lastMessage");
        return messageReferenceJson != null ? ApiIdHelper.extractMessageId(messageReferenceJson.getString("id")) : null;
    }

    /**
     * Null without a last message; throws JSONException if the message has no "id".
     */
    private static String extractMessageReference(JSONObject json) throws JSONException {
        final JSONObject messageReferenceJson = json.optJSONObject("lastMessage");
        return messageReferenceJson != null ? messageReferenceJson.getString("id") : null;
    }

    /**
     * Empty string when there is no last message or no content.
     */
    private static String extractMessageText(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        return messageJson != null ? messageJson.optJSONObject("entity").optString("content") : "";
    }

    /**
     * Takes the first entry of the entity's "images" array, which is separate from the
     * messageImages array used for the URLs; gives an empty string when the array is missing or
     * empty.
     */
    private static String extractMessageImageId(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        return messageJson != null && messageJson.optJSONObject("entity").optJSONArray("images") != null ?
                messageJson.optJSONObject("entity").optJSONArray("images").optString(0) : "";
    }

    private static int extractMessageCommentsCount(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        return messageJson != null ? messageJson.optJSONObject("entity").optInt("commentsCount") : 0;
    }

    /**
     * Reads the entity's "thanks" count, or 0 without a last message; this seeds
     * messageThanksCount.
     */
    private static int extractMessageThanksCount(JSONObject json) {
        final JSONObject messageJson = json.optJSONObject("lastMessage");
        return messageJson != null ? messageJson.optJSONObject("entity").optInt("thanks") : 0;
    }

    public void setMessageThanked(boolean thanked) {
        messageIsThanked = thanked;
    }

    /**
     * Pre-increment, so the new value is returned: 3 becomes 4 and 4 is returned. Only this
     * object's count changes.
     */
    public int incrementAndGetThanksCount() {
        return ++messageThanksCount;
    }

    /**
     * Pre-decrement; returns the new value, for example 4 becomes 3 and 3 is returned.
     */
    public int decrementAndGetThanksCount() {
        return --messageThanksCount;
    }

    public String getCorporateBio(){return this.corporateBio;}

    public String getCorporateAddressMapUrl(){return this.corporateAddressMapUrl;}

    public String getCorporateAddress(){return this.corporateAddress;}

    public String getMessageDistance(){return this.messageDistance;}

    public int getDistanceMetersLess(){return this.messageDistanceMetersLess;}

    /**
     * Converts meters to whole kilometers by integer division, so 1500 m gives 1 and anything
     * under 1000 m gives 0; a stored 0 is returned unchanged.
     */
    public int getDistanceKmLess(){return this.messageDistanceMetersLess == 0 ? this.messageDistanceMetersLess: this.messageDistanceMetersLess / 1000;}

    public int getDistanceMetersGreater(){return this.messageDistanceMetersGreater;}

    public int getDistanceKmGreater(){return this.messageDistanceMetersGreater == 0 ? this.messageDistanceMetersGreater: this.messageDistanceMetersGreater / 1000;}

    /**
     * Builds a label from the kilometer bounds. Both 0 give an empty string; an upper bound of 0
     * means open-ended, so greater 10000 m gives "+10Km"; otherwise greater 2000 m and less 5000 m
     * give "2-5Km". Because the conversion rounds down, bounds under 1000 m count as 0.
     */
    public String getDistanceInterval(){
        if(this.getDistanceKmLess() == 0 && this.getDistanceKmGreater() == 0)
            return "";
        else{
            return this.getDistanceKmLess() == 0 ? "+" + this.getDistanceKmGreater() + "Km" : this.getDistanceKmGreater() + "-" + this.getDistanceKmLess() + "Km";
        }
    }

    public long getCorporateAddressLat(){return this.corporateAddressLat;}

    public long getCorporateAddressLon(){return this.corporateAddressLon;}

    public boolean isCorporate() {return this.isCorporate;}
}

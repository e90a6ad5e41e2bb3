/*
 * Holds one person entry of the nearby content list. It is built either directly or from a JSON
 * object through fromJson, which delegates to fromJsonUnsafe and rethrows any checked
 * JSONException as an IllegalArgumentException. The user id doubles as the superclass id, and the
 * filter and distance data go to NearbyContent. Every field declared here is final except
 * showAnimation.
 */
package com.valritix.kiwi.android.nearby.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPerson extends NearbyContent {

    private final String firstName;
    private final String lastName;

    private final String line1;
    private final String line2;
    private final int mutualFriendsCount;

    private final String coverImageThumbnail;
    private final String coverImageFull;

    private final String profileImageThumbnail;
    private final String profileImageFull;

    private final String userId;
    private final String chatJid;

    private final boolean canOpenUserProfile;
    private final boolean canPoke;
    private final boolean canChat;
    private final boolean canBlockUser;

    /**
     * Set to true by the constructor for every new instance; only setShowAnimation changes it
     * afterwards.
     */
    private boolean showAnimation;

    /**
     * canBlockUser comes before canChat in the parameter list, the reverse of the field order;
     * fromJsonUnsafe passes them in parameter order, and any new caller must do the same or the
     * two permissions swap.
     */
    public NearbyPerson(
            List<String> filterAs,
            String showAs,
            String distanceLabel,
            int distanceMetersLess,
            int distanceMetersGreater,
            String firstName,
            String lastName,
            String line1,
            String line2,
            int mutualFriendsCount,
            String coverImageThumbnail,
            String coverImageFull,
            String profileImageThumbnail,
            String profileImageFull,
            String userId,
            String chatJid,
            boolean canOpenUserProfile,
            boolean canPoke,
            boolean canBlockUser,
            boolean canChat
    ) {

        // userId is handed to the superclass as its id and also stored locally, so getUserId
        // returns the same value.
        super(userId, filterAs, showAs, distanceLabel, distanceMetersLess, distanceMetersGreater);
        this.firstName = firstName;
        this.lastName = lastName;
        this.line1 = line1;
        this.line2 = line2;
        this.mutualFriendsCount = mutualFriendsCount;
        this.coverImageThumbnail = coverImageThumbnail;
        this.coverImageFull = coverImageFull;
        this.profileImageThumbnail = profileImageThumbnail;
        this.profileImageFull = profileImageFull;
        this.userId = userId;
        this.chatJid = chatJid;
        this.canOpenUserProfile = canOpenUserProfile;
        this.canPoke = canPoke;
        this.canChat = canChat;
        this.canBlockUser = canBlockUser;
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

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins with a single space; with an empty lastName from fromJson, firstName "Bo" gives "Bo "
     * with a trailing space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public int getMutualFriendsCount() {
        return mutualFriendsCount;
    }

    public String getCoverImageThumbnail() {
        return coverImageThumbnail;
    }

    public String getCoverImageFull() {
        return coverImageFull;
    }

    public String getProfileImageThumbnail() {
        return profileImageThumbnail;
    }

    public String getProfileImageFull() {
        return profileImageFull;
    }

    public String getUserId() {
        return userId;
    }

    public String getChatJid() {
        return chatJid;
    }

    public boolean canOpenUserProfile() {
        return canOpenUserProfile;
    }

    public boolean canPoke() {
        return canPoke;
    }

    public boolean canChat() {
        return canChat;
    }

    public boolean canBlockUser() {
        return canBlockUser;
    }

    /**
     * Any JSONException from fromJsonUnsafe is rethrown as IllegalArgumentException with it as the
     * cause; other exceptions, such as a NullPointerException when peer or filterAs is absent, are
     * not caught here.
     */
    public static NearbyPerson fromJson(JSONObject jsonObject) {
        try {
            return fromJsonUnsafe(jsonObject);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Names and cover and profile images come from the nested peer object, which must be present
     * since it is dereferenced without a null check. line1, line2, mutualFriendsCount, userId,
     * chatJid and the permission flags are read from the top level instead. A filterAs array must
     * also be present. Absent strings read as empty, absent numbers as 0 and absent flags as
     * false.
     */
    private static NearbyPerson fromJsonUnsafe(JSONObject jsonObject) throws JSONException {

        JSONArray filterAsArray = jsonObject.optJSONArray("filterAs");
        List<String> filterAs = new ArrayList<>();
        for (int i = 0; i < filterAsArray.length(); i++) {
            // optString returns the string form of each element, so a numeric entry 3 is stored as
            // "3" and a null entry as an empty string.
            filterAs.add(filterAsArray.optString(i));
        }
        String showAs = jsonObject.optString("showAs");
        String distanceLabel = jsonObject.optString("distanceLabel");

        JSONObject distanceRange = jsonObject.optJSONObject("distanceRange");

        int distanceMetersLess = 0;
        int distanceMetersGreater = 0;
        // Both bounds fall back to 0 when distanceRange is missing, and each one does so on its
        // own when just its key is absent.
        if (distanceRange != null) {
            distanceMetersLess = distanceRange.optInt("less", 0);
            distanceMetersGreater = distanceRange.optInt("greater", 0);
        }

        JSONObject peer = jsonObject.optJSONObject("peer");
        String firstName = peer.optString("firstName");
        String lastName = peer.optString("lastName");
        String line1 = jsonObject.optString("line1");
        String line2 = jsonObject.optString("line2");
        int mutualFriendsCount = jsonObject.optInt("mutualFriendsCount");
        // Cover image URLs stay empty unless peer has a coverImage object; the profile image below
        // follows the same rule with profileImage.
        String coverImageThumbnail = "";
        String coverImageFull = "";
        JSONObject coverImage = peer.optJSONObject("coverImage");
        if (coverImage != null) {
            coverImageThumbnail = coverImage.optString("thumbnail");
            coverImageFull = coverImage.optString("full");
        }

        String profileImageThumbnail = "";
        String profileImageFull = "";
        JSONObject profileImage = peer.optJSONObject("profileImage");
        if (profileImage != null) {
            profileImageThumbnail = profileImage.optString("thumbnail");
            profileImageFull = profileImage.optString("full");
        }

        String userId = jsonObject.optString("userId");
        String chatJid = jsonObject.optString("chatJid");

        boolean canOpenUserProfile = jsonObject.optBoolean("canOpenUserProfile", false);
        boolean canPoke = jsonObject.optBoolean("canPoke", false);
        boolean canBlockUser = jsonObject.optBoolean("canBlockUser", false);
        boolean canChat = jsonObject.optBoolean("canChat", false);

        // Argument order follows the constructor's parameter list, including canBlockUser before
        // canChat.
        return new NearbyPerson(
                filterAs,
                showAs,
                distanceLabel,
                distanceMetersLess,
                distanceMetersGreater,
                firstName,
                lastName,
                line1,
                line2,
                mutualFriendsCount,
                coverImageThumbnail,
                coverImageFull,
                profileImageThumbnail,
                profileImageFull,
                userId,
                chatJid,
                canOpenUserProfile,
                canPoke,
                canBlockUser,
                canChat
        );
    }

    /**
     * Read by callers to decide whether to animate this entry; reset it with setShowAnimation,
     * since nothing else in this class clears it.
     */
    public boolean showAnimation() { return showAnimation; }

    public void setShowAnimation(boolean show) {
        showAnimation = show;
    }
}

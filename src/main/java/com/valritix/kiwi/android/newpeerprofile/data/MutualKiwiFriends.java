/*
 * Builds a CommonFriend of type "kiwi" from a friend object with a nested "entity". The id comes
 * from the "id" path through ApiIdHelper.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.valritix.kiwi.android.api.ApiIdHelper;

import org.json.JSONObject;

public class MutualKiwiFriends implements CommonFriendStrategy {

    @Override
    public CommonFriend fromJson(JSONObject friendData) {
        String peerId = extractPeerId(friendData.optString("id"));

        // Both "entity" and its "profileImage" must be present. optJSONObject returns null for a
        // missing key, and the chained call then throws NullPointerException.
        JSONObject entityData = friendData.optJSONObject("entity");
        String profileImageUrl = entityData.optJSONObject("profileImage").optString("imageUrl");
        String firstName = entityData.optString("firstName");
        String lastName = entityData.optString("lastName");
        // Missing name parts become empty strings, so a firstName of "Ann" with no lastName gives
        // "Ann ".
        String name = String.format("%s %s", firstName, lastName);

        return new CommonFriend(name, peerId, profileImageUrl, "kiwi");
    }

    private static String extractPeerId(String peerPath) {
        return ApiIdHelper.extractPeerId(peerPath);
    }
}

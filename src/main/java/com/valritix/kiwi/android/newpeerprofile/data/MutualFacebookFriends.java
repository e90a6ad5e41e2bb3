/*
 * Builds a CommonFriend of type "facebook" from "name" and "facebookId", deriving the picture URL
 * from the Graph API picture endpoint.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import org.json.JSONObject;

public class MutualFacebookFriends implements CommonFriendStrategy {

    @Override
    public CommonFriend fromJson(JSONObject friendData) {
        String name = friendData.optString("name");
        String facebookId = friendData.optString("facebookId");
        // The id is placed in the URL unchanged.
        String pictureRef = String.format("https://graph.facebook.com/%s/picture?type=large", facebookId);
        return new CommonFriend(name, facebookId, pictureRef, "facebook");
    }
}

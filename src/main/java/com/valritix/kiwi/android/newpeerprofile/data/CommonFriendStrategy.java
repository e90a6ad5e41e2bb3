/*
 * Turns one JSON object into a CommonFriend, which lets each friend source parse its own layout.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import org.json.JSONObject;

public interface CommonFriendStrategy {
    public CommonFriend fromJson(JSONObject json);
}

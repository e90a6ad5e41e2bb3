/*
 * Holds one mutual friend's name, id, picture reference and source type as immutable fields.
 * fromJson walks a JSON array and lets a CommonFriendStrategy build each entry, so a single loop
 * serves different JSON layouts.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriend {

    private final String name;
    private final String id;
    private final String pictureRef;
    private final String type;

    public CommonFriend(String name, String id, String pictureRef, String type) {
        this.name = name;
        this.id = id;
        this.pictureRef = pictureRef;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImageRef() {
        return pictureRef;
    }

    /**
     * Any JSONException is rethrown unchecked as IllegalArgumentException, so callers see one
     * exception type for malformed input.
     */
    public static List<CommonFriend> fromJson(JSONArray friendDataList, CommonFriendStrategy strategy) {
        try {
            return fromJsonUnsafe(friendDataList, strategy);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The list keeps array order, and an empty array yields an empty list. getJSONObject throws
     * when an element is not an object. ImmutableList.Builder rejects a null returned by the
     * strategy.
     */
    private static List<CommonFriend> fromJsonUnsafe(
            JSONArray friendDataList, CommonFriendStrategy strategy) throws JSONException {

        ImmutableList.Builder<CommonFriend> paginatedList = ImmutableList.builder();
        int size = friendDataList.length();

        for (int i = 0; i < size; i++) {
            JSONObject json = friendDataList.getJSONObject(i);
            paginatedList.add(strategy.fromJson(json));
        }

        return paginatedList.build();
    }
}

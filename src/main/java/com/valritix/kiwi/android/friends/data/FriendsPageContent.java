/*
 * Holds one page of friends parsed from a JSON array, as an immutable list of NearbyPerson in
 * server order, plus its size. A JSON error in any element fails the whole page.
 */
package com.valritix.kiwi.android.friends.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPageContent {

    private final ImmutableList<NearbyPerson> friends;
    private final int listSize;

    private FriendsPageContent(ImmutableList<NearbyPerson> friends) {

        this.friends = friends;

        listSize = friends.size();

    }

    public List<NearbyPerson> getPersonList() {
        return friends.asList();
    }

    /**
     * Every element must be a JSON object, and getJSONObject throws for anything else, so one bad
     * entry discards the page.
     */
    private static FriendsPageContent fromJsonUnsafe(JSONArray jsonArray)
            throws JSONException {

        int totalLength = jsonArray.length();

        ImmutableList.Builder<NearbyPerson> builder = ImmutableList.builder();

        for (int i = 0; i < totalLength; i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            NearbyPerson friend = NearbyPerson.fromJson(jsonObject);
            builder.add(friend);
        }

        ImmutableList<NearbyPerson> friendsList = builder.build();
        return new FriendsPageContent(friendsList);
    }


    /**
     * The checked JSONException is rethrown as IllegalArgumentException, so callers such as
     * RetrieveTask.call can use this without a catch.
     */
    public static FriendsPageContent fromJson(JSONArray jsonArray) {
        try {
            return fromJsonUnsafe(jsonArray);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    public int getListSize() {
        return listSize;
    }
}

/*
 * Immutable holder for the parsed list of incoming requests. fromJson turns each element of a JSON
 * array into a NearbyPerson, keeping array order, and the constructor stores the list size.
 */
package com.valritix.kiwi.android.friendrequest.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPageContent {

    private final ImmutableList<NearbyPerson> requests;
    private final int listSize;

    private RequestPageContent(ImmutableList<NearbyPerson> requests) {
        this.requests = requests;
        listSize = requests.size();
    }

    public static RequestPageContent fromJson(JSONArray jsonArray) {
        try {
            return fromJsonUnsafe(jsonArray);
        } catch (JSONException e) {
            // JSONException is checked, so a malformed element is rethrown as an
            // IllegalArgumentException, and the whole page fails instead of skipping the bad
            // entry.
            throw new IllegalArgumentException(e);
        }
    }

    private static RequestPageContent fromJsonUnsafe(JSONArray jsonArray) throws JSONException {
        int totalLength = jsonArray.length();
        ImmutableList.Builder<NearbyPerson> builder = ImmutableList.builder();
        for (int i = 0; i < totalLength; i++) {
            // getJSONObject throws when element i is not an object. For example, a string at index
            // 2 of a three-element array fails after two people have been parsed.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            NearbyPerson request = NearbyPerson.fromJson(jsonObject);
            builder.add(request);
        }
        ImmutableList<NearbyPerson> requestsList = builder.build();
        return new RequestPageContent(requestsList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * asList on an ImmutableList returns the list itself, so it cannot be changed, and any attempt
     * to modify it throws UnsupportedOperationException.
     */
    public List<NearbyPerson> getRequests() {
        return requests.asList();
    }

    public int getListSize() {
        return listSize;
    }
}

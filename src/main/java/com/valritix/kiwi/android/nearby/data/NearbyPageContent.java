/*
 * Turns a JSON array of nearby entries into a list of typed content objects, choosing the parser
 * by each entry's showAs value and keeping the array's order. The list is typed List<? super
 * NearbyContent>, so adding any subclass compiles but reading yields Object and callers must cast.
 */
package com.valritix.kiwi.android.nearby.data;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyPageContent {

    private final List<? super NearbyContent> nearbyContent;
    private final int listSize;

    private NearbyPageContent(List<? super NearbyContent> nearbyContent) {
        this.nearbyContent = nearbyContent;
        // listSize is the count at construction; getContentList hands out this same list, so later
        // changes through it are not reflected in getListSize.
        this.listSize = nearbyContent.size();
    }

    public List<? super NearbyContent> getContentList() {
        return nearbyContent;
    }

    private static NearbyPageContent fromJsonUnsafe(JSONArray jsonArray) throws JSONException {
        int totalLength = jsonArray.length();

        List<? super NearbyContent> nearbyContents = new ArrayList<>();
        for (int i = 0; i < totalLength; i++) {
            // getJSONObject throws JSONException for an entry that is not an object, which
            // fromJson rethrows as IllegalArgumentException.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String showAs = jsonObject.optString("showAs");

            // Entries with a missing, empty or unrecognised showAs are skipped; an
            // IllegalArgumentException from any per-type parser aborts the whole page.
            if (!showAs.isEmpty()) {
                if ("person".equals(showAs)) {
                    NearbyPerson person = NearbyPerson.fromJson(jsonObject);
                    nearbyContents.add(person);
                }

                if ("message".equals(showAs)) {
                    NearbyMessage message = NearbyMessage.fromJson(jsonObject);
                    nearbyContents.add(message);
                }

                if ("corporatePerson".equals(showAs)) {
                    NearbyCorporatePerson person = NearbyCorporatePerson.fromJson(jsonObject);
                    nearbyContents.add(person);
                }

                if ("corporateMessage".equals(showAs)) {
                    NearbyCorporateMessage message = NearbyCorporateMessage.fromJson(jsonObject);
                    nearbyContents.add(message);
                }
            }
        }

        return new NearbyPageContent(nearbyContents);
    }

    public static NearbyPageContent fromJson(JSONArray jsonArray) {
        try {
            return fromJsonUnsafe(jsonArray);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        // No fields are added, so the result is just NearbyPageContent{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    public int getListSize() {
        return listSize;
    }
}

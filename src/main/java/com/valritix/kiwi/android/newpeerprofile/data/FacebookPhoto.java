/*
 * A Photo built from a single full-size URL, with a parser that turns a JSON array of URL strings
 * into an immutable list in array order.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookPhoto extends Photo {
	private static final long serialVersionUID = 1L;

	public FacebookPhoto(String fullViewUrl) {
        super(fullViewUrl);
    }

    public static List<FacebookPhoto> fromJson(JSONArray photosList) {
        try {
            return fromJsonUnsafe(photosList);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

     /**
      * Element i becomes one photo, so an array of 3 strings gives 3 photos and an empty array
      * gives an empty list. A read failure surfaces as IllegalArgumentException through fromJson.
      */
     private static List<FacebookPhoto> fromJsonUnsafe(
            JSONArray photosList) throws JSONException {

        ImmutableList.Builder<FacebookPhoto> paginatedList = ImmutableList.builder();
        int size = photosList.length();

        for (int i = 0; i < size; i++) {

            String fullViewUrl = photosList.getString(i);
            paginatedList.add(new FacebookPhoto(fullViewUrl));
        }

        return paginatedList.build();
    }

}

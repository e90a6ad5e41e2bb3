/*
 * Builds display data for users who thanked an item (full name, peer id and thumbnail URL) from a
 * single JSON object or from an array of them. The array parser loops over the elements and parses
 * each with the single-object parser. It wraps the only checked failure, an element that is not an
 * object, in an IllegalArgumentException, and it returns an immutable list.
 */
package com.valritix.kiwi.android.wallcomments.data;

import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.api.ApiIdHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thanker {

    private final String name;
    private final String peerId;
    private final String authorImageUrl;

    private Thanker(String name, String peerId, String authorImageUrl) {
        this.name = name;
        this.peerId = peerId;
        this.authorImageUrl = authorImageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns peerId, the value that extractPeerId derived from the JSON "id" string.
     */
    public String getFriendId() {
        return peerId;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    // Reads "id", "entity.firstName", "entity.lastName" and "entity.profileImage.thumbnail"
    public static Thanker fromJson(JSONObject json) {
        String peerId = extractPeerId(json.optString("id"));
        JSONObject entity = json.optJSONObject("entity");
        String firstName = entity.optString("firstName");
        String lastName = entity.optString("lastName");
        JSONObject profileImage = entity.optJSONObject("profileImage");
        // The URL is "" both when there is no profileImage object and when that object has no
        // "thumbnail" key.
        String authorImageUrl = profileImage == null ? "" : profileImage.optString("thumbnail");

        // Always two parts with one space between them: firstName "Ana" with no lastName gives
        // "Ana ", and both missing give " ".
        String name = String.format("%s %s", firstName, lastName);
        return new Thanker(name, peerId, authorImageUrl);
    }

    public static List<Thanker> fromJson(JSONArray json) {
        try {
            return fromJsonUnsafe(json);

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Thanker> fromJsonUnsafe(JSONArray jsonArray) throws JSONException {
        ImmutableList.Builder<Thanker> builder = ImmutableList.builder();
        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {
            // getJSONObject throws when an element is not an object. That is the only source of
            // JSONException here, because the single-object parser uses opt accessors.
            JSONObject json = jsonArray.getJSONObject(i);
            builder.add(fromJson(json));
        }

        return builder.build();
    }

    /**
     * Passes the link to ApiIdHelper and returns its result without further processing.
     */
    private static String extractPeerId(String link) {
        return ApiIdHelper.extractPeerId(link);
    }

}

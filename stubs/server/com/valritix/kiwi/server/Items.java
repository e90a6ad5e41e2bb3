/* Part of the stand-in Kiwi server: the JSON items of its lists, as the app's parsers read them. */
package com.valritix.kiwi.server;

import com.valritix.kiwi.server.Store.Post;
import com.valritix.kiwi.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Items {

    private Items() {
    }

    /** Metres between two places (haversine); NaN when either is unknown. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String iso(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static JSONObject image(String host, String path) throws JSONException {
        final String url = "http://" + host + path;
        return new JSONObject().put("thumbnail", url).put("full", url);
    }

    static JSONObject profileImage(String host, User user) throws JSONException {
        return user.image == null ? new JSONObject() : image(host, "/user/" + user.id + "/profile/image");
    }

    /** The distance fields: a label, and the kilometre band [greater, less) the distance falls in. */
    static JSONObject withDistance(JSONObject item, double metres) throws JSONException {
        if (Double.isNaN(metres)) {
            return item.put("distanceLabel", "").put("distanceRange", new JSONObject());
        }
        final int greater = (int) (metres / 1000) * 1000;
        return item.put("distanceLabel", metres < 1000 ? "NEAR" : metres < 10000 ? "MEDIUM" : "FAR")
                .put("distanceRange", new JSONObject().put("greater", greater).put("less", greater + 1000));
    }

    static int mutualFriends(User a, User b) {
        int common = 0;
        for (long friend : a.friends) {
            common += b.friends.contains(friend) ? 1 : 0;
        }
        return common;
    }

    /** A person (or, for a corporate user, a corporatePerson) as the viewer sees them. */
    static JSONObject person(Store store, String host, User viewer, User user, double metres) throws JSONException {
        final JSONObject peer = new JSONObject().put("firstName", user.firstName()).put("lastName", user.lastName())
                .put("profileImage", profileImage(host, user)).put("coverImage", new JSONObject());
        final boolean other = viewer.id != user.id;
        final JSONObject item = new JSONObject()
                .put("showAs", user.corporate ? "corporatePerson" : "person")
                .put("filterAs", new JSONArray().put("person"))
                .put("peer", peer).put("coverImage", new JSONObject())
                .put("line1", user.info("currentCity")).put("line2", user.info("motto"))
                .put("mutualFriendsCount", mutualFriends(viewer, user))
                .put("userId", String.valueOf(user.id)).put("chatJid", user.id + "@localhost")
                .put("canOpenUserProfile", true).put("canPoke", other).put("canBlockUser", other).put("canChat", other);
        return withDistance(item, metres);
    }

    /** A post (a corporateMessage when its author is corporate) as the viewer sees it. */
    static JSONObject message(String host, User viewer, Post post, double metres) throws JSONException {
        final User author = post.author;
        final boolean other = viewer.id != author.id;
        final JSONArray images = new JSONArray();
        if (post.image != null) {
            images.put(image(host, "/image/" + post.id));
        }
        final JSONObject item = new JSONObject()
                .put("showAs", author.corporate ? "corporateMessage" : "message")
                .put("filterAs", new JSONArray().put(post.category))
                .put("messageId", String.valueOf(post.id)).put("text", post.content).put("postedTime", iso(post.sent))
                .put("author", new JSONObject().put("firstName", author.firstName()).put("lastName", author.lastName())
                        .put("authorId", String.valueOf(author.id)).put("profileImage", profileImage(host, author)))
                .put("line1", author.info("currentCity"))
                .put("images", new JSONObject().put("data", images))
                .put("commentsCount", post.comments.size()).put("thanksCount", post.thankers.size())
                .put("isThanked", post.thankers.contains(viewer.id))
                .put("canOpenAuthorProfile", true).put("canOpenMessage", true).put("canHideMessage", !other)
                .put("canReportMessage", other).put("canThankMessage", other);
        return withDistance(item, metres);
    }

    /** The list envelope: one page of items, and the address of the next page ("" on the last). */
    static JSONObject page(List<JSONObject> items, int page, int size, String nextAddress) throws JSONException {
        final JSONArray data = new JSONArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            data.put(items.get(i));
        }
        final boolean more = (page + 1) * size < items.size();
        return new JSONObject().put("data", data)
                .put("paging", new JSONObject().put("next", more ? nextAddress + "?page=" + (page + 1) : ""));
    }
}

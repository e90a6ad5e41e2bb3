/*
 * Pulls identifier segments out of API reference strings. Each public method passes one
 * precompiled pattern to extract, which returns the first capture group of the first match
 * anywhere in the input, so prefixes and trailing path segments are allowed.
 */
package com.valritix.kiwi.android.api;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiIdHelper {

    private static final int ID_GROUP = 1;

    public static String extractUserIdLogin(String userObjectId) {
        return extract(USER_ID_LOGIN_PATTERN, userObjectId);
    }

    public static String extractUserId(String userObjectId) {
        return extract(USER_ID_PATTERN, userObjectId);
    }

    public static String extractPeerId(String peerId) {
        return extract(PEER_ID_PATTERN, peerId);
    }

    public static String extractMessageId(String messageId) {
        return extract(MESSAGE_ID_PATTERN, messageId);
    }

    public static String extractCommentId(String commentId) {
        return extract(COMMENT_ID_PATTERN, commentId);
    }

    public static String extractActivityId(String messageId) {
        return extract(ACTIVITY_ID_PATTERN, messageId);
    }

    public static String extractUserReference(String userReference) {
        return extract(USER_REF_PATTERN, userReference);
    }

    /**
     * Null input throws NullPointerException; no match throws IllegalArgumentException naming the
     * input. Example: "/api/user/42/profile" with the user pattern matches "user/42" and returns
     * "42", since the group stops at the next slash.
     */
    private static String extract(Pattern pattern, String matchTarget) {
        Matcher matcher = pattern.matcher(Preconditions.checkNotNull(matchTarget));
        boolean matchFound = matcher.find();
        Preconditions.checkArgument(matchFound, "Invalid reference: %s", matchTarget);
        return matcher.group(ID_GROUP);
    }

    private ApiIdHelper() {
    }

    private static final Pattern USER_ID_LOGIN_PATTERN = Pattern.compile("login/([^/]+)");
    private static final Pattern USER_ID_PATTERN = Pattern.compile("user/([^/]+)");
    private static final Pattern PEER_ID_PATTERN = Pattern.compile("peer/([^/]+)");
    private static final Pattern MESSAGE_ID_PATTERN = Pattern.compile("wall/([^/]+)");
    private static final Pattern COMMENT_ID_PATTERN = Pattern.compile("comment/([^/]+)");
    private static final Pattern ACTIVITY_ID_PATTERN = Pattern.compile("activity/([^/]+)");
    /**
     * Matches a 1 followed by one or more zeros, then captures up to the next slash; example:
     * "1000abc/x" returns "abc".
     */
    private static final Pattern USER_REF_PATTERN = Pattern.compile("1[0]+([^/]+)");
}

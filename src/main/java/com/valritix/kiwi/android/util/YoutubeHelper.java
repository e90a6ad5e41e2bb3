/*
 * Holds one precompiled pattern that matches watch, embed and short youtu.be links, with or
 * without a scheme and a www or m prefix.
 */
package com.valritix.kiwi.android.util;

import java.util.regex.Pattern;

/**
 * Finds YouTube links in a text: group 1 of a match is the video id.
 */
public final class YoutubeHelper {

    public static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/|youtube\\.com/embed/)([\\w-]{11})\\S*");

    private YoutubeHelper() {
    }
}

package com.valritix.kiwi.android.notification.realtime.base;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the {@link IconParser} interface assuming a notification always has the same icon.
 * 
 */
public class SimpleIconParser implements IconParser {

    private final Pattern pattern;
    private final int iconId;

    /**
     * Class constructor.
     * 
     * 
     * @param pattern the regex pattern
     * @param iconId the icon to be displayed when the push notification's <code>JSON</code> data matches the
     *            pattern
     */
    public SimpleIconParser(final Pattern pattern, final int iconId) {
        this.pattern = pattern;
        this.iconId = iconId;
    }

    @Override
    public Integer parseLandingPageIcon(final String json) {

        final Matcher matcher = pattern.matcher(json);
        // find() accepts a match anywhere in the JSON. Any match yields the same icon id, boxed to
        // Integer; no match yields null.
        return !matcher.find() ? null : iconId;
    }
}

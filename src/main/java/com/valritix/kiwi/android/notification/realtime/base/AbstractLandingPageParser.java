package com.valritix.kiwi.android.notification.realtime.base;

import android.content.Intent;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract implementation of the <code>LandingPageParser</code> interface. It uses a regex method to match
 * incoming real time data (the regex and method are defined in the constructor) but it doesn't implement the
 * method ({@link #getActionIntent(java.util.regex.Matcher)}) that returns the intent that processes the data.
 * 
 */
public abstract class AbstractLandingPageParser implements LandingPageParser {

    private final Pattern pattern;

    /**
     * Class constructor.
     * 
     * @param pattern the regex pattern
     */
    public AbstractLandingPageParser(final Pattern pattern) {

        // The pattern is required here, so a missing pattern fails at construction rather than on
        // the first parse.
        this.pattern = Preconditions.checkNotNull(pattern);
    }

    @Override
    public final Intent parseLandingPage(final String landingPage) {

        final Matcher matcher = pattern.matcher(landingPage);
        // find() matches anywhere in the input, not the whole string. Subclasses are only called
        // after a successful match, so the matcher's groups are readable; no match returns null.
        return !matcher.find() ? null : getActionIntent(matcher);
    }

    /**
     * Returns the intent that processes the matched data.
     * 
     * @param matcher the regex matcher that matched the data
     * @return the intent that processes the data
     */
    protected abstract Intent getActionIntent(Matcher matcher);
}

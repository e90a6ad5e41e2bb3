package com.valritix.kiwi.android.notification.realtime.base;

import android.content.Intent;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Specialisation of the {@link AbstractLandingPageParser} class that always returns the same action intent when
 * the real time message matches a given pattern.
 * 
 */
public class SimpleLandingPageParser extends AbstractLandingPageParser {

    private final Intent actionIntent;

    /**
     * Class constructor.
     * 
     * @param pattern the regex pattern
     * @param actionIntent the intent that will process the matched real time data
     */
    public SimpleLandingPageParser(final Pattern pattern, final Intent actionIntent) {

        super(pattern);
        // The intent is required, so a successful match never produces a null intent.
        this.actionIntent = Preconditions.checkNotNull(actionIntent);
    }

    @Override
    protected Intent getActionIntent(final Matcher matcher) {

        // The matcher is ignored and the same Intent instance is returned on every match, so
        // changes made to it by a caller carry over to later matches.
        return actionIntent;
    }
}

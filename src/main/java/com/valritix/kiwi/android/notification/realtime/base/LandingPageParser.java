package com.valritix.kiwi.android.notification.realtime.base;

import android.content.Intent;

/**
 * Builds landing pages for push notifications.
 * 
 */
public interface LandingPageParser {

    /**
     * Returns a landing page upon receiving of a JSON alert (or <code>null</code> if no landing page
     * can be built).
     * 
     * 
     * @param json the <code>JSON</code> data
     * @return the landing page or <code>null</code>
     */
    Intent parseLandingPage(final String json);
}

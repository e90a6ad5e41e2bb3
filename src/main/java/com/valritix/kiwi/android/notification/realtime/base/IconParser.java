package com.valritix.kiwi.android.notification.realtime.base;

/**
 * Provides an icon representing a push notification.
 * 
 */
public interface IconParser {

    /**
     * Returns the identifier associated to an image which is the icon to be displayed with a push notification
     * or <code>null</code> if the input <code>JSON</code> allows no icon to be determined.
     * 
     * 
     * @param json the <code>JSON</code> data
     * @return the identifier of the icon to be displayed with the push notification or <code>null</code> if
     *         the input <code>JSON</code> allows no icon to be determined.
     */
    public Integer parseLandingPageIcon(String json);
}

/*
 * Persists two integers, a score and an unread-notification count, in the "slidingdrawer"
 * preferences; both read as 0 until set.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class SlidingDrawerCache extends SharedPreferencesWrapper {

    private static final String KEY_KIWI_SCORE = "kiwiScore";
    private static final String KEY_UNREAD_NOTIFICATIONS = "unreadNotifications";

    public SlidingDrawerCache(Context context) {
        super(context);
    }

    public int getKiwiScore() {
        // A stored 0 and a missing value read the same, so callers cannot tell whether a score was
        // ever saved.
        return get(KEY_KIWI_SCORE, 0);
    }

    public int getUnreadNotifications() {
        return get(KEY_UNREAD_NOTIFICATIONS, 0);
    }

    public void setKiwiScore(int score) {
        put(KEY_KIWI_SCORE, score);
    }

    public void setUnreadNotifications(int notifications) {
        put(KEY_UNREAD_NOTIFICATIONS, notifications);
    }

    @Override
    protected String getPreferenceName() {
        return "slidingdrawer";
    }

}

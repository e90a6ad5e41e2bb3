/*
 * Persists the JID of the current chat partner under a single preference key; a chat counts as
 * ongoing whenever that key exists.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

/**
 * Saves the JID of the person you are chatting.
 */
public class ChattingWith extends SharedPreferencesWrapper {

    private final static String KEY_PARTICIPANT = "participant";
    private final static String PREFERENCE_NAME = "chatting_with";

    public ChattingWith(Context context) {
        super(context);
    }

    public boolean isChatOngoing() {
        return has(KEY_PARTICIPANT);
    }

    public String getChattingWith() {
        // Casts the stored object to String, so a non-string value under the key throws
        // ClassCastException.
        return (String) get(KEY_PARTICIPANT);
    }

    public void setOngoingChatWith(String jid) {
        put(KEY_PARTICIPANT, jid);
    }

    @Override
    protected String getPreferenceName() {
        return PREFERENCE_NAME;
    }

}

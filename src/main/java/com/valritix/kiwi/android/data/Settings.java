/*
 * Reads the chat and notification preferences from "appPreferences", each defaulting to "ALL" when
 * unset; no setters are defined here.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class Settings extends SharedPreferencesWrapper {

    public Settings(Context context) {
        super(context);
    }

    public String getPreferenceChat() {
        // Returns the stored string as it is; "ALL" comes back only when the key is missing.
        return get("preferenceChat", "ALL");
    }

    public String getPreferenceNotifications() {
        return get("preferenceNotifications", "ALL");
    }

    @Override
    protected String getPreferenceName() {
        return "appPreferences";
    }
}

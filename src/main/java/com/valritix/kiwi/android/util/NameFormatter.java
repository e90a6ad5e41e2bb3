package com.valritix.kiwi.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Utility class focused on formatting a user's name from a JSON profile or
 * from strings for first name and last name.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    /**
     * Both keys must exist: a missing "firstName" or "lastName" is rethrown unchecked, wrapping
     * the JSONException.
     */
    public static String format(final JSONObject profile) {
        try {
            return format(profile.getString("firstName"), profile.getString("lastName"));
        } catch (final JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String format(final String firstName, final String lastName) {
        // A null last name gives the first name alone, without a trailing space.
        return lastName != null ? firstName + " " + lastName : firstName;
    }
}

package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.base.MoreObjects;

/**
 * Represents a field in a profile
 */
public class ProfileField {
    private final String fieldValue;
    private final String fieldLabel;
    private final String privacy;

    /**
     * Arguments are stored as given, with no null check. privacy is a free-form string that this
     * class never interprets, so callers define its meaning.
     */
    public ProfileField(String fieldLabel, String fieldValue, String privacy) {
        this.fieldLabel = fieldLabel;
        this.fieldValue = fieldValue;
        this.privacy = privacy;
    }

    /**
     * Get the value of this profile field (e.g. an email, a phone number etc.)
     * @return The string value of the field
     */
    public String getFieldValue() {
        return this.fieldValue;
    }

    /**
     * Get the label of this profile field
     * @return The label of the field
     */
    public String getFieldLabel() {
        return this.fieldLabel;
    }

    public String getPrivacy() {return this.privacy;}

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("FieldLabel", fieldLabel)
                .add("FieldValue", fieldValue)
                .add("FieldPrivacy", privacy)
                .toString();
    }
}

/*
 * Wraps a profile value that may be withheld for privacy, using a null value to mean hidden.
 * Instances come only from the package-private factories: create rejects null, and
 * hiddenForPrivacy stores null.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class PrivacyProfileField<T> {
    private final T value;

    private PrivacyProfileField(T value) {
        this.value = value;
    }

    public T getValue() {
        // Throws IllegalStateException on a hidden field, so callers must check isHiddenForPrivacy
        // first.
        Preconditions.checkState(this.value != null, "This field is hidden");
        return value;
    }

    public boolean isHiddenForPrivacy() {
        return this.value == null;
    }

    @Override
    public String toString() {
        return isHiddenForPrivacy() ?
                MoreObjects.toStringHelper(this).addValue("hiddenForPrivacy").toString() :
                MoreObjects.toStringHelper(this).add("value", this.value).toString();
    }

    static <T> PrivacyProfileField<T> create(T value) {
        return new PrivacyProfileField<T>(Preconditions.checkNotNull(value));
    }

    static <T> PrivacyProfileField<T> hiddenForPrivacy() {
        return new PrivacyProfileField<T>(null);
    }
}

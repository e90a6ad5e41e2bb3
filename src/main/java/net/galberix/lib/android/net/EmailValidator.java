/*
 * Trims the text and matches the whole of it against a simple pattern that needs a dot and two or
 * more letters after the at sign, so a domain without a dot fails.
 */
package net.galberix.lib.android.net;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address.
 */
public final class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}

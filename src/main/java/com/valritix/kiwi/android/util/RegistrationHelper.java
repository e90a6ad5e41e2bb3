/*
 * Reads the device owner's name and photo URIs from the contacts Profile row, and the first
 * account name that EmailValidator accepts, into a single eagerly created instance. All of this
 * runs once, in the constructor, when getInstance first loads the class. Every field is final
 * afterwards, and the getters only return the stored values. The constructor queries the
 * ContentResolver and AccountManager through the application context, so Application.getInstance()
 * must already hold a usable context at that point.
 */
package com.valritix.kiwi.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.Profile;

import com.valritix.kiwi.android.Application;

import net.galberix.lib.android.net.EmailValidator;

@SuppressWarnings("deprecation")
public class RegistrationHelper {
    /**
     * Read once at class initialization and compared with ICS_API_VERSION in the constructor.
     */
    private static final int CURRENT_API_VERSION = Build.VERSION.SDK_INT;

    /**
     * The order of these columns fixes the *_COLUMN constants below, so reordering it means
     * updating them too.
     */
    private static final String[] SELF_PROJECTION = new String[] {
            Profile._ID,
            Profile.DISPLAY_NAME_ALTERNATIVE,
            Profile.PHOTO_URI,
            Profile.PHOTO_THUMBNAIL_URI
    };

    /**
     * Must stay below CURRENT_API_VERSION and SELF_PROJECTION because static fields initialize in
     * textual order and the constructor reads both; the int constants further down are
     * compile-time constants, so their position does not matter.
     */
    private static final RegistrationHelper INSTANCE = new RegistrationHelper();

    /*
     * The alternative display name holds the name as "lastName, firstName";
     * these are the indices of its comma-separated parts.
     */
    private static final int FIRSTNAME_INDEX = 1;
    private static final int LASTNAME_INDEX = 0;

    /* Column indices in SELF_PROJECTION */
    private static final int PHOTO_URI_COLUMN = 2;
    private static final int PHOTO_THUMB_COLUMN = 3;
    private static final int DISPLAY_NAME_COLUMN = 1;

    /**
     * ContactsContract.Profile is only available from API level 14, so older devices skip the
     * query.
     */
    private static final int ICS_API_VERSION = 14;

    private final String firstname;
    private final String lastname;
    private final String photoUri;
    private final String photoThumbUri;
    private final String email;

    /**
     * Used only during construction; the extract methods require it to be positioned on the first
     * row.
     */
    private Cursor cursor;

    private RegistrationHelper() {
        // The short-circuit means initCursor runs only on API 14 and up; if there is no profile
        // row, every name and photo field becomes "" rather than null.
        if (CURRENT_API_VERSION >= ICS_API_VERSION && initCursor()) {
            // All four reads must happen before the cursor is closed below.
            photoThumbUri = extractPhotoThumbUri();
            photoUri = extractPhotoUri();
            // The extract methods return "" when there is no usable name, so trim never sees null.
            lastname = extractLastName().trim();
            firstname = extractFirstName().trim();

            cursor.close();
        } else {
            photoThumbUri = "";
            photoUri = "";
            firstname = "";
            lastname = "";
        }

        // Read regardless of whether the profile query succeeded.
        email = getEmail();
    }

    public static RegistrationHelper getInstance() {
        return INSTANCE;
    }

    public String getDeviceOwnerFirstname() {
        return firstname;
    }

    public String getDeviceOwnerLastname() {
        return lastname;
    }

    public String getDeviceOwnerPhoto() {
        return photoUri;
    }

    public String getDeviceOwnerPhotoThumb() {
        return photoThumbUri;
    }

    public String getDeviceOwnerEmail() {
        return this.email;
    }

    private String extractPhotoUri() {
        String photoUri = cursor.getString(PHOTO_URI_COLUMN);
        return photoUri == null ? "" : photoUri;
    }

    private String extractPhotoThumbUri() {
        String photoThumbUri = cursor.getString(PHOTO_THUMB_COLUMN);
        return photoThumbUri == null ? "" : photoThumbUri;
    }

    /**
     * lastName, firstName Middle
     */
    private String extractFirstName() {
        // For example, "Doe, Jane Ann" splits into ["Doe", " Jane Ann"], so index 1 gives " Jane
        // Ann" and the constructor trims it to "Jane Ann", keeping middle names; with "A, B, C"
        // only " B" is taken.
        final String fullName = cursor.getString(DISPLAY_NAME_COLUMN);
        final boolean isFullNameValid = fullName != null && fullName.contains(",");
        return isFullNameValid ? fullName.split(",")[FIRSTNAME_INDEX] : "";
    }

    /**
     * lastName, firstName Middle
     */
    private String extractLastName() {
        final String fullName = cursor.getString(DISPLAY_NAME_COLUMN);
        final boolean isFullNameValid = fullName != null && fullName.contains(",");
        return isFullNameValid ? fullName.split(",")[LASTNAME_INDEX] : "";
    }

    private static Context getApplicationContext() {
        return Application.getInstance().getApplicationContext();
    }

    /**
     * Walks the accounts in the order AccountManager returns them and stops at the first name
     * accepted by EmailValidator; it returns "" when there are no accounts or none match.
     */
    private static String getEmail() {
        final AccountManager manager = AccountManager.get(getApplicationContext());
        final Account[] deviceOwnerAccount = manager.getAccounts();
        String emailAddress;
        for (final Account element : deviceOwnerAccount) {
            emailAddress = element.name;
            if (EmailValidator.isValid(emailAddress)) {
                return emailAddress;
            }
        }
        return "";
    }

    /**
     * The query has no selection, so it covers the whole profile; the result is false for a null
     * cursor or an empty one, and true leaves the cursor on the first row.
     */
    private boolean initCursor() {
        final ContentResolver contentResolver = getApplicationContext().getContentResolver();
        cursor = contentResolver.query(Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);

        return cursor != null && cursor.moveToFirst();
    }
}

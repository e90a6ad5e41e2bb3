/*
 * Queries the contacts provider's e-mail rows with InviteFriendsAdapter's columns, sorted by
 * display name, and finds where a typed prefix first appears in that cursor.
 */
package com.valritix.kiwi.android.data.adapters.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.valritix.kiwi.android.data.adapters.InviteFriendsAdapter;

/**
 * The device's contacts that have an e-mail address, one row per address, by name.
 */
public class InviteFriendsContactsResolver {

    private final Context context;

    public InviteFriendsContactsResolver(Context context) {
        this.context = context;
    }

    public Cursor resolve() {
        // LOCALIZED collation sorts names by the device locale; a contact with two addresses
        // appears as two rows.
        return context.getContentResolver().query(Email.CONTENT_URI, InviteFriendsAdapter.PROJECTION, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    /** The position of the first contact whose name starts with text, ignoring case; 0 when none does. */
    public int search(Cursor cursor, String text) {
        final String prefix = text.toLowerCase();
        final int name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        // Walks from row 0 until moveToPosition fails past the end, leaving the cursor on the
        // matching row or past the last one; DISPLAY_NAME must be in the projection.
        for (int position = 0; cursor.moveToPosition(position); position++) {
            final String displayName = cursor.getString(name);
            // Example: rows Anna, bob, Bella with text B give prefix b; Anna fails and bob
            // matches, so 1 is returned. Null names are skipped; an empty text matches the first
            // named row.
            if (displayName != null && displayName.toLowerCase().startsWith(prefix)) {
                return position;
            }
        }
        // 0 stands both for no match and for a match on the first row.
        return 0;
    }
}

/*
 * Hands a peer's profile to the system contacts app: it builds an insert intent carrying the name
 * plus any email and phone the peer has not hidden, then starts it, leaving the user to confirm
 * the new contact.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.common.base.Optional;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.data.PrivacyProfileField;

public class PeerInfoContactDAO {

    /**
     * These keys match the values of ContactsContract.Intents.Insert EMAIL, NAME and PHONE, which
     * the contacts editor reads.
     */
    private final static String EXTRA_EMAIL = "email";
    private final static String EXTRA_NAME = "name";
    private final static String EXTRA_PHONE = "phone";
    private final Context context;

    public PeerInfoContactDAO( Context context ) {
        this.context = context;
    }

    public void store(PeerProfilePageContent peerInfo) {
        final Intent intent = new Intent( Intent.ACTION_INSERT );
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE );
        intent.putExtra(EXTRA_NAME, peerInfo.getName());

        final Optional<PrivacyProfileField<String>> email = peerInfo.getEmail();
        // Fields that are absent or hidden for privacy are left off the intent rather than sent
        // empty.
        if (email.isPresent() && !email.get().isHiddenForPrivacy()) {
            intent.putExtra(EXTRA_EMAIL, email.get().getValue());
        }

        final Optional<PrivacyProfileField<String>> phoneNumber = peerInfo.getPhoneNumber();
        if (phoneNumber.isPresent() && !phoneNumber.get().isHiddenForPrivacy()) {
            intent.putExtra(EXTRA_PHONE, phoneNumber.get().getValue());
        }

        context.startActivity(intent);
    }
}

/*
 * Loads the icons, labels and lookup tables that the profile views use to show and edit fields.
 * Setting keys (visibility names, Gender constants, relationship keys) are paired with localized
 * labels by position in string arrays, so each array's order must match the key order in its
 * initializer. The edit dialog reads these maps in both directions: key to label to preselect a
 * spinner, and label back to key to store the choice.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProfileFieldNames {
    public final Drawable email, phoneNumber, job, institution, birthday, currentCity, birthTown;
    public final Drawable facebook, twitter, googlePlus, skype, other, website;
    public final String gender, hidden;
    public final Drawable department, country, jobSector, otherNetwork, yearOfDegree;
    public final Drawable interests, relationship;
    /**
     * Unmodifiable; maps each Gender to its sexEntries label.
     */
    public final Map<PeerProfilePageContent.Gender, String> genders;
    /**
     * Keys are PUBLIC, FRIENDS_ONLY and PRIVATE; values are the visibilityEntries labels in that
     * order.
     */
    public final Map<String, String> visibility;
    public final Map<String, Integer> contactsIcons;
    /**
     * Holds exactly one entry, keyed by the relationship icon, whose value maps relationship keys
     * to labels.
     */
    public final Map<Drawable, Map<String, String>> relationships;

    /**
     * visibilityEntries needs at least three items, in PUBLIC, FRIENDS_ONLY, PRIVATE order. Fewer
     * items throw ArrayIndexOutOfBoundsException, and extra ones are ignored.
     */
    private static Map<String, String> initVisibility(Resources r) {
        Map<String, String> visibility = new HashMap<String, String>();
        String[] entries = r.getStringArray(R.array.visibilityEntries);
        String[] settings = new String[]{"PUBLIC", "FRIENDS_ONLY", "PRIVATE"};
        int idx = 0;
        for (String setting : settings) {
            visibility.put(setting, entries[idx++]);
        }
        return visibility;
    }

    /**
     * Values are drawable resource ids, not loaded Drawables like the fields above.
     */
    private static Map<String, Integer> initIconContacts() {
        Map<String, Integer> iconContacts = new HashMap<String, Integer>();
        iconContacts.put("facebook", R.drawable.contatto_facebook);
        iconContacts.put("twitter", R.drawable.contatto_twitter);
        iconContacts.put("googlePlus", R.drawable.contatto_gp);
        iconContacts.put("skype", R.drawable.contatto_skype);
        iconContacts.put("phone", R.drawable.contatto_telefono);
        iconContacts.put("mail", R.drawable.contatto_mail);
        return iconContacts;
    }

    /**
     * sexEntries is read at indices 0 to 2 for MALE, FEMALE and UNKNOWN, so it needs at least
     * three labels.
     */
    private static Map<PeerProfilePageContent.Gender, String> initGenders(Resources r) {
        Map<PeerProfilePageContent.Gender, String> sex = new HashMap<PeerProfilePageContent.Gender, String>();
        String[] entries = r.getStringArray(R.array.sexEntries);
        sex.put(PeerProfilePageContent.Gender.MALE, entries[0]);
        sex.put(PeerProfilePageContent.Gender.FEMALE, entries[1]);
        sex.put(PeerProfilePageContent.Gender.UNKNOWN, entries[2]);
        return Collections.unmodifiableMap(sex);
    }

    private static Map<Drawable, Map<String, String>> initRelationships(Resources r) {
        Map<Drawable, Map<String, String>> map = new HashMap<Drawable, Map<String, String>>();
        Map<String, String> rel = new HashMap<String, String>();
        String[] keys = {"NO_ANSWER", "SINGLE", "IN_A_RELATIONSHIP", "ENGAGED", "MARRIED", "COMPLICATED", "OPEN_RELATIONSHIP", "WIDOWED", "DIVORCED"};
        String[] vals = r.getStringArray(R.array.relationshipEntries);
        Drawable icon = r.getDrawable(R.drawable.icon_status_sentimentale);

        // Guards the positional pairing: construction fails with IllegalArgumentException unless
        // relationshipEntries has exactly nine labels.
        Preconditions.checkArgument(keys.length == vals.length);
        for (int i = 0; i < keys.length; ++i) {
            rel.put(keys[i], vals[i]);
        }
        map.put(icon, rel);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Every drawable and table is loaded eagerly here, so each instance reads all of these
     * resources once.
     */
    public ProfileFieldNames(Context context) {
        Resources r = context.getResources();
        email = r.getDrawable(R.drawable.contatto_mail);
        phoneNumber = r.getDrawable(R.drawable.contatto_telefono);
        job = r.getDrawable(R.drawable.icon_occupazione);
        institution = r.getDrawable(R.drawable.icon_istruzione);
        birthday = r.getDrawable(R.drawable.icon_compleanno);
        currentCity = r.getDrawable(R.drawable.icon_luogo_attuale);
        birthTown = r.getDrawable(R.drawable.icon_luogo_nascita);
        facebook = r.getDrawable(R.drawable.contatto_facebook);
        twitter = r.getDrawable(R.drawable.contatto_twitter);
        googlePlus = r.getDrawable(R.drawable.contatto_gp);
        skype = r.getDrawable(R.drawable.contatto_skype);
        other = r.getDrawable(R.drawable.icon_other);
        website = r.getDrawable(R.drawable.icon_sito);
        gender = r.getString(R.string.peerdetails_label_gender);
        hidden = r.getString(R.string.peerdetails_qualifier_friendsOnly);
        department = r.getDrawable(R.drawable.icon_department);
        country = r.getDrawable(R.drawable.icon_country);
        jobSector = r.getDrawable(R.drawable.icon_job);
        otherNetwork = r.getDrawable(R.drawable.icon_other_network);
        yearOfDegree = r.getDrawable(R.drawable.icon_other_network);
        interests = r.getDrawable(R.drawable.icon_interessi);
        relationship = r.getDrawable(R.drawable.icon_status_sentimentale);
        genders = initGenders(r);
        visibility = initVisibility(r);
        relationships = initRelationships(r);
        contactsIcons = initIconContacts();
    }
}

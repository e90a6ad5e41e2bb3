/*
 * Builds lookup tables from profile field keys and privacy settings to drawable resource ids for
 * profile field rows. The privacy maps share the PUBLIC, FRIENDS_ONLY and PRIVATE keys used by
 * ProfileFieldNames.visibility, giving a grey and a white icon for each setting. A key missing
 * from a map yields null from get.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import android.content.Context;

import com.valritix.kiwi.android.R;

import java.util.HashMap;

public class UserProfileFieldResourceHolder {

    /**
     * Gender uses one key per value, sex followed by the Gender constant name (for example
     * sexFEMALE); other fields use their plain key.
     */
    public final HashMap<String, Integer> profileFieldIcon;
    /**
     * Background boxes exist only for the six contact keys; any other key has none.
     */
    public final HashMap<String, Integer> profileFieldDrawable;
    /**
     * Grey variant of each privacy icon, keyed by setting name.
     */
    public final HashMap<String, Integer> profilePrivacyIconGray;
    /**
     * White variant of each privacy icon, keyed by the same setting names as the grey map.
     */
    public final HashMap<String, Integer> profilePrivacyIconWhite;

    /**
     * The four maps are created empty and then filled once, here; nothing adds to them afterwards
     * in this class.
     */
    private UserProfileFieldResourceHolder(Context context) {
        this.profileFieldIcon = new HashMap<String, Integer>();
        this.profileFieldDrawable = new HashMap<String, Integer>();
        this.profilePrivacyIconGray = new HashMap<String, Integer>();
        this.profilePrivacyIconWhite = new HashMap<String, Integer>();
        initProfileFieldIcon();
        initProfilePrivacyIconGray();
        initProfilePrivacyIconWhite();
        initProfileFieldBgDrawable();
    }

    private void initProfileFieldBgDrawable() {
        profileFieldDrawable.put("skypeId", R.drawable.skype_box_bg);
        profileFieldDrawable.put("facebookId", R.drawable.facebook_box_bg);
        profileFieldDrawable.put("googlePlusId", R.drawable.google_box_bg);
        profileFieldDrawable.put("twitterId", R.drawable.twitter_box_bg);
        profileFieldDrawable.put("phoneNumber", R.drawable.phone_box_bg);
        profileFieldDrawable.put("email", R.drawable.mail_box_bg);
    }

    private void initProfilePrivacyIconWhite() {
        profilePrivacyIconWhite.put("PUBLIC", R.drawable.icona_pubblico_white);
        profilePrivacyIconWhite.put("FRIENDS_ONLY", R.drawable.icona_visibile_amici_white);
        profilePrivacyIconWhite.put("PRIVATE", R.drawable.icona_privato_white);
    }

    private void initProfilePrivacyIconGray() {
        profilePrivacyIconGray.put("PUBLIC", R.drawable.icona_pubblico_grey);
        profilePrivacyIconGray.put("FRIENDS_ONLY", R.drawable.icona_visibile_amici_grey);
        profilePrivacyIconGray.put("PRIVATE", R.drawable.icona_privato_grey);
    }

    private void initProfileFieldIcon() {
        profileFieldIcon.put("sexMALE", R.drawable.icon_maschio);
        profileFieldIcon.put("sexFEMALE", R.drawable.icon_femmina);
        profileFieldIcon.put("sexUNKNOWN", R.drawable.icona_sesso_non_specificato);
        profileFieldIcon.put("email", R.drawable.icon_mail_contact);
        profileFieldIcon.put("relationship", R.drawable.icon_status_sentimentale);
        profileFieldIcon.put("bornDate", R.drawable.icon_compleanno);
        profileFieldIcon.put("bornCity", R.drawable.icon_luogo_nascita);
        profileFieldIcon.put("currentCity", R.drawable.icon_luogo_attuale);
        profileFieldIcon.put("occupation", R.drawable.icon_occupazione);
        profileFieldIcon.put("interests", R.drawable.icon_interessi);
        profileFieldIcon.put("institution", R.drawable.icon_istruzione);
        profileFieldIcon.put("phoneNumber", R.drawable.icon_telefono);
        profileFieldIcon.put("webSite", R.drawable.icon_sito);
        profileFieldIcon.put("skypeId", R.drawable.icon_skype_contact);
        profileFieldIcon.put("googlePlusId", R.drawable.icon_gplus_contact);
        profileFieldIcon.put("twitterId", R.drawable.icon_twitter_contact);
        profileFieldIcon.put("facebookId", R.drawable.icon_facebook_contact);
        profileFieldIcon.put("department", R.drawable.icon_department);
        profileFieldIcon.put("country", R.drawable.icon_country);
        profileFieldIcon.put("jobSector", R.drawable.icon_job);
        profileFieldIcon.put("yearOfDegree", R.drawable.icon_year_of_degree);
        profileFieldIcon.put("otherNetwork", R.drawable.icon_other_network);

    }

    /**
     * Each call allocates and fills a fresh set of maps.
     */
    public static UserProfileFieldResourceHolder forContext(Context context) {
        return new UserProfileFieldResourceHolder(context);
    }

}

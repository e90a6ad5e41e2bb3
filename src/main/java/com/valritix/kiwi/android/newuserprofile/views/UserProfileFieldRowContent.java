/*
 * Row data: a profile field, its profile key, and whether it carries privacy.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import com.valritix.kiwi.android.newpeerprofile.data.ProfileField;

public class UserProfileFieldRowContent {
    public ProfileField profileField;
    public boolean hasPrivacy = false;
    public String profileFieldKey;
}

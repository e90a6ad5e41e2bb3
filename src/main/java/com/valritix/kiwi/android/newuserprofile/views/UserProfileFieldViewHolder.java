/*
 * Looks up a profile row's label, value, icon and privacy icon views once, so the row can be
 * rebound without repeated findViewById calls.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;

public class UserProfileFieldViewHolder {

    public final View row;

    public final TextView fieldLabel;
    public final TextView fieldValue;
    public final ImageView fieldIcon;
    public final ImageView fieldPrivacyIcon;

    public UserProfileFieldViewHolder(View rowView) {
        // A null row fails here with NullPointerException rather than later during binding.
        row = Preconditions.checkNotNull(rowView);
        fieldLabel = (TextView)rowView.findViewById(R.id.profile_field_title);
        fieldValue = (TextView)rowView.findViewById(R.id.profile_field_value);
        fieldIcon = (ImageView)rowView.findViewById(R.id.profile_field_icon);
        fieldPrivacyIcon = (ImageView)rowView.findViewById(R.id.profile_field_privacy);
    }

}

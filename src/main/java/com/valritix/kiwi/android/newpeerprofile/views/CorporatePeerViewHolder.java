/*
 * Looks up and styles the child views of a corporate peer profile layout once and keeps them in
 * public final fields for later binding. The constructor finds each view by id, casts it to its
 * widget type, and sets a Roboto typeface on the text views that need a specific weight. The
 * holder has no other methods, so callers read the fields directly.
 */
package com.valritix.kiwi.android.newpeerprofile.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import net.galberix.lib.android.widget.FuzzyDateView;

public class CorporatePeerViewHolder {

  public final TextView corporateName;

  public final TextView corporateMotto;

  public final TextView informationsLabel;

  public final RelativeLayout corporateMessageBox;

  public final RelativeLayout corporateMapLayout;

  public final ImageView messageBoxShadow;

  public final TextView corporateBio;

  public final TextView corporateAddress;

  public final ImageView corporateAddressMap;

  public final TextView corporateMessageContent;

  public final ImageView  corporateMessageImage;

  public final FuzzyDateView corporateMessageDate;

  public final RelativeLayout corporateMessageThanksBox;

  public final ImageView corporateMessageThanksIcon;

  public final TextView corporateMessageCommentsNumber;

  public final TextView corporateMessageThanksNumber;

  public final ImageView corporatePicture;

  public final ImageView isFacebookFriend;

  public final ImageView isKiwiFriend;

  public final ImageView corporateContactEmail;

  public final ImageView corporateContactWebsite;


  public CorporatePeerViewHolder(View view) {

    // Each view that gets a typeface must exist in the layout, because findViewById returns null
    // for a missing id and the setTypeface call that follows would then throw
    // NullPointerException.
    corporateName = (TextView) view.findViewById(R.id.corporate_name);
    corporateName.setTypeface(Fonts.ROBOTO_BOLD);

    corporateMotto = (TextView) view.findViewById(R.id.corporate_motto);
    corporateMotto.setTypeface(Fonts.ROBOTO_REGULAR);

    informationsLabel = (TextView) view.findViewById(R.id.informations);
    informationsLabel.setTypeface(Fonts.ROBOTO_LIGHT);

    // Message

    corporateMessageBox =(RelativeLayout) view.findViewById(R.id.post_container_ref);
    corporateMapLayout = (RelativeLayout) view.findViewById(R.id.corporate_map_layout);

    messageBoxShadow = (ImageView) view.findViewById(R.id.post_box_shadow);

    // Bio and address keep the layout's font; only the views below that have a setTypeface call
    // are restyled.
    corporateBio = (TextView) view.findViewById(R.id.corporate_bio);
    corporateAddress = (TextView) view.findViewById(R.id.corporate_address);

    corporateAddressMap = (ImageView) view.findViewById(R.id.corporate_map_img);


    // These message views use the same ids as the post row in NearbyPostViewHolder: content,
    // content_image, content_date, thanks_box and thanks_icon.
    corporateMessageContent = (TextView) view.findViewById(R.id.content);
    corporateMessageContent.setTypeface(Fonts.ROBOTO_LIGHT);

    corporateMessageImage = (ImageView) view.findViewById(R.id.content_image);

    corporateMessageDate = (FuzzyDateView) view.findViewById(R.id.content_date);
    corporateMessageDate.setTypeface(Fonts.ROBOTO_REGULAR);

    corporateMessageThanksBox = (RelativeLayout) view.findViewById(R.id.thanks_box);
    corporateMessageThanksIcon = (ImageView) view.findViewById(R.id.thanks_icon);

    // The counters here use last_message ids, unlike the post_ ids used in NearbyPostViewHolder.
    corporateMessageCommentsNumber = (TextView) view.findViewById(R.id.last_message_comments_counter);
    corporateMessageCommentsNumber.setTypeface(Fonts.ROBOTO_MEDIUM);

    corporateMessageThanksNumber = (TextView) view.findViewById(R.id.last_message_thanks_counter);
    corporateMessageThanksNumber.setTypeface(Fonts.ROBOTO_MEDIUM);


    // The picture, the friend-status icons and the contact icons below are looked up without any
    // styling.
    corporatePicture = (ImageView) view.findViewById(R.id.corporate_image);

    // "You_follow_each_other" status
    isFacebookFriend = (ImageView) view.findViewById(R.id.peer_common_fb);
    isKiwiFriend = (ImageView) view.findViewById(R.id.peer_common_kiwi);

    // Contacts details
    corporateContactEmail = (ImageView) view.findViewById(R.id.corporate_mail);
    corporateContactWebsite = (ImageView) view.findViewById(R.id.corporate_website);

  }

}

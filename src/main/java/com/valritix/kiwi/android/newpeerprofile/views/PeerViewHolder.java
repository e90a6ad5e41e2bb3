/*
 * Looks up and styles the views of a person's profile: the header, the last message, friend
 * status, contact icons and the common-friends counter, once per layout. Every field is public and
 * final and is set only in the constructor, which finds each view by id, casts it to its widget
 * type and sets a Roboto typeface on the text views that need one. The holder has no other
 * methods, so callers bind data by reading the fields.
 */
package com.valritix.kiwi.android.newpeerprofile.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import net.galberix.lib.android.widget.FuzzyDateView;

public class PeerViewHolder {

  public final ImageView picture;

  public final ImageView coverImg;

  public final TextView name;

  public final TextView motto;

  public final TextView informationsLabel;

  public final RelativeLayout messageBox;

  public final ImageView messageBoxShadow;

  public final TextView messageContent;

  public final ImageView messageImage;

  public final FuzzyDateView messageDate;

  public final RelativeLayout messageThanksBox;

  public final ImageView messageThanksIcon;

  public final TextView messageCommentsNumber;

  public final TextView messageThanksNumber;

  public final RelativeLayout friendsInCommonContainer;

  public final TextView friendsInCommon;

  public final TextView friendsInCommonLabel;

  public final TextView addToButton;

  public final ImageView isFacebookFriend;

  public final ImageView isKiwiFriend;

  public final ImageView popupMenuImg;

  public final ImageView contactEmail;

  public final ImageView contactFacebook;

  public final ImageView contactGooglePlus;

  public final ImageView contactPhone;

  public final ImageView contactSkype;

  public final ImageView contactTwitter;



  public PeerViewHolder(View view) {

    // A missing id leaves null here and makes the next setTypeface call throw
    // NullPointerException; the same holds for each styled view below.
    name = (TextView) view.findViewById(R.id.peer_name);
    name.setTypeface(Fonts.ROBOTO_BOLD);

    // Unlike in NearbyPostViewHolder, the menu image gets no listener in this class.
    popupMenuImg = (ImageView) view.findViewById(R.id.popup_menu);

    motto = (TextView) view.findViewById(R.id.peer_motto);
    motto.setTypeface(Fonts.ROBOTO_REGULAR);

    informationsLabel = (TextView) view.findViewById(R.id.informations);
    informationsLabel.setTypeface(Fonts.ROBOTO_LIGHT);

    // Message

    messageBox =(RelativeLayout) view.findViewById(R.id.post_container_ref);

    messageBoxShadow = (ImageView) view.findViewById(R.id.post_box_shadow);

    // Only this holder has a cover image; CorporatePeerViewHolder has no cover field.
    coverImg = (ImageView) view.findViewById(R.id.cover_img);


    // The message views share ids with the post row views of NearbyPostViewHolder, while the two
    // counters use last_message ids.
    messageContent = (TextView) view.findViewById(R.id.content);
    messageContent.setTypeface(Fonts.ROBOTO_LIGHT);

    messageImage = (ImageView) view.findViewById(R.id.content_image);

    messageDate = (FuzzyDateView) view.findViewById(R.id.content_date);
    messageDate.setTypeface(Fonts.ROBOTO_REGULAR);

    messageThanksBox = (RelativeLayout) view.findViewById(R.id.thanks_box);
    messageThanksIcon = (ImageView) view.findViewById(R.id.thanks_icon);

    messageCommentsNumber = (TextView) view.findViewById(R.id.last_message_comments_counter);
    messageCommentsNumber.setTypeface(Fonts.ROBOTO_MEDIUM);

    messageThanksNumber = (TextView) view.findViewById(R.id.last_message_thanks_counter);
    messageThanksNumber.setTypeface(Fonts.ROBOTO_MEDIUM);


    picture = (ImageView) view.findViewById(R.id.peer_image);

    isFacebookFriend = (ImageView) view.findViewById(R.id.peer_common_fb);
    isKiwiFriend = (ImageView) view.findViewById(R.id.peer_common_kiwi);

    // The add button is a TextView and keeps the layout's font.
    addToButton = (TextView) view.findViewById(R.id.peer_add);

    // The six contact icons, one per channel, are stored without styling or listeners.
    contactEmail = (ImageView) view.findViewById(R.id.social_mail_icon);
    contactFacebook = (ImageView) view.findViewById(R.id.social_fb_icon);
    contactGooglePlus = (ImageView) view.findViewById(R.id.social_google_icon);
    contactPhone = (ImageView) view.findViewById(R.id.social_telefono_icon);
    contactSkype = (ImageView) view.findViewById(R.id.social_skype_icon);
    contactTwitter = (ImageView) view.findViewById(R.id.social_twitter_icon);


    friendsInCommon =  (TextView) view.findViewById(R.id.peer_common_friends_counter);
    friendsInCommonLabel = (TextView) view.findViewById(R.id.peer_common_friends_label);
    // Both counter views are looked up before they are styled, and the container is found last.
    // The order has no effect, because no lookup depends on another.
    friendsInCommon.setTypeface(Fonts.ROBOTO_MEDIUM);
    friendsInCommonLabel.setTypeface(Fonts.ROBOTO_MEDIUM);
    friendsInCommonContainer = (RelativeLayout) view.findViewById(R.id.friends_in_common_ref);

  }

}

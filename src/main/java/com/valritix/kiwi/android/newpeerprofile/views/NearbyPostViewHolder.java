/*
 * Binds the views of one post row, styles its text and wires up two listeners passed in by the
 * caller. The click listener is set on the whole row, the thanks box, the thanks icon and the menu
 * image, so one handler serves all four taps. The constructor also builds a popup menu anchored to
 * the menu image and inflated from message_menu_popup, but it does not show the menu.
 */
package com.valritix.kiwi.android.newpeerprofile.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import net.galberix.lib.android.widget.FuzzyDateView;

public class NearbyPostViewHolder {

  public View row;

  public ImageView peerImage;

  public TextView peerName;

  public ImageView popupMenuImg;

  public TextView messageContent;

  public FuzzyDateView messageDate;

  public ImageView messageImage;

  public TextView messageDistance;

  public TextView messageCommentsNumber;

  public TextView messageThanksNumber;

  public RelativeLayout messageThanksBox;

  public ImageView messageThanksIcon;

  /**
   * Kept on the holder after it is attached to the four views below.
   */
  public View.OnClickListener nearbyClickListener;

  public final PopupMenu popupMenu;

  public final PopupMenu.OnMenuItemClickListener popupMenuItemClickListener;

  public NearbyPostViewHolder(View rowView,
                              View.OnClickListener nearbyOnClickListener,
                              PopupMenu.OnMenuItemClickListener popupMenuItemClickListener) {

    // A null row fails here with NullPointerException before any view lookup runs.
    row = Preconditions.checkNotNull(rowView);

    peerImage = (ImageView) row.findViewById(R.id.peer_image);

    popupMenuImg = (ImageView) row.findViewById(R.id.popup_menu);

    peerName = (TextView) row.findViewById(R.id.peer_name);
    peerName.setTypeface(Fonts.ROBOTO_MEDIUM);

    messageContent = (TextView) row.findViewById(R.id.content);
    messageContent.setTypeface(Fonts.ROBOTO_LIGHT);

    messageDate =  (FuzzyDateView) row.findViewById(R.id.content_date);
    messageDate.setTypeface(Fonts.ROBOTO_REGULAR);

    messageImage = (ImageView) row.findViewById(R.id.content_image);

    messageDistance = (TextView) row.findViewById(R.id.content_distance);
    messageDistance.setTypeface(Fonts.ROBOTO_REGULAR);

    messageCommentsNumber = (TextView) row.findViewById(R.id.post_comments_counter);
    messageCommentsNumber.setTypeface(Fonts.ROBOTO_MEDIUM);

    messageThanksNumber = (TextView) row.findViewById(R.id.post_thanks_counter);
    messageThanksNumber.setTypeface(Fonts.ROBOTO_MEDIUM);
    // The counter, box and icon all carry the tag thanks, so the shared listener can pick out a
    // thanks tap through getTag(). The counter itself gets no click listener.
    messageThanksNumber.setTag("thanks");

    messageThanksBox = (RelativeLayout) row.findViewById(R.id.thanks_box);
    messageThanksBox.setTag("thanks");

    messageThanksIcon = (ImageView) row.findViewById(R.id.thanks_icon);
    messageThanksIcon.setTag("thanks");

    //attach callback for future references
    this.nearbyClickListener = nearbyOnClickListener;
    // The parameter has the same name as the field, so the this. prefix is what stores it in the
    // field.
    this.popupMenuItemClickListener = popupMenuItemClickListener;

    messageThanksBox.setOnClickListener(nearbyClickListener);
    messageThanksIcon.setOnClickListener(nearbyClickListener);
    popupMenuImg.setOnClickListener(nearbyClickListener);
    row.setOnClickListener(nearbyClickListener);

    // Built once per holder and anchored to popupMenuImg; show() is never called in this class.
    popupMenu = new PopupMenu(rowView.getContext(), popupMenuImg);
    popupMenu.getMenuInflater().inflate(R.menu.message_menu_popup, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);
  }


}

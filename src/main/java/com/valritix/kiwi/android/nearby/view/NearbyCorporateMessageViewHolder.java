/*
 * Caches the child views of one corporate message row in final public fields. The constructor
 * looks up each widget by id in the given row and sets typefaces from Fonts on the text and date
 * views. It tags the thanks icon, counter and box with TAG_THANKS and tags the menu anchor with
 * its PopupMenu. It then sends menu item selections to one listener and taps on the wired views to
 * the other.
 */
package com.valritix.kiwi.android.nearby.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import net.galberix.lib.android.widget.FuzzyDateView;

/**
 * A view-holder pattern implementation for the corporate row view
 *
 */
public class NearbyCorporateMessageViewHolder {

    /**
     * Set on the thanks icon, counter and box, so a handler reached through the shared click
     * listener can treat all three alike by comparing getTag with this value.
     */
    public static final String TAG_THANKS = "thanks";

    public final ImageView corporateCover;
    public final ImageView corporateImage;
    public final ImageView thanksIcon;
    public final ImageView popupMenuImg;
    public final ImageView corporateMessageImage;
    public final RelativeLayout thanksBox;
    public final TextView corporateName;
    public final TextView corporateAddress;
    public final TextView corporateMessageDistance;
    public final TextView thanksCounter;
    public final TextView commentsCounter;
    public final TextView corporateMessage;
    public final FuzzyDateView corporateMessageDate;

    public final View row;
    public final PopupMenu popupMenu;
    public final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    public final View.OnClickListener nearbyClickListener;

    public NearbyCorporateMessageViewHolder(final View rowView, View.OnClickListener nearbyClickListener,
                                     PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        // Fails with NullPointerException on a null row before any lookup; the two listeners are
        // stored unchecked.
        this.row = Preconditions.checkNotNull(rowView);

        // init views and fonts
        corporateCover = (ImageView) this.row.findViewById(R.id.corporate_cover);

        corporateImage = (ImageView) this.row.findViewById(R.id.corporate_image);

        corporateAddress = (TextView) this.row.findViewById(R.id.corporate_address);

        corporateMessageDistance = (TextView) this.row.findViewById(R.id.corporate_content_distance);
        // Views that get a typeface or tag must exist in the row layout: findViewById returns null
        // for a missing id, and the next call would then throw.
        corporateMessageDistance.setTypeface(Fonts.ROBOTO_REGULAR);

        corporateMessageDate = (FuzzyDateView) this.row.findViewById(R.id.corporate_content_date);
        corporateMessageDate.setTypeface(Fonts.ROBOTO_REGULAR);

        thanksIcon = (ImageView) this.row.findViewById(R.id.thanks_icon);
        thanksIcon.setTag(TAG_THANKS);

        thanksCounter = (TextView) this.row.findViewById(R.id.post_thanks_counter);
        thanksCounter.setTypeface(Fonts.ROBOTO_MEDIUM);
        thanksCounter.setTag(TAG_THANKS);

        thanksBox = (RelativeLayout) this.row.findViewById(R.id.thanks_box);
        thanksBox.setTag(TAG_THANKS);

        commentsCounter = (TextView) this.row.findViewById(R.id.post_comments_counter);
        commentsCounter.setTypeface(Fonts.ROBOTO_MEDIUM);

        corporateName = (TextView) this.row.findViewById(R.id.corporate_name);
        corporateName.setTypeface(Fonts.ROBOTO_MEDIUM);

        corporateMessageImage = (ImageView) this.row.findViewById(R.id.corporate_content_image);

        corporateMessage = (TextView) this.row.findViewById(R.id.corporate_content);
        corporateMessage.setTypeface(Fonts.ROBOTO_LIGHT);

        // init menu and menu listener
        popupMenuImg = (ImageView) rowView.findViewById(R.id.popup_menu);
        // The anchor is looked up first because the PopupMenu is positioned against it; rowView is
        // the same object as row.
        popupMenu = new PopupMenu(rowView.getContext(), popupMenuImg);
        popupMenu.getMenuInflater().inflate(R.menu.message_popup_menu, popupMenu.getMenu());
        // Stores the menu on its anchor, so code given the clicked anchor can reach this row's
        // menu through getTag.
        popupMenuImg.setTag(popupMenu);

        this.menuItemClickListener = menuItemClickListener;
        popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);

        this.nearbyClickListener = nearbyClickListener;
        // One listener serves all seven wired views, the row included, so it has to tell them
        // apart by view or by tag.
        thanksBox.setOnClickListener(this.nearbyClickListener);
        thanksCounter.setOnClickListener(this.nearbyClickListener);
        thanksIcon.setOnClickListener(this.nearbyClickListener);
        corporateImage.setOnClickListener(this.nearbyClickListener);
        corporateMessage.setOnClickListener(this.nearbyClickListener);
        popupMenuImg.setOnClickListener((this.nearbyClickListener));
        row.setOnClickListener(this.nearbyClickListener);

    }
}

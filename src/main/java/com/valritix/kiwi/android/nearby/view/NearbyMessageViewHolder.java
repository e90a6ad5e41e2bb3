/*
 * Caches the child views of one message row in final public fields. The constructor finds each
 * widget by id, sets typefaces from Fonts on the text and date views, and tags the thanks icon,
 * counter and box with TAG_THANKS. It anchors a PopupMenu from message_popup_menu to the menu
 * image and stores it as that image's tag. It then routes menu selections to one listener and taps
 * on seven views, the row included, to the other.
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
 * A view-holder pattern implementation for the message row view
 *
 */
public class NearbyMessageViewHolder {

    /**
     * Marks the three thanks widgets, so a handler behind the shared listener can treat a tap on
     * any of them as one action by checking getTag.
     */
    public static final String TAG_THANKS = "thanks";

    public final ImageView peerImage;
    public final ImageView thanksIcon;
    public final ImageView popupMenuImg;
    public final ImageView messageImage;
    public final RelativeLayout thanksBox;
    public final TextView peerName;
    public final TextView messageDistance;
    public final TextView thanksCounter;
    public final TextView commentsCounter;
    public final TextView message;
    public final FuzzyDateView messageDate;

    public final View row;
    public final PopupMenu popupMenu;
    public final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    public final View.OnClickListener nearbyClickListener;

    public NearbyMessageViewHolder(final View rowView, View.OnClickListener nearbyClickListener,
                                   PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        // A null row fails here with NullPointerException before any lookup; the listeners are not
        // checked.
        this.row = Preconditions.checkNotNull(rowView);

        // init views and fonts
        peerImage = (ImageView) this.row.findViewById(R.id.peer_image);

        messageDistance = (TextView) this.row.findViewById(R.id.content_distance);
        // Every view styled or tagged below must be in the layout, since a missing id gives null
        // and the next call throws.
        messageDistance.setTypeface(Fonts.ROBOTO_REGULAR);

        messageDate = (FuzzyDateView) this.row.findViewById(R.id.content_date);
        messageDate.setTypeface(Fonts.ROBOTO_REGULAR);

        thanksIcon = (ImageView) this.row.findViewById(R.id.thanks_icon);
        thanksIcon.setTag(TAG_THANKS);

        thanksCounter = (TextView) this.row.findViewById(R.id.post_thanks_counter);
        thanksCounter.setTypeface(Fonts.ROBOTO_MEDIUM);
        thanksCounter.setTag(TAG_THANKS);

        thanksBox = (RelativeLayout) this.row.findViewById(R.id.thanks_box);
        thanksBox.setTag(TAG_THANKS);

        commentsCounter = (TextView) this.row.findViewById(R.id.post_comments_counter);
        commentsCounter.setTypeface(Fonts.ROBOTO_MEDIUM);

        peerName = (TextView) this.row.findViewById(R.id.peer_name);
        peerName.setTypeface(Fonts.ROBOTO_MEDIUM);

        messageImage = (ImageView) this.row.findViewById(R.id.content_image);

        message = (TextView) this.row.findViewById(R.id.content);
        message.setTypeface(Fonts.ROBOTO_LIGHT);

        // init menu and menu listener
        popupMenuImg = (ImageView) rowView.findViewById(R.id.popup_menu);
        // Built after the anchor lookup because the menu positions itself against that image.
        popupMenu = new PopupMenu(rowView.getContext(), popupMenuImg);
        popupMenu.getMenuInflater().inflate(R.menu.message_popup_menu, popupMenu.getMenu());
        popupMenuImg.setTag(popupMenu);

        this.menuItemClickListener = menuItemClickListener;
        popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);

        this.nearbyClickListener = nearbyClickListener;
        // The one listener must tell the wired views apart by view or by tag, such as TAG_THANKS
        // or a PopupMenu tag.
        thanksBox.setOnClickListener(this.nearbyClickListener);
        thanksCounter.setOnClickListener(this.nearbyClickListener);
        thanksIcon.setOnClickListener(this.nearbyClickListener);
        peerImage.setOnClickListener(this.nearbyClickListener);
        message.setOnClickListener(this.nearbyClickListener);
        popupMenuImg.setOnClickListener((this.nearbyClickListener));
        row.setOnClickListener(this.nearbyClickListener);

    }
}

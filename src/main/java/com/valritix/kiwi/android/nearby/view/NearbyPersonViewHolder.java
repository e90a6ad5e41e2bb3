/*
 * Caches the child views of one person row in final public fields. The constructor finds each
 * widget by id, sets typefaces from Fonts on the four text views and tags the chat container with
 * TAG_CHAT. It builds a PopupMenu from peer_menu_popup, anchors it to the menu image and stores it
 * as that image's tag. It then routes menu selections to one listener and taps on the image, menu
 * anchor, chat container and row to the other.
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

/**
 * A view-holder pattern implementation for the person row view
 *
 */
public class NearbyPersonViewHolder {

    /**
     * Set on the chat container, so a handler behind the shared click listener can recognise a
     * chat tap by comparing getTag with this value.
     */
    public static final String TAG_CHAT = "chat";

    public final ImageView peerImage;
    public final ImageView popupMenuImg;
    public final RelativeLayout chatButtonContainer;
    public final TextView peerName;
    public final TextView peerDistance;
    public final TextView peerCommonFriendsNumber;
    public final TextView peerInfo;

    public final View row;
    public final PopupMenu popupMenu;
    public final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    public final View.OnClickListener nearbyClickListener;

    public NearbyPersonViewHolder(final View rowView, View.OnClickListener nearbyClickListener,
                                  PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        // Fails with NullPointerException on a null row before any lookup; the listeners are
        // stored unchecked.
        this.row = Preconditions.checkNotNull(rowView);

        // init views and fonts
        peerImage = (ImageView) this.row.findViewById(R.id.peer_image);

        peerDistance = (TextView) this.row.findViewById(R.id.peer_distance);
        peerDistance.setTypeface(Fonts.ROBOTO_REGULAR);

        peerCommonFriendsNumber = (TextView) this.row.findViewById(R.id.common_friends_number);
        peerCommonFriendsNumber.setTypeface(Fonts.ROBOTO_MEDIUM);

        peerName = (TextView) this.row.findViewById(R.id.peer_name);
        peerName.setTypeface(Fonts.ROBOTO_MEDIUM);

        peerInfo = (TextView) this.row.findViewById(R.id.peer_info);
        peerInfo.setTypeface(Fonts.ROBOTO_REGULAR);

        chatButtonContainer = (RelativeLayout) this.row.findViewById(R.id.peer_chat_container);
        chatButtonContainer.setTag(TAG_CHAT);

        // init menu and menu listener
        popupMenuImg = (ImageView) rowView.findViewById(R.id.popup_menu);
        popupMenu = new PopupMenu(rowView.getContext(), popupMenuImg);
        popupMenu.getMenuInflater().inflate(R.menu.peer_menu_popup, popupMenu.getMenu());
        // With the menu as its tag, code given the clicked anchor can reach this row's menu
        // without a reference to the holder.
        popupMenuImg.setTag(popupMenu);

        this.menuItemClickListener = menuItemClickListener;
        popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);

        this.nearbyClickListener = nearbyClickListener;
        peerImage.setOnClickListener(this.nearbyClickListener);
        popupMenuImg.setOnClickListener((this.nearbyClickListener));
        chatButtonContainer.setOnClickListener((this.nearbyClickListener));

        row.setOnClickListener(this.nearbyClickListener);

    }
}

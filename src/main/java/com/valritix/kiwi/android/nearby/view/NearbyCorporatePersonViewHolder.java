/*
 * Caches the child views of one corporate person row in final public fields. The constructor finds
 * each widget by id and sets typefaces from Fonts on the four text views. It builds a PopupMenu
 * from peer_menu_popup, anchors it to the menu image and stores it as that image's tag. It then
 * sends menu selections to one listener and taps on the corporate image, menu anchor and row to
 * the other.
 */
package com.valritix.kiwi.android.nearby.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

/**
 * A view-holder pattern implementation for the corporate row view
 *
 */
public class NearbyCorporatePersonViewHolder {

    public final ImageView corporateCover;
    public final ImageView corporateImage;
    public final ImageView popupMenuImg;
    public final TextView corporateName;
    public final TextView corporateDistance;
    public final TextView corporateAddress;
    public final TextView corporateInfo;

    public final View row;
    public final PopupMenu popupMenu;
    public final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    public final View.OnClickListener nearbyClickListener;

    public NearbyCorporatePersonViewHolder(final View rowView, View.OnClickListener nearbyClickListener,
                                           PopupMenu.OnMenuItemClickListener menuItemClickListener) {

        // Throws NullPointerException for a null row before any lookup; the listeners go in
        // unchecked.
        this.row = Preconditions.checkNotNull(rowView);

        // init views and fonts
        corporateCover = (ImageView) this.row.findViewById(R.id.corporate_cover);
        corporateImage = (ImageView) this.row.findViewById(R.id.corporate_image);

        corporateDistance = (TextView) this.row.findViewById(R.id.corporate_distance);
        // A missing id here would make findViewById return null and setTypeface throw, so the
        // layout must hold every styled view.
        corporateDistance.setTypeface(Fonts.ROBOTO_REGULAR);

        corporateAddress = (TextView) this.row.findViewById(R.id.corporate_address);
        corporateAddress.setTypeface(Fonts.ROBOTO_REGULAR);

        corporateName = (TextView) this.row.findViewById(R.id.corporate_name);
        corporateName.setTypeface(Fonts.ROBOTO_MEDIUM);

        corporateInfo = (TextView) this.row.findViewById(R.id.corporate_info);
        corporateInfo.setTypeface(Fonts.ROBOTO_REGULAR);

        // init menu and menu listener
        popupMenuImg = (ImageView) rowView.findViewById(R.id.popup_menu);
        popupMenu = new PopupMenu(rowView.getContext(), popupMenuImg);
        popupMenu.getMenuInflater().inflate(R.menu.peer_menu_popup, popupMenu.getMenu());
        // The anchor's tag carries the menu, so the shared click handler can fetch it from the
        // clicked view.
        popupMenuImg.setTag(popupMenu);

        this.menuItemClickListener = menuItemClickListener;
        popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);

        this.nearbyClickListener = nearbyClickListener;
        corporateImage.setOnClickListener(this.nearbyClickListener);
        popupMenuImg.setOnClickListener((this.nearbyClickListener));

        row.setOnClickListener(this.nearbyClickListener);

    }
}

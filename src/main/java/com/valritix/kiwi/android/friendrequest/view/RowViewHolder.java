/*
 * Caches the child views of one request row and attaches a single click listener to them. Each
 * clickable view is tagged with a string constant, so that the listener can tell accept, reject
 * and picture clicks apart.
 */
package com.valritix.kiwi.android.friendrequest.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;

class RowViewHolder {
    
    public static final String TAG_ACCEPT = "accept";
    public static final String TAG_REJECT = "reject";
    public static final String TAG_PICTURE = "picture";

    public final View row;
    public final TextView name;
    public final TextView subtitle;
    public final ImageView picture;
    public ImageView acceptButton;
    public ImageView rejectButton;
    public final View.OnClickListener incomingFriendClickListener;

    public RowViewHolder(View rowView, View.OnClickListener incomingFriendClickListener) {
        // A null row fails at once with a NullPointerException rather than later in a lookup.
        row = Preconditions.checkNotNull(rowView);
        name = (TextView) rowView.findViewById(R.id.peer_name);
        subtitle = (TextView) rowView.findViewById(R.id.peer_info);
        picture = (ImageView) rowView.findViewById(R.id.peer_image);
        // These tags must equal the constants the adapter's listener compares against, or its
        // clicks match no case and do nothing.
        picture.setTag(TAG_PICTURE);
        acceptButton = (ImageView) rowView.findViewById(R.id.accept);
        acceptButton.setTag(TAG_ACCEPT);
        rejectButton = (ImageView) rowView.findViewById(R.id.refuse);
        rejectButton.setTag(TAG_REJECT);
        // The listener is kept so the adapter can update the position it acts on each time this
        // holder is rebound.
        this.incomingFriendClickListener = incomingFriendClickListener;
        acceptButton.setOnClickListener(incomingFriendClickListener);
        rejectButton.setOnClickListener(incomingFriendClickListener);
        picture.setOnClickListener(incomingFriendClickListener);
    }
}

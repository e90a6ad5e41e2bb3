/*
 * Caches the views of one friend or blocked-user row and tags its three action buttons with string
 * constants, which the click listener matches to choose an action. One listener instance is set on
 * the row and on all three buttons, so it tells them apart only by the tapped view's tag. The
 * adapter stores this holder as the row's tag and reuses it when the row is recycled.
 */
package com.valritix.kiwi.android.friends.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;

public class PersonViewHolder {

    private final View row;

    public final static String TAG_PROFILE = "profile";
    public final static String TAG_CHAT = "chat";
    /**
     * These four strings are the only values compared against view tags in PageAdapter.
     */
    public final static String TAG_REMOVE_FRIEND = "remove";
    public final static String TAG_UNBLOCK = "unblock";

    public final ImageView image;
    public final TextView name;
    public final TextView distance;
    public final RelativeLayout extra;
    public final ImageView action1;
    public final ImageView action2;
    public final ImageView action3;

    public final View.OnClickListener friendOnClickListener;

    public PersonViewHolder(View rowView,
            View.OnClickListener onClickListener) {

        // A null row fails here with NullPointerException before any lookup.
        row = Preconditions.checkNotNull(rowView);

        image = (ImageView) row.findViewById(R.id.peer_image);
        name = (TextView) row.findViewById(R.id.peer_name);
        distance = (TextView) row.findViewById(R.id.peer_distance);

        // The adapter toggles this panel open and closed with animations.
        extra = (RelativeLayout) row.findViewById(R.id.extra);
        action1 = (ImageView) row.findViewById(R.id.action1);
        action1.setTag(TAG_PROFILE);

        // The adapter retags this button to TAG_UNBLOCK when it shows blocked users.
        action2 = (ImageView) row.findViewById(R.id.action2);
        action2.setTag(TAG_CHAT);

        action3 = (ImageView) row.findViewById(R.id.action3);
        action3.setTag(TAG_REMOVE_FRIEND);

        // Kept public so the adapter can reach the listener and rebind it to each new position.
        friendOnClickListener = onClickListener;

        row.setOnClickListener(friendOnClickListener);
        action1.setOnClickListener(friendOnClickListener);
        action2.setOnClickListener(friendOnClickListener);
        action3.setOnClickListener(friendOnClickListener);
    }

}

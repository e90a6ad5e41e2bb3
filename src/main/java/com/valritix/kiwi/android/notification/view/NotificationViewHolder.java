package com.valritix.kiwi.android.notification.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.nearby.CircleImageView;

import net.galberix.lib.android.widget.FuzzyDateView;

/**
 * The <code>NotificationViewHolder</code> holds the views that are actually displayed within a row of the
 * notification list.
 * 
 */
public class NotificationViewHolder {

    /**
     * Holds the views of one row. It is stored as the row's tag and reused when the list recycles
     * that row, so every field must be rebound for each item.
     */
    public final View row;
    public final TextView senders;
    public final TextView message;
    public final FuzzyDateView timestamp;
    public final CircleImageView picture;
    public final View highlight;
    public final ImageView notificationType;

    /**
     * Class constructor. Sets the view holder views and the <code>OnClickListener</code> associated to the
     * view.
     * 
     * @param rowView the view that holds 'My notification' list data
     * @param myNotificationsClickListener the <code>OnClickListener</code> that notifies an action
     *            performed on the list view
     */
    public NotificationViewHolder(final View rowView, final View.OnClickListener myNotificationsClickListener) {

        row = Preconditions.checkNotNull(rowView);

        this.senders = (TextView) rowView.findViewById(R.id.notification_sender);
        this.message = (TextView) rowView.findViewById(R.id.notification_message);
        this.timestamp = (FuzzyDateView) rowView.findViewById(R.id.notification_timestamp);
        this.picture = (CircleImageView) rowView.findViewById(R.id.notification_sender_picture);
        this.highlight = rowView.findViewById(R.id.highlight);
        this.notificationType = (ImageView) rowView.findViewById(R.id.notification_icon);
        this.myNotificationsClickListener = myNotificationsClickListener;

        // The listener is attached once per inflated row. PageAdapter updates its position on each
        // bind instead of creating a new listener.
        rowView.setOnClickListener(this.myNotificationsClickListener);
    }

    /**
     * Assigned in the constructor despite being declared after it; the row's click handler reads
     * it.
     */
    public final View.OnClickListener myNotificationsClickListener;
}

/*
 * Turns each RowContent into a notification row and recycles row views through a
 * NotificationViewHolder stored in the view's tag. Each holder carries its own click listener,
 * whose position getView updates every time the row is bound. The notification type string picks
 * the icon pair and the plural message; the read status picks between the highlighted and plain
 * colours and icons. Clicking a row passes that notification's activity JSON to a new
 * ClickableNotificationHandler.
 */
package com.valritix.kiwi.android.notification.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.notification.ClickableNotificationHandler;
import com.valritix.kiwi.android.notification.controller.MyNotificationsController;
import com.valritix.kiwi.android.notification.data.MyNotification;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import net.galberix.lib.android.content.util.ISODateFormatter;

/**
 * Implementation of the ArrayAdapter for the ListView containing the page's rows.
 * 
 * 
 */
public class PageAdapter extends ArrayAdapter<RowContent> {

    /**
     * Comment target value that selects the "comment on my message" wording for wall comments.
     */
    private static final String MY_MESSAGE = "MY_MESSAGE";
    private final LayoutInflater inflater;

    public PageAdapter(Context context, MyNotificationsController controller) {

        // Passing 0 as the layout resource works because getView inflates and fills every row
        // itself.
        super(context, 0);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        NotificationViewHolder viewHolder;

        // A fresh row gets a new holder and listener; a recycled row reuses the holder cached in
        // its tag and is re-bound below.
        if (convertView == null) {
            rowView = createRowView();
            viewHolder = createViewHolder(rowView);
            cacheViewHolder(rowView, viewHolder);
        } else {
            rowView = convertView;
            viewHolder = getCachedViewHolder(convertView);
        }

        final RowContent content = getItem(position);
        bindContentToRow(viewHolder, content);
        // A recycled row's listener still holds the position it last showed, so it must be rebound
        // here or a click would open the wrong notification.
        bindOnClickListener(viewHolder, position);
        return rowView;
    }

    private View createRowView() {

        return inflater.inflate(R.layout.row_notification, null);
    }

    private NotificationViewHolder createViewHolder(View rowView) {

        return new NotificationViewHolder(rowView, new MyNotificationsOnClickListener());
    }

    private static void bindOnClickListener(NotificationViewHolder viewHolder, int position) {

        // The cast holds because createViewHolder is the only place holders are made in this
        // adapter, and it always passes a MyNotificationsOnClickListener.
        MyNotificationsOnClickListener listener = (MyNotificationsOnClickListener) viewHolder.myNotificationsClickListener;
        listener.position = position;
    }

    private static void cacheViewHolder(View rowView, NotificationViewHolder viewHolder) {

        // The holder is kept in the tag so a recycled row skips the findViewById lookups.
        rowView.setTag(viewHolder);
    }

    private static NotificationViewHolder getCachedViewHolder(View convertView) {

        return (NotificationViewHolder) convertView.getTag();
    }

    private void bindContentToRow(NotificationViewHolder viewHolder, RowContent item) {

        final MyNotification myNotification = item.notificationData;
        showTextualContent(viewHolder, myNotification);
        bindPicture(viewHolder, myNotification);
    }

    private static void bindPicture(NotificationViewHolder viewHolder, MyNotification myNotification) {

        // Fetches the sender picture from its URL into the row's circular image view.
        UrlImageViewHelper.setUrlDrawable(viewHolder.picture, myNotification.getPeerImageUrl());
    }

    private void showTextualContent(NotificationViewHolder viewHolder, MyNotification myNotification) {

        // Each known type string picks a normal icon, a highlighted icon and a plurals resource
        // for the message, and hands them to setupRow.
        String type = myNotification.getNotificationType();
        if (type.equals("FRIENDSHIP_ACCEPT_IN")) {

            setupRow(viewHolder, R.drawable.notification_friendship_accepted,
                    R.drawable.notification_friendship_accepted_yellow,
                    R.plurals.event_friendRequestAccepted, myNotification);

        } else if (type.equals("FRIENDSHIP_REQUEST_IN")) {

            setupRow(viewHolder, R.drawable.notification_friendship_request,
                    R.drawable.notification_friendship_request_yellow,
                    R.plurals.event_friendRequestReceieved, myNotification);

        } else if (type.equals("POKE_IN")) {

            // Pokes use the same drawable whether or not the row is highlighted.
            setupRow(viewHolder, R.drawable.notification_poke, R.drawable.notification_poke,R.plurals.event_pokeReceieved,
                    myNotification);

        } else if (type.equals("THANKS_IN")) {
            // A thanks on a comment gets the comment wording; any other thanks gets the message
            // wording.
            if (!myNotification.hasComment()) {

                setupRow(viewHolder, R.drawable.notification_thanks, R.drawable.notification_thanks_yellow,
                        R.plurals.event_thankOnMessageReceived, myNotification);
            }
            if (myNotification.hasComment()) {

                setupRow(viewHolder, R.drawable.notification_thanks, R.drawable.notification_thanks_yellow,
                        R.plurals.event_thankOnCommentReceived, myNotification);
            }
        } else if (type.equals("WALL_COMMENT_IN")) {

            // The "my message" wording applies only when a comment target exists and equals
            // MY_MESSAGE; any other target, or none, falls back to the generic wall comment
            // wording.
            if (myNotification.hasCommentTarget() && MY_MESSAGE.equals(myNotification.getCommentTarget())) {

                setupRow(viewHolder, R.drawable.notification_new_comment,
                        R.drawable.notification_new_comment_yellow,
                        R.plurals.event_incomingWallCommentOnMyMessage, myNotification);
            } else {

                setupRow(viewHolder, R.drawable.notification_new_comment,
                        R.drawable.notification_new_comment_yellow, R.plurals.event_incomingWallComment,
                        myNotification);
            }
        } else if (type.equals("WALL_MESSAGE_IN")) {

            setupRow(viewHolder, R.drawable.notification_new_comment,
                    R.drawable.notification_new_comment_yellow, R.plurals.event_incomingWallMessage,
                    myNotification);
        } else if (type.equals("CHAT_MESSAGE_IN")) {

            setupRow(viewHolder, R.drawable.notification_chat_message,
                    R.drawable.notification_chat_message_yellow, R.plurals.event_incomingChat, myNotification);
        } else if (type.equals("CHAT_MESSAGE_OUT")) {

            setupRow(viewHolder, R.drawable.notification_chat_message,
                    R.drawable.notification_chat_message_yellow, R.plurals.event_outgoingChat, myNotification);
        }
    }

    /**
     * Any status other than "READ", such as "NEW", gives the highlight colour and the highlighted
     * icon; "READ" gives the plain colours and normal icon. Colours, icon and text are all set on
     * every bind, so a recycled row keeps nothing from its previous notification.
     */
    private void setupRow(NotificationViewHolder viewHolder, int iconId, int iconIdHL, int msgId,
            MyNotification notification) {

        Resources resources = getContext().getResources();
        if (!"READ".equals(notification.getNotificationStatus())) {
            viewHolder.highlight.setBackgroundColor(resources.getColor(R.color.notification_highlight));
            viewHolder.senders.setTextColor(resources.getColor(R.color.notification_highlight));
            viewHolder.notificationType.setImageResource(iconIdHL);
        } else {
            viewHolder.highlight.setBackgroundColor(resources.getColor(R.color.notifications_color));
            viewHolder.senders.setTextColor(resources.getColor(R.color.kiwi_notification_sender));
            viewHolder.notificationType.setImageResource(iconId);
        }
        // The ISO date string is parsed before it is set on the fuzzy date view.
        viewHolder.timestamp.setText(ISODateFormatter.parseISODateAndTime(notification.getTimestamp()));
        viewHolder.timestamp.setTypeface(Fonts.ROBOTO_REGULAR);
        final String sendersNames = notification.getSendersName();
        final int peersNumber = notification.getPeersNumber();
        // The peer count selects the plural form; in English, 1 gives the singular message and 3
        // the plural one.
        viewHolder.message.setText(resources.getQuantityString(msgId, peersNumber));
        viewHolder.message.setTypeface(Fonts.ROBOTO_REGULAR);
        viewHolder.senders.setText(sendersNames);
        viewHolder.senders.setTypeface(Fonts.ROBOTO_REGULAR);
    }

    /**
     * One instance per row holder; onClick reads the adapter item at the current position when the
     * row is tapped, so the action follows whatever data the row shows at that moment.
     */
    private class MyNotificationsOnClickListener implements View.OnClickListener {

        public int position;

        @Override
        public void onClick(final View v) {

            final MyNotification targetNotification = getItem(position).notificationData;
            new ClickableNotificationHandler(getContext()).handle(targetNotification.getActivityJSON());
        }
    }
}

/*
 * Renders a list of XMPP chat messages, choosing a sent or received row layout per item by
 * comparing each sender with the signed-in user's XMPP id. getView fills a cached ViewHolder in a
 * fixed order: body text, sender picture, timestamp or retry prompt, delivery tick, and finally
 * the position of the holder's current click listener. A click on the picture of a received
 * message opens the peer's profile screen. A click on an own message that is not yet sent adds a
 * delivery receipt request, resends it through the Chat activity and refreshes the list. The
 * participant image URL is read from and cached in ChatUtils, so later rows can skip the download.
 */
package com.valritix.kiwi.android.data.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.chat.ChatUtils;
import com.valritix.kiwi.android.chat.XmppUtils;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import net.galberix.lib.android.widget.CustomViewArrayAdapter;
import net.galberix.lib.android.widget.util.DownloadPeerImage;

import org.jivesoftware.smack.MessageDate;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class ChatMessageAdapter extends CustomViewArrayAdapter<Message> {

	/**
	 * View type ids returned by getItemViewType; they pick the layout and colour in getView and
	 * the branch taken in onPeerImageClicked.
	 */
	private static final int TYPE_ME = 0; // me
	private static final int TYPE_OTHER = 1; // other participant

	/**
	 * Kept as an Activity so redelivery can cast it to Chat; the constructor's cast means the
	 * context passed in must be an Activity.
	 */
	private final Activity chatActivity;
	/**
	 * XMPP id of the current user, computed once at construction from the stored session user id
	 * and compared with each message's sender.
	 */
	private final String selfXmppId;

	public ChatMessageAdapter(final Context context,
			final List<Message> messages) {
		super(context, messages);
		chatActivity = (Activity) context;
		selfXmppId = XmppUtils.toXmppId(new Session(context).getUserId());
	}

	@Override
	public View getView(final int position, View self, final ViewGroup vGroup) {

		final Message message = getItem(position);

		// ListView hands back recycled views per view type, so a recycled view reaching this
		// method already has the matching sent or received layout.
		final boolean isMyself = (getItemViewType(position) == TYPE_ME);

		final int color;
		final int layout;

		if (isMyself) {
			color = getContext().getResources()
					.getColor(R.color.kiwi_chat_sent);

			layout = R.layout.row_message_sent;
		} else {
			color = getContext().getResources().getColor(
					R.color.kiwi_chat_received);

			layout = R.layout.row_message_received;
		}

		ViewHolder viewHolder;
		// New rows are inflated and their child lookups cached in a ViewHolder stored as the tag;
		// recycled rows just read that tag back.
		if (self == null) {
			self = inflate(layout);
			viewHolder = createViewHolder(self, position);

			self.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) self.getTag();
		}

		setMessage(message, viewHolder);

		setMessageSenderImage(position, viewHolder, isMyself, message.getFrom());

		setTimestampOrRedeliver(position, message, viewHolder, isMyself, color);

		setMessageAck(message, viewHolder, isMyself);

		// A recycled row keeps a listener made for an earlier position, so the position is
		// refreshed on every bind; this runs after setTimestampOrRedeliver because that step may
		// put a new listener into the holder.
		viewHolder.listener.position = position;

		return self;
	}

	private static class ViewHolder {

		public ChatAdapterOnClickListener listener;
		public TextView message;
		public ImageView picture;
		public View self;
		public TextView timestamp;
		public ImageView received;
	}

	/**
	 * Reads the user id from the application-wide session rather than from the Session built in
	 * the constructor.
	 */
	private static String getUserId() {
		return Application.getInstance().getUserSession().getSession()
				.getUserId();
	}

	/**
	 * Shares a mutable position with getView and dispatches on the clicked view's class: an
	 * ImageView is the sender picture, any other view is a row set up for redelivery.
	 */
	private class ChatAdapterOnClickListener implements View.OnClickListener {

		public int position;

		@Override
		public void onClick(final View v) {
			final Message message = getItem(position);

			if (v instanceof ImageView) {
				onPeerImageClicked(message, getItemViewType(position));
			} else {
				onRedeliverClicked(message);
			}
		}

		/**
		 * Only received messages open a profile; own pictures fall to default and do nothing. The
		 * peer id comes from the chat's current participant JID, not from the message sender, and
		 * is formatted with the user id into Path.USER_PEER_PROFILE_V1.
		 */
		private void onPeerImageClicked(final Message message, final int type) {
			switch (type) {
			case TYPE_OTHER:
				final String partecipantJid = ChatUtils.getInstance()
						.getPartecipantJid();
				final String peerId = XmppUtils.toKiwiId(partecipantJid);

				final String userId = ChatMessageAdapter.getUserId();

				final Intent intent = new Intent(
						ChatMessageAdapter.this.getContext(), NewPeerProfile.class);
				final String profileReference = String.format(
						Path.USER_PEER_PROFILE_V1, userId, peerId);
				intent.putExtra("profileReference", profileReference);
				ChatMessageAdapter.this.getContext().startActivity(intent);

			default:
				break;
			}
		}

		/**
		 * The receipt request is added to the same Message object before it is resent, and the
		 * Chat activity then rebuilds its list so the row is redrawn.
		 */
		private void onRedeliverClicked(final Message message) {
			message.addExtension(new DeliveryReceiptRequest());
			((Chat) chatActivity).sendChatMessage(message);
			((Chat) chatActivity).refreshMessageList();
		}
	}

	@Override
	public int getItemViewType(final int position) {
		// A message with no from address counts as the user's own, as does one whose from equals
		// selfXmppId exactly; any other sender, such as the peer's JID, yields TYPE_OTHER.
		final Message message = getItem(position);
		return message.getFrom() == null
				|| selfXmppId.equals(message.getFrom()) ? TYPE_ME : TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, so this count must be at least the number of
		// distinct values getItemViewType returns, which is two.
		return 3;
	}

	private ViewHolder createViewHolder(final View self, final int position) {
		final ViewHolder viewHolder = new ViewHolder();

		viewHolder.self = self;
		viewHolder.message = (TextView) self
				.findViewById(R.id.row_chat_message);
		viewHolder.picture = (ImageView) self
				.findViewById(R.id.row_message_picture);
		viewHolder.received = (ImageView) self
				.findViewById(R.id.message_received);
		viewHolder.timestamp = (TextView) self
				.findViewById(R.id.row_message_sent);

		// This listener is attached only to the picture; its position is set now and refreshed on
		// each later bind.
		viewHolder.listener = new ChatAdapterOnClickListener();
		viewHolder.listener.position = position;
		viewHolder.picture.setOnClickListener(viewHolder.listener);

		return viewHolder;
	}

	private static void setMessage(final Message message,
			final ViewHolder viewHolder) {
		viewHolder.message.setText(message.getBody());
	}

	private static void setMessageSenderImage(int position,
			final ViewHolder viewHolder, final boolean isMyself,
			final String messageFrom) {
		final Session session = Application.getInstance().getUserSession()
				.getSession();

		if (isMyself) {
			// With no profile image URL in the session, the locally stored Config.PICTURE_SELF
			// file is shown; otherwise the image is fetched by URL with R.drawable.empty as
			// placeholder.
			if (session.getUserProfileImageUrl().length() == 0) {
				Drawable drawable = Drawable.createFromPath(Config.PICTURE_SELF
						.getAbsolutePath());
				viewHolder.picture.setImageDrawable(drawable);

			} else {
				UrlImageViewHelper.setUrlDrawable(viewHolder.picture,
						session.getUserProfileImageUrl(), R.drawable.empty);
			}
		} else {

			// The participant image cached in ChatUtils is used when non-empty; otherwise a
			// DownloadPeerImage task fetches the peer image path built from the user id and the
			// peer id derived from the sender.
			final String peerId = XmppUtils.toKiwiId(messageFrom);
			final String partecipantImageUrl = ChatUtils.getInstance()
					.getPartecipantImage();

			if (partecipantImageUrl != null && partecipantImageUrl.length() != 0) {
				UrlImageViewHelper.setUrlDrawable(viewHolder.picture,
						partecipantImageUrl, R.drawable.empty);
			} else {
				(new DownloadPeerImage() {
					@Override
					protected void onPostExecute(final String[] result) {
						super.onPostExecute(result);
						// The second result element holds the image URL; a non-empty URL is shown
						// and cached in ChatUtils, so rows bound later take the cached branch.
						if (!"".equals(result[1])) {
							UrlImageViewHelper.setUrlDrawable(
									viewHolder.picture, result[1],
									R.drawable.empty);
							ChatUtils.getInstance().setPartecipantImage(
									result[1]);
						}
					}
				})
						.execute(String.format(
								Path.PEER_IMAGE,
								session.getUserId(), peerId));
			}
		}
	}

	private static void setMessageAck(final Message message,
			final ViewHolder viewHolder, final boolean isMyself) {

		// The tick shows only on own messages that ChatUtils reports as acknowledged; all other
		// rows set it to GONE, so a recycled row never keeps an old tick.
		if (ChatUtils.getInstance().isMessageAcked(message) && isMyself) {
			viewHolder.received.setVisibility(View.VISIBLE);
		} else {
			viewHolder.received.setVisibility(View.GONE);
		}
	}

	private void setTimestampOrRedeliver(final int position,
			final Message message, final ViewHolder viewHolder,
			final boolean isMyself, final int myMessageBackground) {
		// An own message not yet marked sent gets a fresh listener on the whole row and a retry
		// prompt in place of the timestamp; other rows clear the row listener so a recycled row
		// stops triggering redelivery.
		if (isMyself && !ChatUtils.getInstance().isMessageSent(message)) {
			final ChatAdapterOnClickListener listener = new ChatAdapterOnClickListener();

			listener.position = position;
			viewHolder.listener = listener;
			viewHolder.timestamp
					.setText(R.string.undelivered_click_to_retry);
			viewHolder.self.setOnClickListener(viewHolder.listener);
		} else {
			viewHolder.self.setOnClickListener(null);
			setMessageTimestamp(message, viewHolder, myMessageBackground);
		}
	}

	private static void setMessageTimestamp(final Message message,
			final ViewHolder viewHolder, final int myMessageBackground) {
		String timestamp = null;

		// A messageDate extension in the jabber:client namespace takes precedence and is formatted
		// by ChatUtils.formatDate; without it the string comes from ChatUtils.getTimestamp, and
		// either is passed through getTimeDate for display.
		if (message.getExtension("messageDate", "jabber:client") != null) {
			timestamp = ChatUtils
					.formatDate(((MessageDate) message.getExtension(
							"messageDate", "jabber:client")).getMessageDate());
		} else {
			timestamp = ChatUtils.getTimestamp(message);
		}

		viewHolder.timestamp.setText(ChatUtils.getInstance()
				.getTimeDate(timestamp));
	}
}

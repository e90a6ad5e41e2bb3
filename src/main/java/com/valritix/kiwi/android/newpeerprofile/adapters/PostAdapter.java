/*
 * Shows a peer's posts as rows with author, text, optional image, date, distance interval,
 * counters and a popup menu. getView builds a row and its NearbyPostViewHolder once, keeps the
 * holder in the row's tag, and on every call refills it, animates rows at rising positions, and
 * points both the row's click listener and its menu item listener at the current position. Taps go
 * to the PeerWallController: thanks, opening the message wall, or the report and block menu items.
 */
package com.valritix.kiwi.android.newpeerprofile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.data.adapters.util.SyncTimeHelper;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerWallController;
import com.valritix.kiwi.android.newpeerprofile.views.NearbyPostViewHolder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Date;

import net.galberix.lib.android.content.util.ISODateFormatter;

public class PostAdapter extends ArrayAdapter<MessageNearby> {
	public final PeerWallController controller;

	/**
	 * Holds the position of the previous getView call and is shared by all rows; because it starts
	 * at 0, the first row never animates.
	 */
	private int prevPosition = 0;
	
	public PostAdapter(Context context, PeerWallController controller) {
		super(context, 0);
		this.controller = controller;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View rowView;
		NearbyPostViewHolder postViewHolder;
		if (recycledView == null) {
			rowView = createNearbyPostRowView();
			// Each row owns one click listener and one menu item listener, and both are rebound to
			// the current position on every getView.
			postViewHolder = new NearbyPostViewHolder(rowView, new NearbyOnClickListener(), new PopupMenuItemOnClickListener());
			rowView.setTag(postViewHolder);
		} else {
			rowView = recycledView;
			postViewHolder = (NearbyPostViewHolder) recycledView.getTag();
		}
		MessageNearby content = getItem(position);
		fillContent(postViewHolder, content);
		showAnimation(position, rowView);
		// Both binds must follow every fill, because a recycled row's listeners still point at the
		// item it showed before.
		bindOnClickListener(postViewHolder, position);
		bindMenuItemOnClickListener(postViewHolder, position);
		return rowView;
	}

	private void showAnimation(int position, View rowView) {
		// Only a strictly higher position animates: with prevPosition 5, position 6 flies in,
		// while position 1 does not and sets prevPosition to 1.
		if(position > prevPosition) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(anim);
			anim.start();
		}
		prevPosition = position;
	}

	private void fillContent(NearbyPostViewHolder postViewHolder, MessageNearby content) {
		postViewHolder.messageCommentsNumber.setText(content.getCommentsCount() + "");
		postViewHolder.messageThanksNumber.setText(content.getThanksScore() + "");
		postViewHolder.messageContent.setText(content.getMessageText());
		postViewHolder.messageDate.setText(getMessageTimestamp(content));
		postViewHolder.messageDistance.setText(content.getDistanceInterval());
		UrlImageViewHelper.setUrlDrawable(postViewHolder.peerImage, 
				content.getAuthorImageThumbnail(), R.drawable.empty);
		// Visibility is set in both branches so a recycled row does not keep the text view's
		// earlier state.
		if(content.getMessageText().length() == 0) {
			postViewHolder.messageContent.setVisibility(View.GONE);
		} else {
			postViewHolder.messageContent.setVisibility(View.VISIBLE);
		}
		// The message image is shown and loaded only when a thumbnail URL is present; otherwise it
		// is hidden so a recycled row drops its old image.
		if (!content.getMessageImageThumbnail().isEmpty()) {
			postViewHolder.messageImage.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(postViewHolder.messageImage, content.getMessageImageThumbnail(),
					R.drawable.empty);
		} else {
			postViewHolder.messageImage.setVisibility(View.GONE);
		}
		postViewHolder.peerName.setText(content.getAuthorName());
		setAppropriateResourceForThanksButton(content.isThanked(), postViewHolder);
		// Tagging the menu icon with the holder's PopupMenu makes NearbyOnClickListener open the
		// menu when the icon is tapped.
		postViewHolder.popupMenuImg.setTag(postViewHolder.popupMenu);
	}
	
	/**
	 * The row is inflated without a parent, which this lint check would flag.
	 */
	@SuppressLint("InflateParams")
	private View createNearbyPostRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		View rowView = layoutInflator.inflate(R.layout.row_staggered_post, null);
		return rowView;
	}

	private static Date getMessageTimestamp(MessageNearby messageData) {
		// Formats the message timestamp as an ISO string; SyncTimeHelper turns it into the Date
		// shown in the date view.
		String isoTimestamp = ISODateFormatter.format(messageData.getTimestamp());
		return SyncTimeHelper.getTimeSyncWithServer(isoTimestamp);
	}

	private static void bindOnClickListener(NearbyPostViewHolder viewHolder, int position) {
		// The cast holds because getView always builds the holder with a NearbyOnClickListener.
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position;
		listener.viewHolder = viewHolder;
	}

	private static void bindMenuItemOnClickListener(NearbyPostViewHolder viewHolder,
			int position) {
		// The cast holds because getView always passes a PopupMenuItemOnClickListener; only the
		// position needs updating.
		PopupMenuItemOnClickListener listener = (PopupMenuItemOnClickListener) viewHolder.popupMenuItemClickListener;
		listener.position = position;
	}

	private void setAppropriateResourceForThanksButton(boolean isThanked, NearbyPostViewHolder viewHolder) {
		// All three views are set in both branches; the unthanked counter color comes from the
		// counter_number color resource.
		if(isThanked) {
			viewHolder.messageThanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg_active));
			viewHolder.messageThanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_white));
			viewHolder.messageThanksNumber.setTextColor(getContext().getResources().getColor(android.R.color.white));
		} else {
			viewHolder.messageThanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg));
			viewHolder.messageThanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_gray));
			viewHolder.messageThanksNumber.setTextColor(getContext().getResources().getColor(R.color.counter_number));
		}
	}	

	private class NearbyOnClickListener implements View.OnClickListener {
		public int position;
		public NearbyPostViewHolder viewHolder;

		@Override
		public void onClick(View view) {
			MessageNearby message = getItem(position);

			if (view.getTag() instanceof PopupMenu) {
				PopupMenu popupMenu = (PopupMenu) view.getTag();
				popupMenu.show();
			} else if ("thanks".equals(view.getTag()) && !message.isThanked()) {
				// The row is updated before the controller is called. Because the MessageNearby
				// itself changes, later getView calls render it as thanked.
				viewHolder.messageThanksNumber.setText(String.valueOf(message.incrementAndGetThanksCounter()));
				message.setMessageThanked(true);
				setAppropriateResourceForThanksButton(true, viewHolder);
				controller.onSayThanks(message);
			} else {
				// Any other tap opens the message wall with the message's full data; the leading
				// false is where CorporatePostAdapter passes true.
				controller.onOpenMessageWall(false, message.getMessageId(), message.getAuthorName(), message.getAuthorImageThumbnail(),
						message.getThanksScore(), message.getMessageText(), message.getTimestamp(), message.getCommentsCount(),
						message.getMessageImageThumbnail(), message.getMessageImageFull(), message.isThanked(), 
						message.getDistanceMetersLess(), message.getDistanceMetersGreater());
			}
		}
	}
	
	private class PopupMenuItemOnClickListener implements PopupMenu.OnMenuItemClickListener {
		public int position;
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// This starts true and becomes false only for unknown item ids, so those clicks are
			// reported as not handled.
			boolean handled = true;
			MessageNearby message = getItem(position);
			
			if(item.getItemId() == R.id.report_content) {
				// Reporting uses the message id, while blocking uses the author id.
				controller.reportContent(message.getMessageId());
			} else if(item.getItemId() == R.id.block_peer) {
				controller.blockPeer(message.getAuthorId());
			} else {
				handled = false;
			}
			return handled;
		}
	}
	
	
}

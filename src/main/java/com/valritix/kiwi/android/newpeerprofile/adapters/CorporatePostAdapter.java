/*
 * Shows corporate messages as rows with author, text, optional image, date, distance, and comment
 * and thanks counters; the adapter starts empty, and MessageNearby items are added to it from
 * outside. getView builds a row and its NearbyCorporateMessageViewHolder once and keeps the holder
 * in the row's tag. On every call it refills the content, plays a fly-in animation when the
 * position rises, and points the row's click listener at the current position. Taps go to the
 * PeerWallController: a thanks tap updates the message and the row in place before calling
 * onSayThanks, and other taps open the message wall.
 */
package com.valritix.kiwi.android.newpeerprofile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.data.adapters.util.SyncTimeHelper;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.nearby.view.NearbyCorporateMessageViewHolder;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerWallController;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Date;

import net.galberix.lib.android.content.util.ISODateFormatter;

public class CorporatePostAdapter extends ArrayAdapter<MessageNearby> {
	public final PeerWallController controller;

	/**
	 * Holds the position of the previous getView call and is shared by all rows; because it starts
	 * at 0, the first row never animates.
	 */
	private int prevPosition = 0;
	
	public CorporatePostAdapter(Context context, PeerWallController controller) {
		super(context, 0);
		this.controller = controller;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View rowView;
		NearbyCorporateMessageViewHolder postViewHolder;
		if (recycledView == null) {
			rowView = createNearbyPostRowView();
			// Each row view gets one listener, created here and rebound on every getView; null is
			// passed where PostAdapter passes its menu item listener.
			postViewHolder = new NearbyCorporateMessageViewHolder(rowView, new NearbyOnClickListener(), null);
			rowView.setTag(postViewHolder);
		} else {
			rowView = recycledView;
			postViewHolder = (NearbyCorporateMessageViewHolder) recycledView.getTag();
		}
		MessageNearby content = getItem(position);
		fillContent(postViewHolder, content);
		showAnimation(position, rowView);
		// This must run after every fill, because a recycled row's listener still holds the
		// position and holder of the item it showed before.
		bindOnClickListener(postViewHolder, position);
		return rowView;
	}

	private void showAnimation(int position, View rowView) {
		// Only a strictly higher position animates: with prevPosition 3, position 4 flies in,
		// while position 2 does not and sets prevPosition to 2.
		if(position > prevPosition) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(anim);
			anim.start();
		}
		prevPosition = position;
	}

	private void fillContent(NearbyCorporateMessageViewHolder postViewHolder,
			MessageNearby content) {
		// The popup menu icon is hidden on every corporate row.
		postViewHolder.popupMenuImg.setVisibility(View.GONE);
		postViewHolder.commentsCounter.setText(content.getCommentsCount() + "");
		postViewHolder.thanksCounter.setText(content.getThanksScore() + "");
		postViewHolder.corporateMessage.setText(content.getMessageText());
		postViewHolder.corporateMessageDate.setText(getMessageTimestamp(content));
		postViewHolder.corporateMessageDistance.setText(content.getDistance());
		UrlImageViewHelper.setUrlDrawable(postViewHolder.corporateImage,
				content.getAuthorImageThumbnail(), R.drawable.empty);
		// Empty text collapses the message view; both branches set visibility because a recycled
		// row may carry the other state.
		if(content.getMessageText().length() == 0) {
			postViewHolder.corporateMessage.setVisibility(View.GONE);
		} else {
			postViewHolder.corporateMessage.setVisibility(View.VISIBLE);
		}
		// The image is handled the same way, so a row reused from a post that had an image does
		// not keep showing it.
		if (!content.getMessageImageThumbnail().isEmpty()) {
			postViewHolder.corporateMessageImage.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(postViewHolder.corporateMessageImage, content.getMessageImageThumbnail(),
					R.drawable.empty);
		} else {
			postViewHolder.corporateMessageImage.setVisibility(View.GONE);
		}
		postViewHolder.corporateName.setText(content.getAuthorName());
		setAppropriateResourceForThanksButton(content.isThanked(), postViewHolder);
	}


	private View createNearbyPostRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		View rowView = layoutInflator.inflate(R.layout.row_staggered_corporate_post, null);
		return rowView;
	}

	private static Date getMessageTimestamp(MessageNearby messageData) {
		// Formats the message timestamp as an ISO string and hands it to SyncTimeHelper; the Date
		// it returns is what the date view shows.
		String isoTimestamp = ISODateFormatter.format(messageData.getTimestamp());
		return SyncTimeHelper.getTimeSyncWithServer(isoTimestamp);
	}

	private static void bindOnClickListener(NearbyCorporateMessageViewHolder viewHolder, int position) {
		// The cast holds because getView always builds the holder with a NearbyOnClickListener.
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position;
		listener.viewHolder = viewHolder;
	}
	
	private void setAppropriateResourceForThanksButton(boolean isThanked, NearbyCorporateMessageViewHolder viewHolder) {
		// Sets box background, icon and counter color together, and both branches set all three,
		// so a recycled row drops the other state.
		if(isThanked) {
			viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg_active));
			viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_white));
			viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(android.R.color.white));

		} else {
			viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg));
			viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_gray));
			viewHolder.thanksCounter.setTextColor(Color.parseColor("#727272"));

		}
	}	


	private class NearbyOnClickListener implements View.OnClickListener {
		public int position;
		public NearbyCorporateMessageViewHolder viewHolder;

		@Override
		public void onClick(View view) {
			MessageNearby message = getItem(position);

			// A view tagged with a PopupMenu opens that menu; this adapter sets no such tag.
			if (view.getTag() instanceof PopupMenu) {
				PopupMenu popupMenu = (PopupMenu) view.getTag();
				popupMenu.show();
			} else if ("thanks".equals(view.getTag()) && !message.isThanked()) {
				// The counter and button are updated here before the controller is called. Because
				// the MessageNearby itself is changed, a later getView for that item shows the
				// thanked state.
				viewHolder.thanksCounter.setText(String.valueOf(message.incrementAndGetThanksCounter()));
				message.setMessageThanked(true);
				setAppropriateResourceForThanksButton(true, viewHolder);
				controller.onSayThanks(message);
			} else {
				// Any other tap opens the message wall with the full message data; the leading
				// true is where PostAdapter passes false.
				controller.onOpenMessageWall(true, message.getMessageId(), message.getAuthorName(), message.getAuthorImageThumbnail(),
						message.getThanksScore(), message.getMessageText(), message.getTimestamp(), message.getCommentsCount(),
						message.getMessageImageThumbnail(), message.getMessageImageFull(), message.isThanked(), 
						message.getDistanceMetersLess(), message.getDistanceMetersGreater());
			}
		}
	}
}

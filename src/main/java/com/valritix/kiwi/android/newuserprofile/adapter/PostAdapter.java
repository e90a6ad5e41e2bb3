/*
 * Renders the user's own wall posts as list rows and routes row actions to a shared
 * MyWallController. getView reuses row views through a NearbyPostViewHolder kept in the row's tag,
 * refills texts and images, and rewrites the position stored in that row's two listeners. A row
 * click either shows the post's popup menu or opens the post's wall, and the menu's delete item
 * asks the controller to delete the post. Rows fly in only while the requested positions increase.
 */
package com.valritix.kiwi.android.newuserprofile.adapter;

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
import com.valritix.kiwi.android.data.adapters.util.SyncTimeHelper;
import com.valritix.kiwi.android.localwall.data.MessageNearby;
import com.valritix.kiwi.android.newpeerprofile.views.NearbyPostViewHolder;
import com.valritix.kiwi.android.newuserprofile.controller.MyWallController;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Date;

import net.galberix.lib.android.content.util.ISODateFormatter;

/**
 * Adapter for the displayed nearby posts.
 */
public class PostAdapter extends ArrayAdapter<MessageNearby> {
	/**
	 * Last position passed to getView; a row animates only when its position is above this.
	 * Example: with prevPosition 4, getView(5) animates and stores 5, while getView(3) does not
	 * animate and stores 3.
	 */
	public int prevPosition = 0;
	
	public final MyWallController controller;

	public PostAdapter(Context context, MyWallController myWallController) {
		
		// Resource id 0 because getView inflates every row itself and never uses ArrayAdapter's
		// default row.
		super(context, 0);
		
		this.controller = myWallController;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = null;
		NearbyPostViewHolder postViewHolder = null;

		// Listeners are made once per new row view and kept in its holder; recycled rows reuse
		// them with a new position, so a click acts on the item currently shown.
		if (convertView == null) {
			rowView = createNearbyPostRowView();
			postViewHolder = new NearbyPostViewHolder(rowView, 
					new NearbyOnClickListener(), new PopupMenuItemOnClickListener()
			);
			rowView.setTag(postViewHolder);
		} else {
			rowView = convertView;
			postViewHolder = (NearbyPostViewHolder) convertView.getTag();
		}

		final MessageNearby content = getItem(position);
		fillContent(postViewHolder, content);
		bindOnClickListener(postViewHolder, position);
		bindMenuItemOnClickListener(postViewHolder, position);
		showAnimation(position, rowView);
		
		return rowView;
	}

	private void showAnimation(int position, View rowView) {
		if (position > prevPosition) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(animation);
			animation.start();
		}
		
		prevPosition = position;
	}

	private void fillContent(
			NearbyPostViewHolder postViewHolder,
			MessageNearby content
	) {
		
		// Concatenating with an empty string turns each count into text for setText.
		postViewHolder.messageCommentsNumber.setText(content.getCommentsCount() + "");
		postViewHolder.messageThanksNumber.setText(content.getThanksScore() + "");

		postViewHolder.messageContent.setText(content.getMessageText());
		postViewHolder.messageDate.setText(getMessageTimestamp(content));
		postViewHolder.messageDistance.setText(content.getDistanceInterval());

		UrlImageViewHelper.setUrlDrawable(
				postViewHolder.peerImage,
				content.getAuthorImageThumbnail(),
				R.drawable.empty
		);
		
		//Hide the message content if there is no text
		if (content.getMessageText().length() == 0) {
			postViewHolder.messageContent.setVisibility(View.GONE);
		} else {
			postViewHolder.messageContent.setVisibility(View.VISIBLE);
		}

		// Both branches set visibility, so a recycled row never keeps the previous post's image.
		if (!content.getMessageImageThumbnail().isEmpty()) {
			postViewHolder.messageImage.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(
					postViewHolder.messageImage,
					content.getMessageImageThumbnail(),
					R.drawable.empty
			);
		} else {
			postViewHolder.messageImage.setVisibility(View.GONE);
		}

		postViewHolder.peerName.setText(content.getAuthorName());
		
		// The thanks box is always drawn in its active style with a white icon and count, whatever
		// the post.
		postViewHolder.messageThanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg_active));
		postViewHolder.messageThanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_white));
		postViewHolder.messageThanksNumber.setTextColor(getContext().getResources().getColor(android.R.color.white));
		
		// Clearing first stops a recycled row from collecting another copy of the delete item on
		// each bind.
		postViewHolder.popupMenu.getMenu().clear();
		
		postViewHolder.popupMenu.getMenuInflater().inflate(R.menu.delete_menu, postViewHolder.popupMenu.getMenu());
		// NearbyOnClickListener tells this icon apart from the rest of the row by this PopupMenu
		// tag.
		postViewHolder.popupMenuImg.setTag(postViewHolder.popupMenu);
	}
	
	@SuppressLint("InflateParams")
	private View createNearbyPostRowView() {
		
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		// Inflated without a parent, which the lint suppression covers; the list attaches the view
		// itself.
		return layoutInflator.inflate(R.layout.row_staggered_post, null);
	}

	/**
	 * Formats the post timestamp as an ISO string and lets SyncTimeHelper turn it into a
	 * server-adjusted Date.
	 */
	private static Date getMessageTimestamp(MessageNearby messageData) {
		
		return SyncTimeHelper.getTimeSyncWithServer(
				ISODateFormatter.format(messageData.getTimestamp())
		);
	}

	/**
	 * The cast holds because getView always builds holders with a NearbyOnClickListener.
	 */
	private static void bindOnClickListener(
			NearbyPostViewHolder viewHolder,
			int position
	) {
		
		NearbyOnClickListener listener = 
				(NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position;
	}

	private static void bindMenuItemOnClickListener(
			NearbyPostViewHolder viewHolder,
			int position
	) {
		PopupMenuItemOnClickListener listener = 
				(PopupMenuItemOnClickListener) viewHolder.popupMenuItemClickListener;
		listener.position = position;
	}

	/**
	 * One instance per row view; its position is rewritten on every bind.
	 */
	private class NearbyOnClickListener implements View.OnClickListener {
	
		public int position;
	
		@Override
		public void onClick(View v) {
			
				if (v.getTag() instanceof PopupMenu) {
					PopupMenu popupMenu = (PopupMenu) v.getTag();
					popupMenu.show();
					
				} else {
					controller.onOpenMessageWall(getItem(position));
				}
			
		}
	
	}

	/**
	 * Returns true only for the delete item, leaving any other item unhandled.
	 */
	private class PopupMenuItemOnClickListener implements PopupMenu.OnMenuItemClickListener {
	
		public int position;
	
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			boolean result = false;
			
			if (item.getItemId() == R.id.delete_content) {
				MessageNearby message = getItem(position);
				controller.onDeleteContent(message.getMessageId());
				result = true;
			}
			
			return result;
		}
	}
}

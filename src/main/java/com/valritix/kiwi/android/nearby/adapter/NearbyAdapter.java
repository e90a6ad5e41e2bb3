/*
 * Supplies the rows of a nearby feed list that mixes four kinds of items (people, messages,
 * corporate people and corporate messages), chosen per item by the string from getShowAs. getView
 * asks getItemViewType for the kind. A handle method then reuses or inflates a row and keeps its
 * view holder in the row tag, and a show method fills that holder from the item. Each holder owns
 * one click listener and one menu listener made with the row, and every bind writes the current
 * position into them, so a click on a recycled row reaches the item now shown. Clicks and menu
 * picks go to the NearbyController, and prevPosition, shared by all kinds, decides when the fly-in
 * animation runs.
 */
package com.valritix.kiwi.android.nearby.adapter;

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

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.nearby.controller.NearbyController;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.nearby.data.NearbyCorporateMessage;
import com.valritix.kiwi.android.nearby.data.NearbyCorporatePerson;
import com.valritix.kiwi.android.nearby.data.NearbyMessage;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.nearby.view.NearbyCorporateMessageViewHolder;
import com.valritix.kiwi.android.nearby.view.NearbyCorporatePersonViewHolder;
import com.valritix.kiwi.android.nearby.view.NearbyMessageViewHolder;
import com.valritix.kiwi.android.nearby.view.NearbyPersonViewHolder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Lint's InflateParams check is silenced because every create method inflates its layout with a
 * null parent; the row gets its parent only when the list attaches it.
 */
@SuppressLint("InflateParams")
public class NearbyAdapter extends ArrayAdapter<Object> {
	/**
	 * View type codes returned by getItemViewType; 0 is left for any unrecognised getShowAs value,
	 * so every code must stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_CORPORATE_MESSAGE = 4;
	private static final int TYPE_CORPORATE_PERSON = 3;
	private static final int TYPE_MESSAGE = 2;
	private static final int TYPE_PERSON = 1;
	/**
	 * Position of the row bound last, across all four kinds; starting at -1 lets the first bound
	 * row, position 0, count as moving forward. It is used only to decide whether a row animates.
	 */
	private int prevPosition = -1;
	
	private final NearbyController controller;
	
	public NearbyAdapter(Context context, NearbyController controller) {
		// Resource id 0 is never inflated by ArrayAdapter here, because getView is overridden and
		// builds each row itself.
		super(context, 0);
		this.controller = controller;
		
		// A static call on the image helper, so it sets bitmap scaling for the helper as a whole
		// rather than for this adapter alone.
		UrlImageViewHelper.setUseBitmapScaling(true);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The kind is read from the item on each call, so an item whose getShowAs changes between
		// refreshes gets a row of the new layout.
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_PERSON:
				convertView = handleNearbyPerson(position, convertView);
				break;
			case TYPE_MESSAGE:
				convertView = handleNearbyMessage(position, convertView);
				break;
			case TYPE_CORPORATE_PERSON:
				convertView = handleNearbyCorporatePerson(position, convertView);
				break;
			case TYPE_CORPORATE_MESSAGE:
				convertView = handleNearbyCorporateMessage(position, convertView);
				break;
		}
		return convertView;
	}

	private View handleNearbyCorporateMessage(int position, View convertView) {
		View rowView;
		NearbyCorporateMessageViewHolder corporateMessageViewHolder;
		// A recycled view is reused only when its tag holds this same holder type, so a row of
		// another kind is never cast to the wrong holder. A new row gets its own pair of
		// listeners, which stay with the holder for the row's whole life.
		if (convertView == null || !(convertView.getTag() instanceof NearbyCorporateMessageViewHolder)) {
			rowView = createNearbyCorporateMessageRowView();
			corporateMessageViewHolder = new NearbyCorporateMessageViewHolder(rowView, new NearbyOnClickListener(), new MenuItemOnClickListener());
			rowView.setTag(corporateMessageViewHolder);
		} else {
			rowView = convertView;
			corporateMessageViewHolder = (NearbyCorporateMessageViewHolder) convertView.getTag(); 
		}
		
		rowView = showCorporateMessage(position, rowView, corporateMessageViewHolder);
		
		return rowView;
	}
	private View handleNearbyCorporatePerson(int position, View convertView) {
		View rowView;
		NearbyCorporatePersonViewHolder personViewHolder;
		// Same reuse rule as for corporate messages, keyed on the corporate person holder.
		if (convertView == null || !(convertView.getTag() instanceof NearbyCorporatePersonViewHolder)) {
			rowView = createNearbyCorporatePersonRowView();
			personViewHolder = new NearbyCorporatePersonViewHolder(rowView, new NearbyOnClickListener(), new MenuItemOnClickListener());
			rowView.setTag(personViewHolder);
		} else {
			rowView = convertView;
			personViewHolder = (NearbyCorporatePersonViewHolder) convertView.getTag(); 
		}
		
		rowView = showCorporatePerson(position, rowView, personViewHolder);
		
		return rowView;
	}
	private View showCorporatePerson(int position, View rowView, NearbyCorporatePersonViewHolder corporatePersonViewHolder) {
		// The cast requires that an item whose getShowAs is corporatePerson really is a
		// NearbyCorporatePerson; any other class throws ClassCastException here.
		NearbyCorporatePerson content = (NearbyCorporatePerson) getItem(position);
		
		corporatePersonViewHolder.corporateDistance.setText(content.getDistanceInterval());
		corporatePersonViewHolder.corporateInfo.setText(content.getLine2());
		corporatePersonViewHolder.corporateAddress.setText(content.getLine1());
		corporatePersonViewHolder.corporateName.setText(content.getName());
		
		// Corporate person rows never show the popup menu button, although a menu listener
		// position is still bound below.
		corporatePersonViewHolder.popupMenuImg.setVisibility(View.GONE);
		
		// R.drawable.empty is the placeholder; the cover load below passes none. An empty URL
		// shows the placeholder (or nothing) and drops any load still pending for a recycled row.
		UrlImageViewHelper.setUrlDrawable(corporatePersonViewHolder.corporateImage, content.getProfileImageFull(), R.drawable.empty);
		UrlImageViewHelper.setUrlDrawable(corporatePersonViewHolder.corporateCover, content.getCoverImageFull());
		// Rebinding is needed on every show because the row may be recycled from another position;
		// without it a click would act on the item the row showed before.
		bindOnClickListener(corporatePersonViewHolder, position);
		bindMenuItemOnClickListener(corporatePersonViewHolder, position);

		// Animates only while the list moves forward, and only the first time this item is shown.
		// With prevPosition 5, binding 6 animates and clears the item's flag, while scrolling back
		// to 3 does not. Because prevPosition is shared by all kinds, the order in which rows of
		// any kind are bound matters.
		if (position > prevPosition && content.showAnimation()) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(animation);
			animation.start();
			content.setShowAnimation(false);
		}
		// Set whether or not the row animated, so the next bind of any kind compares against this
		// row.
		prevPosition = position;
		return rowView;
	}
	private View handleNearbyPerson(int position, View convertView) {
		View rowView;
		NearbyPersonViewHolder personViewHolder;
		// Same reuse rule, keyed on the person holder.
		if (convertView == null || !(convertView.getTag() instanceof NearbyPersonViewHolder)) {
			rowView = createNearbyPersonRowView();
			personViewHolder = new NearbyPersonViewHolder(rowView, new NearbyOnClickListener(), new MenuItemOnClickListener());
			rowView.setTag(personViewHolder);
		} else {
			rowView = convertView;
			personViewHolder = (NearbyPersonViewHolder) convertView.getTag(); 
		}
		
		rowView = showPerson(position, rowView, personViewHolder);
		
		return rowView;
	}
	private View handleNearbyMessage(int position, View convertView) {
		View rowView;
		NearbyMessageViewHolder messageViewHolder;
		// Same reuse rule, keyed on the message holder.
		if (convertView == null || !(convertView.getTag() instanceof NearbyMessageViewHolder)) {
			rowView = createNearbyMessageRowView();
			messageViewHolder = new NearbyMessageViewHolder(rowView, new NearbyOnClickListener(), new MenuItemOnClickListener());
			rowView.setTag(messageViewHolder);
		} else {
			rowView = convertView;
			messageViewHolder = (NearbyMessageViewHolder) convertView.getTag(); 
		}
		
		rowView = showMessage(position, rowView, messageViewHolder);
		
		return rowView;
	}
	private View showPerson(int position, View rowView, NearbyPersonViewHolder personViewHolder) {
		NearbyPerson content = (NearbyPerson) getItem(position);
		
		personViewHolder.peerDistance.setText(content.getDistanceInterval());
		personViewHolder.peerInfo.setText(content.getLine1());
		// First and last name are stacked on two lines in one text view.
		personViewHolder.peerName.setText(content.getFirstName() + "\n" + content.getLastName());
		// Concatenating with an empty string turns the int count into its decimal text;
		// setText(int) would instead treat the number as a string resource id.
		personViewHolder.peerCommonFriendsNumber.setText("" + content.getMutualFriendsCount());
		
		UrlImageViewHelper.setUrlDrawable(personViewHolder.peerImage, content.getProfileImageFull(), R.drawable.empty);
		bindOnClickListener(personViewHolder, position);
		bindMenuItemOnClickListener(personViewHolder, position);

		if (position > prevPosition && content.showAnimation()) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(animation);
			animation.start();
			content.setShowAnimation(false);
		}
		prevPosition = position;
		return rowView;
	}
	private View showMessage(int position, View rowView, NearbyMessageViewHolder messageViewHolder) {
		final NearbyMessage content = (NearbyMessage) getItem(position);
		
		messageViewHolder.messageDistance.setText(content.getDistanceInterval());
		messageViewHolder.peerName.setText(content.getAuthorFullName());
		messageViewHolder.message.setText(content.getText());
		messageViewHolder.messageDate.setText(content.getPostedTimeDate());
		messageViewHolder.commentsCounter.setText("" + content.getCommentsCount());
		messageViewHolder.thanksCounter.setText("" + content.getThanksCount());
		// getText must not be null here. An empty text hides the message view, and the else branch
		// is needed to show it again on a recycled row that hid it.
		if (content.getText().length() == 0) {
			messageViewHolder.message.setVisibility(View.GONE);
		} else {
			messageViewHolder.message.setVisibility(View.VISIBLE);
		}
		
		UrlImageViewHelper.setUrlDrawable(messageViewHolder.peerImage, content.getAuthorProfileImageThumbnail(), R.drawable.empty);
		// Same pattern for the attached image: an empty thumbnail URL hides the image view;
		// otherwise the image loads and the view is made visible again.
		if (!content.getMessageImageThumbnail().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(messageViewHolder.messageImage, content.getMessageImageThumbnail(), R.drawable.empty);
			messageViewHolder.messageImage.setVisibility(View.VISIBLE);
		} else {
			messageViewHolder.messageImage.setVisibility(View.GONE);
		}
		
		// True means the user may still thank, which draws the gray button; false covers both
		// already thanked and not allowed, which draws the white active button.
		setAppropriateResourceForThanksButton(content.canThankMessage() && !content.isThanked(), messageViewHolder);
	
		bindOnClickListener(messageViewHolder, position);
		bindMenuItemOnClickListener(messageViewHolder, position);
		// Hides the menu button on the signed-in user's own messages, so it must run after binding
		// on every show to undo a recycled row's earlier state.
		showHidePopupMenu(messageViewHolder, content.getAuthorId());
		
		if (position > prevPosition && content.showAnimation()) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(animation);
			animation.start();
			content.setShowAnimation(false);
		}
		prevPosition = position;
		return rowView;
	}
	private View showCorporateMessage(int position, View rowView, NearbyCorporateMessageViewHolder corporateMessageViewHolder) {
		final NearbyCorporateMessage content = (NearbyCorporateMessage) getItem(position);
		
		corporateMessageViewHolder.corporateMessageDistance.setText(content.getDistanceInterval());
		corporateMessageViewHolder.corporateName.setText(content.getAuthorFullName());
		corporateMessageViewHolder.corporateMessage.setText(content.getText());
		corporateMessageViewHolder.corporateMessageDate.setText(content.getPostedTimeDate());
		corporateMessageViewHolder.commentsCounter.setText("" + content.getCommentsCount());
		corporateMessageViewHolder.thanksCounter.setText("" + content.getThanksCount());
		corporateMessageViewHolder.corporateAddress.setText(content.getAddress());
		// Empty text hides the corporate message view, and the else branch restores it on recycled
		// rows.
		if (content.getText().length() == 0) {
			corporateMessageViewHolder.corporateMessage.setVisibility(View.GONE);
		} else {
			corporateMessageViewHolder.corporateMessage.setVisibility(View.VISIBLE);
		}
		
		UrlImageViewHelper.setUrlDrawable(corporateMessageViewHolder.corporateImage, content.getAuthorProfileImageThumbnail(), R.drawable.empty);
		UrlImageViewHelper.setUrlDrawable(corporateMessageViewHolder.corporateCover, content.getCoverImageFull());
		if (!content.getMessageImageThumbnail().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(corporateMessageViewHolder.corporateMessageImage, content.getMessageImageThumbnail(), R.drawable.empty);
			corporateMessageViewHolder.corporateMessageImage.setVisibility(View.VISIBLE);
		} else {
			corporateMessageViewHolder.corporateMessageImage.setVisibility(View.GONE);
		}
		
		setAppropriateResourceForThanksButton(content.canThankMessage() && !content.isThanked(), corporateMessageViewHolder);
	
		// Only the click listener is rebound; corporate message rows hide the menu button and bind
		// no menu position.
		bindOnClickListener(corporateMessageViewHolder, position);
		
		corporateMessageViewHolder.popupMenuImg.setVisibility(View.GONE);
		
		if (position > prevPosition && content.showAnimation()) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flyin);
			rowView.setAnimation(animation);
			animation.start();
			content.setShowAnimation(false);
		}
		prevPosition = position;
		return rowView;
	}
	private static void showHidePopupMenu(final NearbyMessageViewHolder messageViewHolder, String  authorId) {
		// Requires a session whose user id is set; authorId must not be null because equals is
		// called on it.
		String userId = Application.getInstance().getUserSession().getSession().getUserId();
		
		if (authorId.equals(userId)) {
			messageViewHolder.popupMenuImg.setVisibility(View.GONE);
		} else {
			messageViewHolder.popupMenuImg.setVisibility(View.VISIBLE);
		}
	}
	
	private View createNearbyMessageRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		
		return layoutInflator.inflate(R.layout.row_staggered_post, null);
	}
	private View createNearbyPersonRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		
		return layoutInflator.inflate(R.layout.row_staggered_peer, null);
	}
	private View createNearbyCorporatePersonRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		
		return layoutInflator.inflate(R.layout.row_staggered_corporate_peer, null);
	}
	private View createNearbyCorporateMessageRowView() {
		LayoutInflater layoutInflator = LayoutInflater.from(getContext());
		
		return layoutInflator.inflate(R.layout.row_staggered_corporate_post, null);
	}
	private static void bindOnClickListener(NearbyPersonViewHolder viewHolder, int position) {
		// The cast holds because each holder is built in a handle method with a
		// NearbyOnClickListener.
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position; 
	}
	private static void bindOnClickListener(NearbyMessageViewHolder viewHolder, int position) {
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position; 
		// The holder is stored too, so a thanks click can update this row's counter and button
		// directly.
		listener.messageViewHolder = viewHolder;
	}
	private static void bindOnClickListener(NearbyCorporateMessageViewHolder viewHolder, int position) {
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position; 
		// Stored for the same reason as for regular messages: the thanks click updates this
		// corporate row in place.
		listener.corporateMessageViewHolder = viewHolder;
	}
	private static void bindOnClickListener(NearbyCorporatePersonViewHolder viewHolder, int position) {
		NearbyOnClickListener listener = (NearbyOnClickListener) viewHolder.nearbyClickListener;
		listener.position = position; 
	}
	private static void bindMenuItemOnClickListener(NearbyMessageViewHolder viewHolder, int position) {
		// The cast holds because each holder is built with a MenuItemOnClickListener; only the
		// position is needed, since menu actions read the item again.
		MenuItemOnClickListener listener = (MenuItemOnClickListener) viewHolder.menuItemClickListener;
		listener.position = position;
	}
	private static void bindMenuItemOnClickListener(NearbyPersonViewHolder viewHolder, int position) {
		MenuItemOnClickListener listener = (MenuItemOnClickListener) viewHolder.menuItemClickListener;
		listener.position = position;
	}
	private static void bindMenuItemOnClickListener(NearbyCorporatePersonViewHolder viewHolder, int position) {
		MenuItemOnClickListener listener = (MenuItemOnClickListener) viewHolder.menuItemClickListener;
		listener.position = position;
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType gives 0 up to TYPE_CORPORATE_MESSAGE.
		return TYPE_CORPORATE_MESSAGE + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Every item must be a NearbyContent. The string comparisons are case sensitive, and an
		// unmatched or null getShowAs yields 0; for example, "message" gives TYPE_MESSAGE, 2.
		NearbyContent content = (NearbyContent) getItem(position);
		return "person".equals(content.getShowAs()) ? TYPE_PERSON : 
			"message".equals(content.getShowAs()) ? TYPE_MESSAGE : 
			"corporatePerson".equals(content.getShowAs()) ? TYPE_CORPORATE_PERSON : 
			"corporateMessage".equals(content.getShowAs()) ? TYPE_CORPORATE_MESSAGE : 0;
	}
	
	/**
	 * One instance per row holder, shared by that row's clickable views. The clicked view's tag
	 * tells which action was meant: the string chat or thanks, a PopupMenu, or anything else for
	 * the default open action.
	 */
	private class NearbyOnClickListener implements View.OnClickListener {
		
		public int position;
		public NearbyMessageViewHolder messageViewHolder;
		public NearbyCorporateMessageViewHolder corporateMessageViewHolder;
		
		@Override
		public void onClick(View v) {
			// The kind is looked up again from the stored position at click time, so position must
			// have been rebound by the latest show of this row.
			switch (getItemViewType(position)) {
				case TYPE_PERSON:
					NearbyPerson person = (NearbyPerson) getItem(position);
					// A chat-tagged view starts a chat, a view tagged with a PopupMenu opens that
					// menu, and any other view in the row opens the profile.
					if ("chat".equals(v.getTag())) {
						controller.onStartChatClicked(person);
					} else if (v.getTag() instanceof PopupMenu) {
						PopupMenu popupMenu = (PopupMenu) v.getTag();
						popupMenu.show();
					} else {
						controller.onOpenProfile(person);
					}
					break;
				case TYPE_MESSAGE:
					NearbyMessage message = (NearbyMessage) getItem(position);
					// Thanking happens once: the item is marked thanked first, so a second tap
					// fails the isThanked check and falls through to the open-wall branch. The
					// counter and button change in the row before the controller is told, without
					// waiting for it.
					if ("thanks".equals(v.getTag()) && message.canThankMessage() && !message.isThanked()) {
						message.setIsMessageThanked(true);
                        int thanksCounter = message.incrementAndGetThanksCounter();
                        // Uses the holder bound with this position; a count of 4 becomes 5, and
                        // the row shows 5 at once.
                        messageViewHolder.thanksCounter.setText(String.valueOf(thanksCounter));
						setAppropriateResourceForThanksButton(false, messageViewHolder);
						controller.onSayThanks(message.getAuthorId(), message.getMessageId());
					} else if(v.getTag() instanceof PopupMenu) {
						PopupMenu popupMenu = (PopupMenu) v.getTag();
						popupMenu.show();
					} else {
						// The first argument is false for regular messages and true in the
						// corporate branch; the rest is the item's own data, including its current
						// thanked state.
						controller.onOpenMessageWall(
								false,
								message.canOpenMessage(),
								message.getAuthorId(), 
								message.getMessageId(), 
								message.getAuthorFullName(), 
								message.getDistanceLabel(), 
								message.getAuthorProfileImageThumbnail(), 
								message.getThanksCount(), 
								message.getCommentsCount(), 
								message.getText(), 
								message.getPostedTimeDate(),
								message.getMessageImageThumbnail(), 
								message.getMessageImageFull(), 
								message.isThanked(),
								message.getDistanceMetersLess(),
								message.getDistanceMetersGreater());
					}
					break;
				case TYPE_CORPORATE_PERSON:
					NearbyCorporatePerson corporatePerson = (NearbyCorporatePerson) getItem(position);
					// Every click on a corporate person row opens the corporate profile, whatever
					// the tag of the clicked view.
					controller.onOpenCorporateProfile(corporatePerson);
					break;
				case TYPE_CORPORATE_MESSAGE:
					NearbyCorporateMessage corporateMessage = (NearbyCorporateMessage) getItem(position);
					// Same once-only thanks flow as for regular messages, updating the corporate
					// holder stored by bindOnClickListener.
					if ("thanks".equals(v.getTag()) && corporateMessage.canThankMessage() && !corporateMessage.isThanked()) {
						corporateMessage.setIsMessageThanked(true);
                        int thanksCounter = corporateMessage.incrementAndGetThanksCounter();
                        corporateMessageViewHolder.thanksCounter.setText(String.valueOf(thanksCounter));
						setAppropriateResourceForThanksButton(false, corporateMessageViewHolder);
						controller.onSayThanks(corporateMessage.getAuthorId(), corporateMessage.getMessageId());
					} else if(v.getTag() instanceof PopupMenu) {
						PopupMenu popupMenu = (PopupMenu) v.getTag();
						popupMenu.show();
					} else {
						controller.onOpenMessageWall(
								true,
								corporateMessage.canOpenMessage(),
								corporateMessage.getAuthorId(), 
								corporateMessage.getMessageId(), 
								corporateMessage.getAuthorFullName(), 
								corporateMessage.getDistanceLabel(), 
								corporateMessage.getAuthorProfileImageThumbnail(), 
								corporateMessage.getThanksCount(), 
								corporateMessage.getCommentsCount(), 
								corporateMessage.getText(), 
								corporateMessage.getPostedTimeDate(),
								corporateMessage.getMessageImageThumbnail(), 
								corporateMessage.getMessageImageFull(), 
								corporateMessage.isThanked(),
								corporateMessage.getDistanceMetersLess(),
								corporateMessage.getDistanceMetersGreater());
					}
					break;
			}
		}
	}
	/**
	 * Handles picks from a row's popup menu. It returns true when an action was taken and false
	 * otherwise, so an unhandled pick is reported as not consumed.
	 */
	private class MenuItemOnClickListener implements PopupMenu.OnMenuItemClickListener {
		
		public int position;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only person and message rows have menu actions; corporate rows, which hide the menu
			// button, and unknown item ids fall through to false.
			switch (getItemViewType(position)) {
			case TYPE_PERSON:
				if (item.getItemId() == R.id.block_peer) {
					NearbyPerson person = (NearbyPerson) getItem(position);
					// Blocks by the person's own user id, while the message branch blocks by the
					// message author's id.
					controller.blockPeer(person.getUserId());
					return true;
				}
				break;
			case TYPE_MESSAGE:
				NearbyMessage message = (NearbyMessage) getItem(position);
				if (item.getItemId() == R.id.report_content) {
					controller.reportContent(message.getMessageId());
					return true;
				} else if (item.getItemId() == R.id.block_peer) {
					controller.blockPeer(message.getAuthorId());
					return true;
				}
				break;
			}
			return false;
		}
	}
	/**
	 * Chooses the look of the thanks box. canThanks false gives the active background, white icon
	 * and white counter; true gives the plain background, gray icon and counter_number color. Both
	 * branches set all three parts, so a recycled row never keeps the other state's styling.
	 */
	private void setAppropriateResourceForThanksButton(boolean canThanks, NearbyMessageViewHolder viewHolder) {
        if (!canThanks) {
        	viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg_active));
        	viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_white));
        	viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(android.R.color.white));
        } else {
        	viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg));
        	viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_gray));
        	viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(R.color.counter_number));
        }
    }
	/**
	 * Same styling as the overload above, for corporate message holders.
	 */
	private void setAppropriateResourceForThanksButton(boolean canThanks, NearbyCorporateMessageViewHolder viewHolder) {
        if (!canThanks) {
        	viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg_active));
        	viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_white));
        	viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(android.R.color.white));
        } else {
        	viewHolder.thanksBox.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.comments_box_bg));
        	viewHolder.thanksIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_thanks_gray));
        	viewHolder.thanksCounter.setTextColor(getContext().getResources().getColor(R.color.counter_number));
        }
    }
}

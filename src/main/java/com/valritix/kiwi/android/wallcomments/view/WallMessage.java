/*
 * Shows one regular wall post as a card. It is built like the corporate card but from the
 * row_staggered_post layout, with only a play button for videos. The constructors inflate the
 * layout and cache its views with the menu icon hidden. fillView copies a WallMessagePageContent
 * into them, then shows the icon with a popup whose items depend on whether the session user sent
 * the message. onClick routes thanks, menu, video and image taps once fillView has run, and
 * thanking updates the card before ThanksTask runs and reverts it if the task reports an
 * exception.
 */
package com.valritix.kiwi.android.wallcomments.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.PhotoGalleryActivity;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.nearby.CircleImageView;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.controller.WallCommentsController;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.galberix.lib.android.widget.FuzzyDateView;

public class WallMessage extends RelativeLayout implements View.OnClickListener {

	private CircleImageView mAuthorPicture;
	private TextView mAuthorName;
	private RelativeLayout mThanksButton;
	private ImageView mThanksIcon;
	private ImageView mMessageImage;
	private TextView mMessage;
	private TextView mDistance;
	private FuzzyDateView mTimestamp;
	private TextView mThanksCounter;
	/**
	 * Session user id captured once per view. Every sender check compares against it, so a later
	 * session change is not seen by an existing card.
	 */
	private final String mUserId;
	/**
	 * Stays null until fillView. Only onClick guards against null; the other readers assume
	 * fillView has run.
	 */
	private WallMessagePageContent mWallMessage;
	private WallCommentsController mController;
	private WallComments mParent;
	/**
	 * Message reference used for the thanks URL and, through ApiIdHelper, for the id sent with a
	 * content report.
	 */
	private String mWallMessageReference;
	private TextView mYoutubeFrame;
	private ImageView mYoutubePlayButton;
	private ImageView mPopupMenuImg;
	private PopupMenu mPopupMenu;
	public static final String FIELD_THANKS = "thanks";

	public WallMessage(Context context) {
		super(context);
		mUserId = Application.getInstance().getUserSession().getSession().getUserId();
		init();
	}

	public WallMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUserId = Application.getInstance().getUserSession().getSession().getUserId();
		init();
	}

	public WallMessage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mUserId = Application.getInstance().getUserSession().getSession().getUserId();
		init();
	}

	public WallMessage(final Context context, final WallCommentsController pController, final String wallMessageReference) {
		super(context);
		mUserId = Application.getInstance().getUserSession().getSession().getUserId();
		// Only this constructor sets mParent, mController and the reference, and the popup, thanks
		// and gallery paths all use them. The context must be a WallComments activity, or the cast
		// fails.
		mParent = (WallComments) context;
		mController = pController;
		mWallMessageReference = wallMessageReference;
		init();
	}

	public WallMessagePageContent getWallCommentsPageContent() {
		return mWallMessage;
	}

	/**
	 * Rebinding overwrites every view's content and visibility and rebuilds the popup, so a
	 * recycled card shows no leftovers from the previous message.
	 */
	public void fillView(final WallMessagePageContent wallMessagePageContent) {

		mWallMessage = wallMessagePageContent;

		bindPicture(mWallMessage.getAuthorProfileImageUrlThumbnail());
		setupAuthorName(mWallMessage.getAuthorName());
		setupMessageText(mWallMessage.getMessageContent());
		setupThanksCounter(String.valueOf(mWallMessage.getThanksNumber()));
		setupTimestamp(mWallMessage.getTimestamp());
		setupDistanceLabel(mWallMessage.getDistanceInterval());
		setAppropriateResourceForThanksButton();
		bindMessageImage(mWallMessage);
		// The play button is hidden for both a null and an empty video id.
		mYoutubePlayButton.setVisibility(TextUtils.isEmpty(mWallMessage.getYoutubeVideoId()) ? GONE : VISIBLE);
		setupPopupMenu();
	}

	private void setupDistanceLabel(String distance) {
		mDistance.setText(distance);
	}

	private void setupAuthorName(String authorName) {
		mAuthorName.setText(authorName);
	}

	private void setupMessageText(String messageText) {
		// Empty text hides the view; any other text shows it again, since an earlier bind may have
		// hidden it.
		if (messageText.length() == 0) {
			mMessage.setVisibility(GONE);
		} else {
			mMessage.setVisibility(VISIBLE);
			mMessage.setText(messageText);
		}
	}

	private void setupThanksCounter(String thanksCount) {
		mThanksCounter.setText(thanksCount);
	}

	private void setupTimestamp(Date timestamp) {
		mTimestamp.setText(timestamp);
	}

	private void setAppropriateResourceForThanksButton() {
		// Gray inactive look only when the user has not thanked and is not the sender. Own posts
		// always appear active, which matches the sender being unable to thank them.
		if (!mWallMessage.isThanked() && !isSenderUser()) {
			mThanksButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_box_bg_inactive));
			mThanksIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_thanks_gray));
			mThanksCounter.setTextColor(getResources().getColor(R.color.counter_number));
		} else {
			mThanksButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_box_bg_active));
			mThanksIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_thanks_white));
			mThanksCounter.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	private void bindMessageImage(WallMessagePageContent wallMessagePageContent) {
		final String messageImageUrl = wallMessagePageContent.getMessageImageThumbnail();
		// Only "" counts as no image; every other value is loaded with the empty drawable as
		// placeholder.
		if ("".equals(messageImageUrl)) {
			mMessageImage.setVisibility(GONE);
		} else {
			// The gallery click listener is attached only when an image is shown.
			UrlImageViewHelper.setUrlDrawable(mMessageImage, messageImageUrl, R.drawable.empty);
			mMessageImage.setVisibility(VISIBLE);
			mMessageImage.setOnClickListener(this);
		}
	}

	private void bindPicture(String pictureUrl) {
		UrlImageViewHelper.setUrlDrawable(mAuthorPicture, pictureUrl);
	}

	private void init() {

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot false keeps the inflated row detached, so the explicit addView below is the
		// only attach.
		final View wallMessageView = inflater.inflate(R.layout.row_staggered_post, this, false);

		mMessage = (TextView) wallMessageView.findViewById(R.id.content);
		mAuthorPicture = (CircleImageView) wallMessageView.findViewById(R.id.peer_image);
		mAuthorName = (TextView) wallMessageView.findViewById(R.id.peer_name);
		mDistance = (TextView) wallMessageView.findViewById(R.id.content_distance);
		mThanksCounter = ((TextView) wallMessageView.findViewById(R.id.post_thanks_counter));
		mThanksCounter.setOnClickListener(this);
		mTimestamp = (FuzzyDateView) wallMessageView.findViewById(R.id.content_date);
		mThanksButton = (RelativeLayout) wallMessageView.findViewById(R.id.thanks_box);
		mThanksButton.setOnClickListener(this);
		mMessageImage = (ImageView) wallMessageView.findViewById(R.id.content_image);
		mThanksIcon = (ImageView) wallMessageView.findViewById(R.id.thanks_icon);
		mYoutubePlayButton = (ImageView) wallMessageView.findViewById(R.id.youtube_play);
		mYoutubePlayButton.setOnClickListener(this);
		// The layout's comments box is never used by this card.
		hideCommentsContainer(wallMessageView);

		mPopupMenuImg = (ImageView) wallMessageView.findViewById(R.id.popup_menu);
		// The menu icon stays hidden until fillView has a message, because the menu's contents
		// depend on the sender.
		mPopupMenuImg.setVisibility(GONE);

		addView(wallMessageView);

	}

	private void setupPopupMenu() {
		mPopupMenuImg.setVisibility(VISIBLE);
		mPopupMenuImg.setOnClickListener(this);
		// A new menu on every fillView, so each rebind re-evaluates which menu resource applies.
		mPopupMenu = new PopupMenu(mParent, mPopupMenuImg);

		int menuRes;

		// The sender gets message_user_menu; anyone else gets comment_menu_popup. The report and
		// block items can only come from the latter resource, as they are not handled in the
		// corporate card.
		if (isSenderUser()) {
			menuRes = R.menu.message_user_menu;
		} else {
			menuRes = R.menu.comment_menu_popup;
		}
		mPopupMenu.getMenuInflater().inflate(menuRes, mPopupMenu.getMenu());

		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				boolean result = false;

				// Each handled item returns true; an unknown id returns false so the menu treats
				// the tap as unhandled.
				if (item.getItemId() == R.id.show_thankers) {
					mController.showThankersList();
					result = true;
				} else if(item.getItemId() == R.id.report_content) {
					// Reports the message id extracted from the reference, not the full reference.
					mController.reportContent(ApiIdHelper.extractMessageId(mWallMessageReference));
					result = true;
				} else if(item.getItemId() == R.id.block_peer) {
					// Blocks the message's sender, read at tap time from the currently bound
					// message.
					mController.blockPeer(getSenderId());
					result = true;
				}
				return result;
			}
		});
	}

	private static void hideCommentsContainer(View wallMessageView) {
		RelativeLayout commentBox = (RelativeLayout) wallMessageView.findViewById(R.id.comments_box);
		commentBox.setVisibility(GONE);
	}

	/** USER INTERACTIONS */

	@Override
	public void onClick(final View v) {

		// Taps before fillView are ignored, because each branch needs the bound message.
		if (mWallMessage != null) {
			if (v.equals(mThanksButton)) {
				onThanksButtonClicked();
			}

			if (v.equals(mPopupMenuImg)) {
				mPopupMenu.show();
			}

			if (v.equals(mYoutubePlayButton)) {
				mController.onPlayYoutubeButtonClicked(mWallMessage.getYoutubeVideoId());
			}

			if (v.equals(mMessageImage)) {
				Intent intent = new Intent(mParent, PhotoGalleryActivity.class);
				// A single Photo built from the full-size image URL, wrapped in an ArrayList and
				// cast so the Serializable putExtra overload is chosen.
				intent.putExtra("photos", (Serializable) new ArrayList<Photo>(Arrays.asList(new Photo(mWallMessage.getMessageImageFull()))));
				intent.putExtra("fromKiwiServer", false);
				mParent.startActivity(intent);
			}
		}
	}

	private void onThanksButtonClicked() {

		// Sender and already-thanked messages are skipped. Since onPreExecute flips isThanked at
		// once, repeated taps during a running request are ignored too.
		if (!isSenderUser() && !mWallMessage.isThanked()) {
			FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MESSAGE_THANKS);

			// The request goes to the message reference plus "/thanks", with FIELD_THANKS as the
			// field name.
			ThanksTask thanksTask = new ThanksTask(mParent, mWallMessageReference.concat("/thanks"), FIELD_THANKS) {
				@Override
				protected void onPreExecute() {
					// Marks the message thanked and restyles it before the request runs, so the
					// tap shows an immediate result.
					mWallMessage.setThanked(true);
					setAppropriateResourceForThanksButton();
					incrementTextViewCounter(mThanksCounter);
				}

				@Override
				protected void onPostExecute(ServerResponseException exception) {
					// After the superclass handles the result, a non-null exception rolls back the
					// flag, the style and the counter in the same order as the optimistic update.
					super.onPostExecute(exception);

					if (exception != null) {
						mWallMessage.setThanked(false);
						setAppropriateResourceForThanksButton();
						decrementTextViewCounter(mThanksCounter);
					}
				}
			};

			thanksTask.execute(true);
		}
	}

	public String getUserId() {
		return mUserId;
	}

	public boolean isSenderUser() {
		// Compares the session user with the bound message's sender; throws if fillView has not
		// run.
		return mUserId.equals(getSenderId());
	}

	public String getSenderId() {
		return mWallMessage.getSenderId();
	}

	public String getAuthorFullName() {
		return mWallMessage.getAuthorName();
	}

	public String getAuthorProfileImage() {
		return mWallMessage.getAuthorProfileImageUrlThumbnail();
	}

	public String getPeerProfileReference() {
		// Appends "/info" to the author reference, so R becomes R/info.
		return mWallMessage.getAuthorRef().concat("/info");
	}

}

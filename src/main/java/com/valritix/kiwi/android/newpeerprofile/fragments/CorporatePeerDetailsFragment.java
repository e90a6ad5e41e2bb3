/*
 * Shows the profile page of a corporate peer inside a NewPeerProfile activity, drawing from a
 * shared PeerDetailsModel that it observes. onCreate gets the model and controller for the
 * activity's peer id from the PeerDetailsManager singleton and registers as observer on the model
 * and two of its sub-models. onCreateView builds the views, asks the controller to start and
 * renders once. Each model notification is moved to the UI thread; if the fragment is visible,
 * doUpdate rebuilds the page from the model's current content and copies its refreshing flag to
 * the swipe layout. Click handlers open the map, contact actions, the photo gallery or the wall
 * message, and send thanks with an optimistic update that is undone on failure.
 */
package com.valritix.kiwi.android.newpeerprofile.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.google.common.base.Optional;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.PhotoGalleryActivity;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.PeerUtils;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerProfileController;
import com.valritix.kiwi.android.newpeerprofile.core.PeerDetailsManager;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;
import com.valritix.kiwi.android.newpeerprofile.data.PrivacyProfileField;
import com.valritix.kiwi.android.newpeerprofile.model.PeerDetailsModel;
import com.valritix.kiwi.android.newpeerprofile.views.CorporatePeerViewHolder;
import com.valritix.kiwi.android.newuserprofile.views.ProfileFieldNames;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CorporatePeerDetailsFragment extends SherlockFragment implements Observer, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	/**
	 * When an item of the configurable section in the bottom of the page is clicked 
	 * it is useful to know which kind of action to take
	 * 
	 */
	private static final int SEND_TEXT = 0;
	private static final int SEND_CALL = 1;
	private static final int SEND_WEB = 2;
	private static final int SEND_MAIL = 3;

	/**
	 * This View contains the whole fragment and it's useful to pull it to refresh
	 * 
	 */
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Holder of the named child views of the inflated layout. It is created in onCreateView, so
	 * every show method assumes onCreateView has already run.
	 */
	private CorporatePeerViewHolder corporatePeerViews;
	/**
	 * Shared model for this peer, obtained from the manager. Its content is read on each update
	 * and is also changed directly by the thanks task.
	 */
	private PeerDetailsModel model;
	private PeerProfileController controller;
	private LayoutInflater inflater;
	/**
	 * Container that receives one inflated row per present profile field. It is emptied and
	 * refilled on each showProfileDetails call, so rows do not pile up across updates.
	 */
	private IcsLinearLayout detailsViewGroup;
	private boolean animate = true; //Used to add an animation for corporate name and motto when the profile is loaded
	/**
	 * Built once in onCreate and reused for the picture, name and motto. It grows each view from
	 * zero to full size around its centre.
	 */
	private ScaleAnimation scale;
	/**
	 * Pixel width of the default display, read once in onCreate. The static map request asks for
	 * an image twice this wide.
	 */
	private int width;
	/**
	 * Source of the row icons and of the gender and relationship lookup maps used when building
	 * the detail rows.
	 */
	private ProfileFieldNames names;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = LayoutInflater.from(getActivity());
		this.names = new ProfileFieldNames(getActivity());
		PeerDetailsManager manager = PeerDetailsManager.getInstance();
		String peerId = getPeerId();
		// The host activity must be a NewPeerProfile, since the cast throws ClassCastException
		// otherwise. Controller and model are both looked up by this same peer id.
		this.controller = manager.getController(peerId, (NewPeerProfile) getActivity());
		this.model = manager.getDetailsOfPeer(peerId);
		// Three subscriptions are made here and the same three are removed in onDestroy. A change
		// to one list must be matched in the other, or the fragment keeps receiving updates after
		// it is gone.
		this.model.addObserver(this);
		this.model.getFacebookPhotosModel().addObserver(this);
		this.model.getCommonKiwiFriendsModel().addObserver(this);
		//Create the animation that will be applied to corporate name and motto
		this.scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A 300 ms grow animation. The overshoot interpolator makes the view briefly exceed full
		// size before it settles.
		this.scale.setDuration(300);
		this.scale.setInterpolator(new OvershootInterpolator());
		
		//Get the window's width
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		this.width = display.getWidth();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Must run from onCreateView before any update, because doUpdate calls setRefreshing on
	 * swipeLayout and would fail while it is still null.
	 */
	private void setupSwipeLayout(View v) {
		//This layout contains the whole fragment and it can be pulled down to refresh
		this.swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		this.swipeLayout.setOnRefreshListener(this);
		// The refresh indicator cycles through these four colour resources while refreshing is
		// shown.
		this.swipeLayout.setColorScheme(R.color.swipe_color1, R.color.swipe_color2, 
				R.color.swipe_color3, R.color.swipe_color4);
	}
	
	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before onCreate assigned the model. Otherwise
		// the three observers registered in onCreate are removed, so the model no longer calls
		// back into this fragment.
		if (this.model != null) {
			this.model.deleteObserver(this);
			this.model.getFacebookPhotosModel().deleteObserver(this);
			this.model.getCommonKiwiFriendsModel().deleteObserver(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_corporate_peer_details, container, false);
		//Set up the swipe layout for pull to refresh
		setupSwipeLayout(view);
		// The holder and the details container must exist before doUpdate runs, since showContent
		// writes into both.
		this.corporatePeerViews = new CorporatePeerViewHolder(view);
		this.detailsViewGroup = (IcsLinearLayout) view.findViewById(R.id.peer_details_linear_layout);
		// This is the same call that pull to refresh makes in onRefresh. Afterwards doUpdate
		// renders whatever content the model already holds, or only the refreshing indicator if it
		// has none.
		this.controller.onStart();
		doUpdate();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	private String getPeerId() {
		// The peer id is read from the host activity on every call, so this works only while the
		// fragment is attached to a NewPeerProfile.
		return ((NewPeerProfile) getActivity()).getPeerId();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// notifyObservers calls update on whatever thread changed the model, so the view work is
		// posted to the UI thread here.
		getActivity().runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					//Only update while the fragment is visible
					if (isVisible()) {
						doUpdate();
					}
				}
			});
	}

	/**
	 * Appends the row at the end of the container, so rows appear in the order showProfileDetails
	 * adds them.
	 */
	private static void addDetailView(View detailsView, ViewGroup detailsViewGroup) {
		detailsViewGroup.addView(detailsView);
	}
	
	/**
	 * Used for gender and relationship, whose values are already resolved display strings rather
	 * than privacy fields.
	 */
	private void addSingleTextRow(Drawable icon, String fieldName, String value) {
		View v = createSingleTextDetailRow();
		showFieldNameAndValue(v, icon, fieldName, value);
		addDetailView(v, this.detailsViewGroup);
	}
	
	/**
	 * Fills the icon, value and title of a row inflated from peer_single_text_field. The view
	 * lookups depend on that layout's ids.
	 */
	private static void showFieldNameAndValue(View v, Drawable icon, String fieldName, String value) {
		ImageView fieldIcon = findIconView(v);
		TextView valueView = findValueView(v);
		TextView titleView = findLabelView(v);
		fieldIcon.setImageDrawable(icon);
		valueView.setText(value);
		titleView.setText(fieldName);
	}

	private static ImageView findIconView(View v) {
		return (ImageView) v.findViewById(R.id.peer_single_text_field_icon);
	}
	
	private static TextView findValueView(View v) {
		return (TextView) v.findViewById(R.id.peer_single_text_field_value);
	}
	
	private static TextView findLabelView(View v) {
		return (TextView) v.findViewById(R.id.peer_single_text_field_title);
	}

	private View createSingleTextDetailRow() {
		// Inflated without a parent, so the root layout parameters of the row are only applied
		// once addView attaches it.
		return this.inflater.inflate(R.layout.peer_single_text_field, null);
	}
	
	private void removeAllDetails() {
		if (this.detailsViewGroup != null) {
			this.detailsViewGroup.removeAllViews();
		}
	}

	private void showProfileDetails(final PeerProfilePageContent content) {
		// The calls below set the on-screen order of the rows, from gender first to birthday last.
		// removeAllDetails runs after the top content is set but before any row is added.
		ProfileFieldNames fields = this.names;
		setupTopContent(content);
		removeAllDetails();
		addGenderFieldIfPresent(content.getGender());
		addRelationshipFieldIfPresent(fields.relationship, content.getRelationshipStatus());
		addFieldIfPresent(fields.currentCity, getString(R.string.peerdetails_label_currentCity),
				content.getCurrentCity());
		addFieldIfPresent(fields.job, "Job", content.getJob());
		addFieldIfPresent(fields.institution, getString(R.string.peerdetails_label_institution),
				content.getInstitution());
		addFieldIfPresent(fields.job, "Job sector", content.getJobSector());
		addFieldIfPresent(fields.yearOfDegree, "Year of degree", content.getYearOfDegree());
		addFieldIfPresent(fields.department, "Department", content.getDepartment());
		addFieldIfPresent(fields.otherNetwork, "Other Network", content.getOtherNetworks());
		addFieldIfPresent(fields.country, "Country", content.getCountry());		
		addFieldIfPresent(fields.birthTown, getString(R.string.peerdetails_label_bornCity),
				content.getBirthTown());
		addFieldIfPresent(fields.interests, getString(R.string.peerdetails_label_interests),
				content.getInterests());
		addBirthdayFieldIfPresent(fields.birthday, getString(R.string.peerdetails_label_bornDate), 
				content.getBirthday());
	}

	/**
	 * Looks up the stored relationship value in the first map of the relationships collection and
	 * returns its display string. It returns null if that map has no entry for the value, and
	 * throws NoSuchElementException if the collection is empty.
	 */
	private String parseRelationshipField(String relationship) {
		Collection<Map<String, String>> rs = this.names.relationships.values();
		Iterator<Map<String, String>> i = rs.iterator();
		return i.next().get(relationship);
	}

	private void setupTopContent(final PeerProfilePageContent content) {
		//Setup the corporate name
		this.corporatePeerViews.corporateName.setText(content.getName());
		// animate is true only until showContent first finishes. The name grows in once, and later
		// refreshes just replace the text.
		if (this.animate) {
			this.corporatePeerViews.corporateName.startAnimation(this.scale);
		}
		//Setup the motto
		showMotto(content);
		//Setup the bio
		String bio = content.getCorporateBio();
		//If bio's length is 0 leave the view gone
		if(bio.length() != 0) {
			this.corporatePeerViews.corporateBio.setText(bio);
			this.corporatePeerViews.corporateBio.setVisibility(View.VISIBLE);
		}
		//Setup the address, the map and the map click listener
		String address = content.getCorporateAddress();
		String mapUrl = content.getCorporateAddressMapUrl();
		//The map view is invisible by default; show only if address's length is not 0
		StringBuilder builder = new StringBuilder(String.valueOf(mapUrl));
		// Appends the requested image size to the map url. With a display 720 pixels wide, this
		// adds &size=1440x400.
		builder.append("&size=").append(2*width).append("x").append(400);
		mapUrl = builder.toString();
		// When the address is empty, the map layout keeps its default visibility and gets no click
		// listener.
		if (address.length() != 0) {
			this.corporatePeerViews.corporateAddress.setText(address);
			UrlImageViewHelper.setUrlDrawable(this.corporatePeerViews.corporateAddressMap,
					mapUrl);
			this.corporatePeerViews.corporateMapLayout.setVisibility(View.VISIBLE);
			this.corporatePeerViews.corporateMapLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Coordinates are divided by one million as floats. For example, values
					// 45464200 and 9190000 give the uri geo:45.4642,9.19, which ACTION_VIEW hands
					// to a map handler.
					String uri = "geo:" + content.getCorporateAddressLat()/1E6f + "," + content.getCorporateAddressLon()/1E6f;
					startActivity(new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(uri)));
				}
			});
		}
		//Set up contact informations
		if (content.getWebsite().isPresent()) {
			// The website and email icons get a listener and become visible only when the matching
			// optional field is present. Each listener captures the value at the time of this
			// update.
			addOnClickListener(this.corporatePeerViews.corporateContactWebsite,
					content.getWebsite().get().getValue(), 
					SEND_WEB);
			this.corporatePeerViews.corporateContactWebsite.setVisibility(View.VISIBLE);
		}
		if (content.getEmail().isPresent()) {
			addOnClickListener(this.corporatePeerViews.corporateContactEmail, 
					content.getEmail().get().getValue(),
					SEND_MAIL);
			this.corporatePeerViews.corporateContactEmail.setVisibility(View.VISIBLE);
		}
	}
	
	private void showMotto(final PeerProfilePageContent content) {
		String motto = "";
		// The motto text is taken from the interests field and is empty when that field is absent.
		if (content.getInterests().isPresent()) {
			motto = content.getInterests().get().getValue();
		}
		this.corporatePeerViews.corporateMotto.setText(motto);
		if (this.animate) {
			this.corporatePeerViews.corporateMotto.startAnimation(this.scale);
		}
	}

	/**
	 * Each call replaces any earlier listener on the same icon with one that captures the current
	 * value and action.
	 */
	private void addOnClickListener(ImageView contactIcon, final String value, final int action) {
		contactIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each case hands the value to the matching PeerUtils builder along with the
				// current activity. An action code that matches no case does nothing.
				switch (action) {
				case SEND_CALL:
					PeerUtils.buildPhoneAction(getActivity(), value);
					break;
				case SEND_TEXT:
					PeerUtils.buildTextAction(getActivity(), value);
					break;
				case SEND_WEB:
					PeerUtils.buildWebAction(getActivity(), value);
					break;
				case SEND_MAIL:
					PeerUtils.buildMailAction(getActivity(), value);
					break;
				}
			}

		});
	}

	/**
	 * Called by doUpdate. Sections are filled in order: picture, action bar title, last message,
	 * then the top content and detail rows.
	 */
	void showContent(final PeerProfilePageContent content) {
		showPicture(content.getProfileImageFull());
		showTitle(content);
		showMessageContent(content);
		showProfileDetails(content);
		//Animations are only played the first time the content is shown
		this.animate = false;
	}
	
	private void showMessageContent(final PeerProfilePageContent content) {
		// There are three cases. With no text and no image, the whole box and its shadow are
		// hidden. With no text but an image, only the text view is hidden. With text present,
		// everything below is filled.
		if (content.getMessageText().length() == 0) {
			if (content.getMessageImageThumbnail().length() == 0) {
				this.corporatePeerViews.corporateMessageBox.setVisibility(View.GONE);
				this.corporatePeerViews.messageBoxShadow.setVisibility(View.GONE);
				return;
			} else {
				this.corporatePeerViews.corporateMessageContent.setVisibility(View.GONE);
			}
		}
		//Make it possible to click on the message box, redirecting to that message's page
		this.corporatePeerViews.corporateMessageBox.setOnClickListener(this);
		//Display information relative to the message
		this.corporatePeerViews.corporateMessageContent.setText(content.getMessageText());
		this.corporatePeerViews.corporateMessageDate.setText(content.getMessageTimestamp());
		if (content.getMessageImageThumbnail().length() > 0) {
			UrlImageViewHelper.setUrlDrawable(this.corporatePeerViews.corporateMessageImage, 
					content.getMessageImageThumbnail());
			this.corporatePeerViews.corporateMessageImage.setVisibility(View.VISIBLE);
		}
		// The counts are turned into strings before setText, because an int argument would be read
		// as a string resource id.
		this.corporatePeerViews.corporateMessageCommentsNumber.setText(new StringBuilder().
				append(content.getMessageCommentsCount()).toString());
		this.corporatePeerViews.corporateMessageThanksNumber.setText(new StringBuilder().
				append(content.getMessageThanksCount()).toString());
		//Set the onClickListener for corporateMessageThanksNumber and for corporateMessageThanksBox
		//Clicking any of them triggers sayThanks
		this.corporatePeerViews.corporateMessageThanksNumber.setOnClickListener(this);
		this.corporatePeerViews.corporateMessageThanksBox.setOnClickListener(this);
		// The thanks box styling follows the model's thanked flag, so it is correct after every
		// rebuild, including after an optimistic thanks.
		setAppropriateResourceForThanksButton(content.isMessageThanked());
	}
	
	private void showTitle(PeerProfilePageContent content) {
		((NewPeerProfile) getActivity()).updateActionbarTitle(content.getName());
	}
	
	private void addStringFieldRow(Drawable icon, String label, 
			PrivacyProfileField<String> field) {
		View v = createSingleTextDetailRow();
		showFieldNameAndValue(v, icon, label, field.getValue());
		addGenderDetailView(v, this.detailsViewGroup);
	}
	
	private static void addGenderDetailView(View detailsView, ViewGroup detailsViewGroup) {
		detailsViewGroup.addView(detailsView);
	}

	/**
	 * An absent field adds no row, so the container holds only the fields the content provides.
	 */
	private void addFieldIfPresent(Drawable icon, String label, Optional<PrivacyProfileField<String>> optionalField) {
		if (optionalField.isPresent()) {
			addStringFieldRow(icon, label, optionalField.get());
		}
	}
	
	private void addBirthdayFieldIfPresent(Drawable icon, String label, Optional<PrivacyProfileField<String>> optionalField) {
		if (optionalField.isPresent()) {
			View v = createSingleTextDetailRow();
			PrivacyProfileField<String> field = optionalField.get();
			// The raw birthday string is formatted for display by PeerUtils with the activity,
			// while the other fields are shown as stored.
			String birthday = PeerUtils.formatDate(getActivity(),
					field.getValue());
			showFieldNameAndValue(v, icon, label, birthday);
			addDetailView(v, this.detailsViewGroup);
		}
	}
	
	private void doUpdate() {
		// Content is null until the model has loaded something. In that case only the refreshing
		// state is shown.
		final PeerProfilePageContent content = this.model.getContent();
		if (content != null) {
			showContent(content);
		}
		// Runs on every update, so the swipe indicator stops once the model reports it is no
		// longer refreshing.
		showRefreshing(this.model.isRefreshing());
	}
	
	private void showRefreshing(boolean refreshing) {
		this.swipeLayout.setRefreshing(refreshing);
	}
	
	private void showPicture(final String profileImageUrl) {
		//Always show large image
		UrlImageViewHelper.setUrlDrawable(
				this.corporatePeerViews.corporatePicture, 
				profileImageUrl,
				R.drawable.empty);
		// Tapping the picture opens the gallery with a one-photo list built from the same full
		// image url. ArrayList is Serializable, which lets it travel as an intent extra.
		this.corporatePeerViews.corporatePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
				ArrayList<Photo> photos = new ArrayList<Photo>(Arrays.asList(new Photo(profileImageUrl)));
				intent.putExtra("photos", (Serializable) photos);
				intent.putExtra("fromKiwiServer", true);
				getActivity().startActivity(intent);
			}
		});
		if (this.animate) {
			this.corporatePeerViews.corporatePicture.startAnimation(this.scale);
		}
	}
	
	private void addGenderFieldIfPresent(
			String gender) {
		if (gender != null) {
			// valueOf needs the exact enum constant name, so an unknown or differently cased
			// gender string throws IllegalArgumentException. Null is filtered out above.
			PeerProfilePageContent.Gender sex = 
					PeerProfilePageContent.Gender.valueOf(gender);
			String value = names.genders.get(sex);
			Resources res = getActivity().getResources();
			Drawable icon = null;
			// Male and female have their own icons, and any other enum constant gets the
			// unspecified icon.
			if (sex == PeerProfilePageContent.Gender.MALE) {
				icon = res.getDrawable(R.drawable.icon_maschio);
			} else if (sex == PeerProfilePageContent.Gender.FEMALE) {
				icon = res.getDrawable(R.drawable.icon_femmina);
			} else {
				icon = res.getDrawable(R.drawable.icona_sesso_non_specificato);
			}
			addSingleTextRow(icon, getString(R.string.peerdetails_label_sex), 
					value);
		}
	}
	
	private void addRelationshipFieldIfPresent(
			Drawable icon, Optional<PrivacyProfileField<String>> relationship) {
		// The row is added only when the field exists and is not hidden for privacy. A null
		// Optional reference is treated like an absent one.
		if ((relationship != null) && relationship.isPresent()
				&& ! relationship.get().isHiddenForPrivacy()) {
			String value = parseRelationshipField(relationship.get().getValue());
			addSingleTextRow(icon, getString(R.string.peerdetails_label_relationship), 
					value);
		}
	}

	@Override
	public void onRefresh() {
		// Pull to refresh asks the controller to start again. The swipe indicator is then driven
		// by the model's refreshing flag through update.
		this.controller.onStart();
	}

	@Override
	public void onClick(View v) {
		// The thanks number and the thanks box share this branch. A message already thanked is
		// ignored, so repeated taps send only one request while the flag stays set.
		if(v.equals(this.corporatePeerViews.corporateMessageThanksNumber) || 
				v.equals(this.corporatePeerViews.corporateMessageThanksBox)) {
			PeerProfilePageContent content = this.model.getContent();
			if (content.isMessageThanked()) {
				return;
			}
			// Builds the wall message path from the logged-in user id, the peer id and the message
			// id. sayThanks then appends the /thanks suffix.
			String url = String.format(Path.USER_PEER_WALL_MESSAGE, Application.getInstance().
					getUserSession().getSession().getUserId(), 
					getPeerId(), 
					content.getMessageId());
			sayThanks(url);
		}
		// Tapping the message box passes every message field cached in the current content to the
		// activity's openWallMessage.
		if(v.equals(this.corporatePeerViews.corporateMessageBox)) {
			PeerProfilePageContent content = this.model.getContent();
			((NewPeerProfile) getActivity()).openWallMessage(
					true, 
					content.getMessageId(), 
					content.getName(), 
					content.getProfileImageThumbnail(), 
					content.getMessageThanksCount(), 
					content.getMessageText(), 
					content.getMessageDateTimestamp(), 
					content.getMessageCommentsCount(), 
					content.getMessageImageThumbnail(), 
					content.getMessageImageFull(), 
					content.isMessageThanked(), 
					content.getDistanceMetersLess(), 
					content.getDistanceMetersGreater());
		}
	}

	public void sayThanks(final String url) {
		// Records an analytics event, then runs a ThanksTask against the url with /thanks
		// appended.
		FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MESSAGE_THANKS);

		new ThanksTask(getActivity(), url.concat("/thanks"), 
				"thanks") {

			@Override
			protected void onPreExecute() {
				//The user has expressed his thanks
				CorporatePeerDetailsFragment.this.corporatePeerViews.corporateMessageThanksNumber.setText(String.valueOf(CorporatePeerDetailsFragment.this.model.getContent().incrementAndGetThanksCount()));
				// This is the optimistic step before the request. The count is incremented and
				// shown, and the message is marked thanked, so further taps return early in
				// onClick.
				CorporatePeerDetailsFragment.this.model.getContent().setMessageThanked(true);
				setAppropriateResourceForThanksButton(CorporatePeerDetailsFragment.this.model.getContent().isMessageThanked());
			}

			@Override
			protected void onPostExecute(ServerResponseException e) {
				super.onPostExecute(e);
				// A non-null exception means the request failed, so the flag is cleared and the
				// count decremented back. For example, a count of 4 becomes 5 in onPreExecute and
				// returns to 4 here.
				if (e != null) {
					//Something went wrong 
					CorporatePeerDetailsFragment.this.model.getContent().setMessageThanked(false);
					setAppropriateResourceForThanksButton(CorporatePeerDetailsFragment.this.model.getContent().isMessageThanked());
					CorporatePeerDetailsFragment.this.corporatePeerViews.corporateMessageThanksNumber.setText(String.valueOf(CorporatePeerDetailsFragment.this.model.getContent().decrementAndGetThanksCount()));
				}
			}

		}.execute(true);
	}
	
	private void setAppropriateResourceForThanksButton(boolean isThanked) {
		// Thanked uses the active background, a white icon and a white count. Otherwise the normal
		// background, a grey icon and the counter colour are used.
		if(isThanked) {
			this.corporatePeerViews.corporateMessageThanksBox.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.comments_box_bg_active));
			this.corporatePeerViews.corporateMessageThanksIcon.setImageDrawable(
					getResources().getDrawable(R.drawable.icon_thanks_white));
			this.corporatePeerViews.corporateMessageThanksNumber.setTextColor(
					getResources().getColor(android.R.color.white));
		} else {
			this.corporatePeerViews.corporateMessageThanksBox.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.comments_box_bg));
			this.corporatePeerViews.corporateMessageThanksIcon.setImageDrawable(
					getResources().getDrawable(R.drawable.icon_thanks_gray));
			this.corporatePeerViews.corporateMessageThanksNumber.setTextColor(
					getResources().getColor(R.color.counter_number));
		}
	}

}

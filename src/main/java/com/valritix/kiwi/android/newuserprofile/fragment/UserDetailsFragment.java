/*
 * Shows the signed-in user's own profile as a header (name, picture, cover) and a list of field
 * rows, and routes edits either to a field edit dialog or to social account linking. onCreate
 * builds a key-to-label-resource map from the profile_fields array. onCreateView loads the stored
 * profile JSON through the marshaller and calls showProfile, which turns each map entry into a row
 * via addProfileRow and showField. Clicking a row stores it in the static currentItem before
 * opening the dialog or linkTo. When the SocialLinking result returns OK, onActivityResult reopens
 * the dialog for that stored item.
 */
package com.valritix.kiwi.android.newuserprofile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.ChangePassword;
import com.valritix.kiwi.android.activity.SocialLinking;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.data.JSONMarshaller;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.dialog.QuitDialog;
import com.valritix.kiwi.android.letitfly.utils.ImageUtils;
import com.valritix.kiwi.android.nearby.CircleImageView;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.data.ProfileField;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.newuserprofile.views.EditProfileFieldDialog;
import com.valritix.kiwi.android.newuserprofile.views.ProfileFieldNames;
import com.valritix.kiwi.android.newuserprofile.views.UserProfileFieldResourceHolder;
import com.valritix.kiwi.android.newuserprofile.views.UserProfileFieldRowContent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONObject;

/**
 * Needed because createProfileFieldDetailRow inflates rows with a null parent; showField
 * configures each row and addDetailView attaches it.
 */
@SuppressLint("InflateParams") 
public class UserDetailsFragment extends SherlockFragment
		implements View.OnClickListener{
	/**
	 * Loads user profile and creates the appropriate views to show it.
	 */

	private static final String RES_STRING = "string";

	public enum Relationship {
		NO_ANSWER, SINGLE, IN_A_RELATIONSHIP
	};

	/**
	 * Header views, bound in onCreateView. The settings icon opens the popup menu through onClick.
	 */
	public ImageView userImage, settings;
	private ImageView coverImg;
	public TextView userName, userMotto;
	/**
	 * Created in onCreateView for the current user id, and handed to each EditProfileFieldDialog
	 * together with profile, so both read the same stored data.
	 */
	public JSONMarshaller marshaller;
	public JSONObject profile;
	/**
	 * Static, so every instance of this fragment shares it. It is filled from
	 * R.array.profile_fields in onCreate and must be set before initProfileFieldMap runs, because
	 * that method iterates it.
	 */
	public static String[] profileDiffKeys;
	/**
	 * Maps each field key, in array order, to the id of its "peerdetails_label_" + key string
	 * resource. The LinkedHashMap keeps that order for the rows.
	 */
	private static LinkedHashMap<String, Integer> profileFieldId;
	private UserProfileFieldResourceHolder resourceHolder;
	public ProfileFieldNames names;
	private PopupMenu popup;
	private IcsLinearLayout detailsViewGroup;
	/**
	 * Screen width in pixels, taken in onCreate and used to decode the cover bitmap at that width.
	 */
	private int width;
	private static final int LINK_STATUS_REQUEST = 1;
	private static final String RELATIONSHIP = "relationship";
	private static final String BORN_DATE = "bornDate";
	private static final String SEX = "sex";
	/**
	 * Static row last clicked in showField, read back by showSocialSettings once a linking result
	 * arrives. It is shared by all instances of the fragment.
	 */
	private static UserProfileFieldRowContent currentItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileDiffKeys = getResources().getStringArray(R.array.profile_fields);
		// Must run after profileDiffKeys is assigned on the line above. For example, the key "sex"
		// is looked up as the string resource "peerdetails_label_sex".
		profileFieldId = initProfileFieldMap("peerdetails_label_", RES_STRING);
		names = new ProfileFieldNames(getActivity());
		resourceHolder = UserProfileFieldResourceHolder.forContext(getActivity());
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Only the width is kept; the height in size.y is discarded.
		width = size.x;
	}

	private static LinkedHashMap<String, Integer> initProfileFieldMap(
			String prefix, String resType) {
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (String key : profileDiffKeys) {
			map.put(key, getResourceIdentifier(key, prefix, resType));
		}
		return map;
	}

	/**
	 * Resolves a resource by name in the application package. Resources.getIdentifier returns 0
	 * when no resource of that name and type exists.
	 */
	private static int getResourceIdentifier(String key, String prefix,
			String resType) {
		Application application = Application.getInstance();
		String packageName = application.getPackageName();
		return application
				.getApplicationContext()
				.getResources()
				.getIdentifier(prefix + key, resType,
						packageName);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_user_details,
				container, false);
		// The marshaller is keyed by the session's user id. profile is then loaded from it, so the
		// session must already hold a user.
		marshaller = new JSONMarshaller(
				getActivity(), Application.getInstance().getUserSession()
						.getSession().getUserId());
		this.marshaller.checkIfSharedPreferencesIsEmpty();
		this.profile = this.marshaller.loadSimple();

		userName = (TextView) view.findViewById(R.id.peer_name);
		userName.setTypeface(Fonts.ROBOTO_BOLD);
		userImage = (CircleImageView) view.findViewById(R.id.peer_image);
		settings = (ImageView) view.findViewById(R.id.popup_menu);
		settings.setOnClickListener(this);
		coverImg = (ImageView) view.findViewById(R.id.cover_img);

		// Decodes the cover image at the screen width computed in onCreate.
		coverImg.setBackgroundDrawable(new BitmapDrawable(getResources(),ImageUtils.decodeResource(getResources(), R.drawable.peer_bg, width)));

		this.popup = new PopupMenu(getActivity(), this.settings);
		final MenuInflater inflaterPopup = this.popup.getMenuInflater();
		inflaterPopup.inflate(R.menu.user_profile_popup,
				this.popup.getMenu());

		// The three menu ids are checked independently, and the listener returns true for any
		// item. The picture request goes through the Activity, so its result reaches the
		// Activity's onActivityResult and not this fragment's.
		this.popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {			
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.change_profile_picture) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					getActivity().startActivityForResult(intent, NewUserProfile.REQUEST_SELECT_PICTURE);
				}

				if (item.getItemId() == R.id.change_profile_password) {
					startActivity(new Intent(getActivity(),
							ChangePassword.class));
				}
				if (item.getItemId() == R.id.logout) {					
					new QuitDialog(getActivity()).show();
				}
				return true;
			}
		});

		userMotto = (TextView) view.findViewById(R.id.peer_motto);
		userMotto.setTypeface(Fonts.ROBOTO_REGULAR);
		
		detailsViewGroup = (IcsLinearLayout) view.findViewById(R.id.peer_details_linear_layout);
		// Runs last, once every view showProfile touches has been looked up.
		showProfile(this.profile);

		return view;
	}

	/**
	 * Builds the header and one row per entry of profileFieldId. Rows are cleared first, so
	 * calling this again, as reloadProfile does, replaces the rows instead of adding to them.
	 */
	private void showProfile(JSONObject profile) {
		// optString gives "" for a missing key, so with only firstName set to "Ann" the header
		// shows "Ann ".
		this.userName.setText(new StringBuilder(profile.optString("firstName"))
				.append(" ").append(profile.optString("lastName")).toString());

		setupPicture();
		this.detailsViewGroup.removeAllViews();
		
		for (Map.Entry<String, Integer> field : this.profileFieldId.entrySet()) {
			UserProfileFieldRowContent content = new UserProfileFieldRowContent();
			String profileFieldLabel = getString(field.getValue());
			String fieldKey = field.getKey();
			String profileFieldValue = "";
			String profileFieldPrivacy = "";
			
			// Starts from a default value: department, country, jobSector and otherNetwork default
			// to the "other" text, and every other field to "not set". A value present in the
			// profile replaces the default below.
			if (!"department".equals(fieldKey) && !"country".equals(fieldKey)
					&& !"jobSector".equals(fieldKey)
					&& !"otherNetwork".equals(fieldKey)) {
				profileFieldValue = getString(R.string.profile_not_set);

			} else {
				profileFieldValue = getString(R.string.profile_other);
			}

			int background,labelColor,valueColor;
			// Fields that have a dedicated drawable get that background with white label and value
			// text. All others get the plain post box background and the profile label and value
			// colors.
			if (resourceHolder.profileFieldDrawable.containsKey(fieldKey)) {
				background = resourceHolder.profileFieldDrawable.get(fieldKey);
				labelColor = getResources().getColor(android.R.color.white);
				valueColor = getResources().getColor(android.R.color.white);
			} else {
				background = R.drawable.post_box_bg;
				labelColor = getResources().getColor(R.color.profile_label);
				valueColor = getResources().getColor(R.color.profile_value);
			}

			if (profile.has(fieldKey)) {
				profileFieldValue = profile.optString(fieldKey);
				// Social keys show the "associated" text instead of the stored id, unless the
				// stored value is already the "not set" text.
				if(this.isSocial(fieldKey) && !profileFieldValue.equals(getActivity().getString(R.string.profile_not_set)))profileFieldValue = getActivity().getString(R.string.profile_associated);
				
				if (SEX.equals(fieldKey)) {
					// An empty sex value is treated as UNKNOWN before Gender.valueOf. The key then
					// gets the gender name appended, for example "sexUNKNOWN". That suffixed key
					// is what the Visibility lookup, the icon lookup and the row tag below use.
					if("".equals(profileFieldValue))profileFieldValue = "UNKNOWN";
					PeerProfilePageContent.Gender genderEnum = PeerProfilePageContent.Gender.valueOf(profileFieldValue);
					profileFieldValue = parseSexField(genderEnum);
					fieldKey = fieldKey.concat(genderEnum.name());
				}
				if (RELATIONSHIP.equals(fieldKey)) {
					if("".equals(profileFieldValue))profileFieldValue = "NO_ANSWER";
					profileFieldValue = parseRelationshipField(profileFieldValue);

				}

			}

			// Privacy is stored beside the field under key + "Visibility", for example
			// "phoneVisibility". If that entry is absent, the row hides its privacy icon.
			if (profile.has(fieldKey + "Visibility")) {
				content.hasPrivacy = true;
				profileFieldPrivacy = profile.optString(fieldKey
						+ "Visibility");
			} else {
				content.hasPrivacy = false;
			}

			content.profileFieldKey = fieldKey;
			ProfileField profileField = new ProfileField(profileFieldLabel,
					profileFieldValue, profileFieldPrivacy);
			content.profileField = profileField;

			int icon;
			if (resourceHolder.profileFieldIcon.containsKey(fieldKey)) {
				icon = resourceHolder.profileFieldIcon.get(fieldKey);
			} else {
				// Fallback icon for keys with no entry in profileFieldIcon.
				icon = R.drawable.icona_sesso_non_specificato;
			}

			addProfileRow(icon, background, labelColor, valueColor, content);

		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Handles only results from linkTo. A missing "social" extra gives an error toast. Status
		// OK shows a toast and reopens the edit dialog for currentItem. ALREADY_USED formats the
		// social name into a message. Any other status returns with no toast.
		if(requestCode == LINK_STATUS_REQUEST && resultCode == Activity.RESULT_OK){
			String status = data.getStringExtra("status");
			String social = data.getStringExtra("social");
			
			if (social == null) {
				Toast.makeText(getActivity(), this.getResources().getString(R.string.social_connection_error), Toast.LENGTH_LONG).show();
			} else {
				String message;
				if ("OK".equalsIgnoreCase(status)) {
					message = String.format("%s %s", social, this.getResources().getString(R.string.social_connectend));
					this.showSocialSettings();
				} else if ("ALREADY_USED".equalsIgnoreCase(status)) {
					message = String.format(this.getResources().getString(R.string.social_already_connected), social);
				} else {
					return;
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
	private void addProfileRow(int icon, int background, int labelColor,
			int valueColor, UserProfileFieldRowContent item) {
		View row = createProfileFieldDetailRow();
		showField(row, icon, background, labelColor, valueColor, item);
		addDetailView(row, detailsViewGroup);
	}

	/**
	 * Parses an ISO date string and formats it as a localized date without the time. It is only
	 * called when the value is not the "not set" text.
	 */
	private String parseBornDateField(String fieldValue) {
		Date date = ISODateFormatter.parseISODate(fieldValue);
		return DateUtils.formatDateTime(getActivity(), date.getTime(),
				DateUtils.FORMAT_SHOW_DATE);
	}

	/**
	 * Translates a stored relationship value using only the first map returned by the iterator
	 * over names.relationships.
	 */
	private String parseRelationshipField(String fieldValue) {
		Collection<Map<String, String>> relationshipCollection = names.relationships
				.values();

		Iterator<Map<String, String>> iterator = relationshipCollection
				.iterator();

		return iterator.next().get(fieldValue);
	}

	private String parseSexField(PeerProfilePageContent.Gender genderEnum) {
		return names.genders.get(genderEnum);
	}

	/**
	 * An empty stored image URL falls back to the local file at Config.PICTURE_SELF. Otherwise the
	 * image is loaded from the URL, with R.drawable.empty shown as the placeholder.
	 */
	private void setupPicture() {
		Session session = Application.getInstance().getUserSession()
				.getSession();
		if (session.getUserProfileImageUrl().length() == 0) {
			Drawable image = Drawable.createFromPath(Config.PICTURE_SELF
					.getAbsolutePath());
			this.userImage.setImageDrawable(image);
		} else {
			UrlImageViewHelper.setUrlDrawable(this.userImage,
					session.getUserProfileImageUrl(), R.drawable.empty);
		}
	}

	private static void addDetailView(View row, ViewGroup viewGroup) {
		viewGroup.addView(row);
	}

	/**
	 * Fills an inflated row from item and wires its click handling. The privacy icon is white on
	 * social and contact rows (any key containing facebook, google, skype, twitter, phone or mail)
	 * and gray on all others. Its background is picked by the stored privacy value.
	 */
	private void showField(View row, int icon, int background, int labelColor,
			int valueColor, final UserProfileFieldRowContent item) {
		ImageView privacyIconImageView;
		ImageView iconImageView;

		RelativeLayout container = (RelativeLayout) row
				.findViewById(R.id.profile_field_container);
		container.setBackgroundResource(background);

		iconImageView = (ImageView) row.findViewById(R.id.profile_field_icon);
		privacyIconImageView = (ImageView) row
				.findViewById(R.id.profile_field_privacy);
		TextView valueTextView = (TextView) row
				.findViewById(R.id.profile_field_value);
		TextView titleTextView = (TextView) row
				.findViewById(R.id.profile_field_title);

		iconImageView.setImageResource(icon);

		if (!item.hasPrivacy) {
			privacyIconImageView.setVisibility(View.GONE);
		} else {
			if (item.profileFieldKey.contains("facebook")
					|| item.profileFieldKey.contains("google")
					|| item.profileFieldKey.contains("skype")
					|| item.profileFieldKey.contains("twitter")
					|| item.profileFieldKey.contains("phone")
					|| item.profileFieldKey.contains("mail")) {
				privacyIconImageView
						.setBackgroundResource(resourceHolder.profilePrivacyIconWhite
								.get(item.profileField.getPrivacy()));
				privacyIconImageView
						.setImageResource(R.drawable.square_privacy_white);
			} else {
				privacyIconImageView
						.setImageResource(R.drawable.square_privacy_gray);
				privacyIconImageView
						.setBackgroundResource(resourceHolder.profilePrivacyIconGray
								.get(item.profileField.getPrivacy()));
			}

		}

		// A birth date is reformatted only when it holds a real value; the "not set" text is shown
		// as it is.
		if (BORN_DATE.equals(item.profileFieldKey)
				&& !getString(R.string.profile_not_set).equals(item.profileField.getFieldValue())) {
			valueTextView.setText(parseBornDateField(item.profileField
					.getFieldValue()));
		} else {
			valueTextView.setText(item.profileField.getFieldValue());
		}
		valueTextView.setTextColor(valueColor);
		valueTextView.setTypeface(Fonts.ROBOTO_MEDIUM);

		titleTextView.setText(item.profileField.getFieldLabel());
		titleTextView.setTextColor(labelColor);
		titleTextView.setTypeface(Fonts.ROBOTO_REGULAR);

		// The tag is the field key, which may be suffixed such as "sexUNKNOWN". The click listener
		// compares it against facebookId, twitterId and googlePlusId.
		row.setTag(item.profileFieldKey);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saved before branching, so that a later linking result can reopen the dialog for
				// this same row.
				currentItem = item;
				
				// An unlinked Facebook, Twitter or Google Plus row starts account linking. Every
				// other row, including a social row already linked, opens the edit dialog.
				if("facebookId".equals(v.getTag()) && item.profileField.getFieldValue().equals(getString(R.string.profile_not_set))){
					linkTo("Facebook");
				}else if("twitterId".equals(v.getTag()) && item.profileField.getFieldValue().equals(getString(R.string.profile_not_set))){
					linkTo("Twitter");
				}else if("googlePlusId".equals(v.getTag()) && item.profileField.getFieldValue().equals(getString(R.string.profile_not_set))){
					linkTo("GooglePlus");
				}else{
					new EditProfileFieldDialog(UserDetailsFragment.this, profile, marshaller, item).showDialog();
				}
				
			}
		});
	}

	private View createProfileFieldDetailRow() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.profile_field_row, null);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user whenever its state is saved.
		setUserVisibleHint(true);
	}
	

	public void onClick(View v) {

		// Each clicked view is matched against the header views; a picture request made here
		// returns to this fragment's onActivityResult.
		if (v.equals(this.userImage)) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, NewUserProfile.REQUEST_SELECT_PICTURE);
		}

		if (v.equals(this.settings)) {
			popup.show();
		}

	}
	/**
	 * Passes the session token and the social network name to SocialLinking. The
	 * LINK_STATUS_REQUEST code sends the outcome to onActivityResult.
	 */
	private void linkTo(String social){
		Session session = Application.getInstance().getUserSession().getSession();
		Intent intent =new Intent(getActivity(),SocialLinking.class);
		intent.putExtra("userToken", session.getSessionToken());
		intent.putExtra("social", social);
		startActivityForResult(intent,LINK_STATUS_REQUEST);
	}
	/**
	 * Re-reads the stored profile from the marshaller and rebuilds the header and all rows.
	 */
	public void reloadProfile() {
		this.profile = this.marshaller.loadSimple();
		showProfile(this.profile);
	}
	
	/**
	 * Reloads only the picture from the local file at Config.PICTURE_SELF, ignoring any stored
	 * URL.
	 */
	public void updateProfilePicture() {
		Drawable image = Drawable.createFromPath(Config.PICTURE_SELF.getAbsolutePath());
		userImage.setImageDrawable(image);
	}
	private void showSocialSettings(){
		new EditProfileFieldDialog(UserDetailsFragment.this, profile, marshaller, currentItem).showDialog();
	}
	/**
	 * Matches by substring, so keys such as "facebookId" and "googlePlusId" count as social, while
	 * "skype" does not.
	 */
	public static boolean isSocial(String fieldKey){
		return fieldKey.contains("twitter") || fieldKey.contains("facebook") || fieldKey.contains("google");
	}
}

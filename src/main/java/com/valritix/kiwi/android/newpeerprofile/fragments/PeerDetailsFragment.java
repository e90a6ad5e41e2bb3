/*
 * Shows one peer's profile screen: header, friend button, latest wall message, a list of detail
 * rows and contact icons. On creation it gets a shared controller and model for the peer id from
 * PeerDetailsManager and observes the model and its Facebook-photos and common-friends sub-models.
 * Model changes arrive in update, which moves to the UI thread and calls doUpdate. doUpdate
 * redraws everything from the model's current content and mirrors its refreshing flag on the swipe
 * spinner. Taps on buttons, icons and the message box start activities, tasks or controller calls,
 * and the thanks flow updates the shared content object before the server replies.
 */
package com.valritix.kiwi.android.newpeerprofile.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.google.common.base.Optional;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.activity.PhotoGalleryActivity;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newpeerprofile.PeerUtils;
import com.valritix.kiwi.android.newpeerprofile.controller.PeerProfileController;
import com.valritix.kiwi.android.newpeerprofile.core.PeerDetailsManager;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent.Gender;
import com.valritix.kiwi.android.newpeerprofile.data.Photo;
import com.valritix.kiwi.android.newpeerprofile.data.PrivacyProfileField;
import com.valritix.kiwi.android.newpeerprofile.model.PeerDetailsModel;
import com.valritix.kiwi.android.newpeerprofile.views.PeerViewHolder;
import com.valritix.kiwi.android.newuserprofile.views.ProfileFieldNames;
import com.valritix.kiwi.android.task.BlockUnBlockTask;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.view.WallComments;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PeerDetailsFragment extends SherlockFragment implements Observer, SwipeRefreshLayout.OnRefreshListener, OnClickListener {

    /**
     * Action codes that addOnClickListener and addStringFieldRowWithAction switch on to pick the
     * PeerUtils builder; any other code makes the tap do nothing.
     */
    private static final int SEND_CALL = 1;
    private static final int SEND_MAIL = 3;
    private static final int SEND_TEXT = 0;
    private static final int SEND_WEB = 2;
    /**
     * True until the first showContent finishes, so the header, picture and friend button only
     * play the scale animation on the first render and not on later model updates.
     */
    private boolean animate = true;
    private PeerProfileController controller;
    private IcsLinearLayout detailsViewGroup;
    private LayoutInflater inflater;
    private PeerDetailsModel model;
    private ProfileFieldNames names;
    private PeerViewHolder peerViews;
    private PopupMenu popupMenu;
    private ScaleAnimation scale;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Screen width in pixels, read once in onCreate from the default display.
     */
    private int width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because detail rows are inflated later in doUpdate, outside onCreateView
        // where an inflater is passed in.
        inflater = LayoutInflater.from(getActivity());
        names = new ProfileFieldNames(getActivity());
        PeerDetailsManager manager = PeerDetailsManager.getInstance();
        String peerId = getPeerId();
        // The manager hands out the controller and model keyed by peer id, so this fragment shares
        // state with other users of the same peer; the activity cast means it must be hosted by
        // NewPeerProfile.
        controller = manager.getController(peerId, (NewPeerProfile) getActivity());
        model = manager.getDetailsOfPeer(peerId);
        // All three observers are removed again in onDestroy; without that the shared model would
        // keep calling update on a destroyed fragment.
        model.addObserver(this);
        model.getFacebookPhotosModel().addObserver(this);
        model.getCommonKiwiFriendsModel().addObserver(this);

        // Grows a view from nothing to full size around its centre; one instance is reused for
        // every animated view on the screen.
        scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        // The overshoot interpolator makes the scale pass full size briefly before settling, over
        // the 300 ms set just above.
        scale.setInterpolator(new OvershootInterpolator());

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        width = size.x;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupSwipeLayout(View view) {
        // Must run before doUpdate, since showRefreshing writes to swipeLayout and would fail on a
        // null field.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pulling down calls onRefresh, which asks the controller to load again; the spinner stops
        // when the model reports it is no longer refreshing.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3, R.color.swipe_color4);
    }

    @Override
    public void onDestroy() {
        // Guards the case where onCreate did not reach the assignment of model.
        if (model != null) {
            model.deleteObserver(this);
            model.getFacebookPhotosModel().deleteObserver(this);
            model.getCommonKiwiFriendsModel().deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_peer_details, container, false);

        // Order matters here: the swipe layout, view holder, popup menu and details container must
        // all exist before doUpdate, which writes into each of them.
        setupSwipeLayout(view);

        /* ViewHolder */
        peerViews = new PeerViewHolder(view);
        setupPopupMenu();

        detailsViewGroup = (IcsLinearLayout) view.findViewById(R.id.peer_details_linear_layout);
        // Starts loading the peer's data; doUpdate right after shows whatever content the shared
        // model already holds, and later results come back through update.
        controller.onStart();
        bindCommonFriendsClick();
        doUpdate();

        return view;
    }

    private void setupPopupMenu() {
        peerViews.popupMenuImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                popupMenu.show();
            }
        });
        popupMenu = new PopupMenu(getActivity(), peerViews.popupMenuImg);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate( R.menu.peer_menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item ) {
                // Only the block entry is handled; returning false for any other item leaves it to
                // other handlers.
                if (item.getItemId() == R.id.block_peer) {
                    controller.blockPeer(getPeerId());
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has written its state into outState.
        setUserVisibleHint(true);
    }

    private String getPeerId() {
        // The peer id always comes from the hosting NewPeerProfile activity, not from fragment
        // arguments.
        return ((NewPeerProfile) getActivity()).getPeerId();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Observers can be notified on a background thread, so the redraw is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the redraw while the fragment is not on screen; the next onCreateView
                // calls doUpdate and picks up the latest content anyway.
                if (isVisible()) {
                    doUpdate();
                }
            }
        });
    }

    private static void addDetailView(View row, ViewGroup viewGroup) {
        viewGroup.addView(row);
    }

    /**
     * Builds one label-value row with an icon and appends it to the details list, below any rows
     * already there.
     */
    private void addSingleTextRow(Drawable image, String label, String value) {
        View row = createSingleTextDetailRow();
        showFieldNameAndValue(row, image, label, value);
        addDetailView(row, detailsViewGroup);
    }

    /**
     * The row must come from peer_single_text_field, since the three lookups below expect that
     * layout's icon, value and title ids.
     */
    private static void showFieldNameAndValue(View row, Drawable image, String label, String value) {
        ImageView imageView = findIconView(row);
        TextView valueView = findValueView(row);
        TextView labelView = findLabelView(row);

        imageView.setImageDrawable(image);
        valueView.setText(value);
        labelView.setText(label);
    }

    private static ImageView findIconView(View row) {
        return (ImageView) row.findViewById(R.id.peer_single_text_field_icon);
    }

    private static TextView findValueView(View row) {
        return (TextView) row.findViewById(R.id.peer_single_text_field_value);
    }

    private static TextView findLabelView(View row) {
        return (TextView) row.findViewById(R.id.peer_single_text_field_title);
    }

    @SuppressLint("InflateParams")
    private View createSingleTextDetailRow() {
        // Inflated with no parent, so the row's layout params are only set when addView attaches
        // it to the details group.
        return inflater.inflate(R.layout.peer_single_text_field, null);
    }

    private void removeAllDetails() {
        // Null only before onCreateView has found the details container.
        if (detailsViewGroup != null) {
            detailsViewGroup.removeAllViews();
        }
    }

    /**
     * Rebuilds the details from scratch: the header and friend button first, then the old rows are
     * cleared and each present field is appended in a fixed order, gender and relationship first
     * and the website last, followed by the contact icons.
     */
    private void showProfileDetails(PeerProfilePageContent content) {
        ProfileFieldNames fieldNames = names;

        setupTopContent(content);
        bindAddToButton(content);

        // Without clearing, every model update would append a second copy of every row.
        removeAllDetails();

        addGenderFieldIfPresent(content.getGender());

        addRelationshipFieldIfPresent(fieldNames.relationship, content.getRelationshipStatus());

        addFieldIfPresent(fieldNames.currentCity, getString(R.string.peerdetails_label_currentCity),
                content.getCurrentCity());
        // Several labels here are literal English strings while the others come from string
        // resources.
        addFieldIfPresent(fieldNames.job, "Job", content.getJob());
        addFieldIfPresent(fieldNames.institution, getString(R.string.peerdetails_label_institution),
                content.getInstitution());
        addFieldIfPresent(fieldNames.job, "Job sector", content.getJobSector());
        addFieldIfPresent(fieldNames.yearOfDegree, "Year of degree", content.getYearOfDegree());
        addFieldIfPresent(fieldNames.department, "Department", content.getDepartment());
        addFieldIfPresent(fieldNames.otherNetwork, "Other Network", content.getOtherNetworks());
        addFieldIfPresent(fieldNames.country, "Country", content.getCountry());

        addFieldIfPresent(fieldNames.birthTown, getString(R.string.peerdetails_label_bornCity),
                content.getBirthTown());
        addFieldIfPresent(fieldNames.interests, getString(R.string.peerdetails_label_interests),
                content.getInterests());

        addBirthdayFieldIfPresent(fieldNames.birthday, getString(R.string.peerdetails_label_bornDate),
                content.getBirthday());

        addStringFieldRowWithAction(fieldNames.website, getString(R.string.peerdetails_label_webSite),
                content.getWebsite(), SEND_WEB);

        addContactIfPresent(peerViews.contactSkype, content.getSkypeName(), SEND_CALL, "skype");
        addContactIfPresent(peerViews.contactEmail, content.getEmail(), SEND_MAIL, "mail");
        addContactSocialIfPresent(peerViews.contactFacebook, content.getFacebookId(), SEND_WEB, "facebook");
        addContactSocialIfPresent(peerViews.contactTwitter, content.getTwitterId(), SEND_WEB, "twitter");
        addContactSocialIfPresent(peerViews.contactGooglePlus, content.getGooglePlusId(), SEND_WEB, "googlePlus");
        addContactIfPresent(peerViews.contactPhone, content.getPhoneNumber(),SEND_CALL, "phone");
    }

    /**
     * Maps the stored relationship value to display text through names.relationships.
     */
    private String parseRelationshipField(String fieldValue) {
        // Only the first relationship map is used for the lookup
        Collection<Map<String,String>> relationshipCollection = names.relationships.values();
        Iterator<Map<String,String>> iterator = relationshipCollection.iterator();
        // Needs at least one map in names.relationships, otherwise next() throws
        // NoSuchElementException; a value missing from that map yields null, which then shows as
        // the row's text.
        return iterator.next().get(fieldValue);
    }

    private void setupTopContent(PeerProfilePageContent content) {
        peerViews.name.setText(content.getName());
        if (animate) {
            peerViews.name.startAnimation(scale);
        }
        showMotto(content);
        // The count is turned into a String with the empty-string concatenation; passing the raw
        // int to setText would be read as a resource id.
        peerViews.friendsInCommon.setText(""+content.getKiwiCommonFriendsCount());
    }

    /**
     * The text shown as the motto is the peer's interests value, or an empty string when interests
     * are absent.
     */
    private void showMotto(PeerProfilePageContent content) {
        String interests = "";
        if (content.getInterests().isPresent()) {
            interests = content.getInterests().get().getValue();
        }
        peerViews.motto.setText(interests);
        if (animate) {
            peerViews.motto.startAnimation(scale);
        }
    }

    private void addContactIfPresent(ImageView contactIcon, Optional<PrivacyProfileField<String>> field, int action, final String key) {
        // Contacts marked hidden for privacy get no icon and no click action even when a value is
        // present.
        if (field.isPresent() && !field.get().isHiddenForPrivacy()) {
            // The key must be present in contactsIcons; the stored integer is unboxed here, so a
            // missing key throws.
            contactIcon.setBackgroundResource(names.contactsIcons.get(key));
            // Contact icons are animated on every render, unlike the header views that check the
            // animate flag.
            contactIcon.startAnimation(scale);
            addOnClickListener(contactIcon, field.get().getValue(), action);
        }
    }

    /**
     * The listener reads the content captured here; since showProfileDetails rebinds it on each
     * update, taps follow the latest friendship state.
     */
    private void bindAddToButton( final PeerProfilePageContent content) {
        peerViews.addToButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Decides the tap by state: a friend is removed, no pending request on either side
                // sends a request, and a request from the peer opens the incoming tab of Friends;
                // a request sent by me alone makes the tap do nothing.
                if( content.isFriend() ) {
                    ( (NewPeerProfile)getActivity() ).onRemoveFriendClicked();
                } else {
                    if (!content.isRequestingByMe() && !content.isRequestingByPeer()) {
                        ((NewPeerProfile)getActivity()).onAddFriendClicked();
                    } else if (content.isRequestingByPeer()) {
                        Intent intent = new Intent(getActivity(), Friends.class);
                        intent.putExtra("fragmentPage", Friends.FRAGMENT_INCOMING);
                        getActivity().startActivity(intent);
                    }
                }
            }
        } );
    }

    /**
     * Replaces any earlier listener on the icon, so re-rendering does not stack handlers; value
     * and action are captured for the tap.
     */
    private void addOnClickListener(ImageView contactIcon, final String value, final int action) {
        contactIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                switch (action) {
                    case SEND_TEXT: {
                        PeerUtils.buildTextAction(getActivity(), value);
                        break;
                    }
                    case SEND_CALL: {
                        PeerUtils.buildPhoneAction(getActivity(), value);
                        break;
                    }
                    case SEND_WEB: {
                        PeerUtils.buildWebAction(getActivity(), value);
                        break;
                    }
                    case SEND_MAIL: {
                        PeerUtils.buildMailAction(getActivity(), value);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void addContactSocialIfPresent(ImageView contactIcon, Optional<PrivacyProfileField<String>> field, int action, String social) {
        if (field.isPresent()) {
            // The template for this network is filled with the stored id, for example a template
            // ending in "%s" plus id "alice" yields that URL with "alice" at the end; a network
            // missing from socialUrl gives a null format and the call throws.
            String url = String.format(PeerUtils.socialUrl.get(social), field.get().getValue());
            addOnClickListener(contactIcon, url, action);
            // The icon is set on the holder view picked by the network name rather than on
            // contactIcon, so the name and the passed view must match for icon and click to land
            // on the same view.
            int res = names.contactsIcons.get(social);
            if(social.equals("facebook")) {
                peerViews.contactFacebook.setBackgroundResource(res);
            } else if(social.equals("googlePlus")) {
                peerViews.contactGooglePlus.setBackgroundResource(res);
            } else if(social.equals("twitter")) {
                peerViews.contactTwitter.setBackgroundResource(res);
            }
            contactIcon.startAnimation(scale);
        }
    }

    /**
     * Order matters: every draw step reads animate while it is still true on the first pass, and
     * it is cleared only after all of them have run.
     */
    void showContent(PeerProfilePageContent content) {
        showPicture(content.getProfileImageFull());

        showTitle(content);
        showMessageContent(content);
        showProfileDetails(content);
        setAppropriateResourceAddToButton(content.isFriend(), content.isRequestingByMe(), content.isRequestingByPeer());
        animate = false;
    }

    /**
     * Picks one of four looks: friend shows remove, my pending request and the peer's pending
     * request both use the pending background with different text, and anything else shows add.
     */
    private void setAppropriateResourceAddToButton(boolean isFriend, boolean isRequestingByMe, boolean isRequestingByPeer) {
        if(isFriend) {
            peerViews.addToButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.remove_friend_button_bg));
            peerViews.addToButton.setText(R.string.removeTo_friends);
        } else {
            if(isRequestingByMe) {
                peerViews.addToButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pending_friend_button));
                peerViews.addToButton.setText(R.string.request_friends_out);
            } else if(isRequestingByPeer) {
                peerViews.addToButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pending_friend_button));
                peerViews.addToButton.setText(R.string.request_friends_in);
            } else {
                peerViews.addToButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_friend_button_bg));
                peerViews.addToButton.setText(R.string.addTo_friends);
            }
        }
        // Set after the background, since setting a background can replace the view's padding with
        // the drawable's own.
        peerViews.addToButton.setPadding(60, 0, 60, 0);
        peerViews.addToButton.setVisibility(View.VISIBLE);
        if (animate) {
            peerViews.addToButton.startAnimation(scale);
        }
    }

    /**
     * Four cases: no text and no image hides the whole message box and its shadow; image only
     * hides the text; text shows it; in every shown case the box is made visible again.
     */
    private void showMessageContent(PeerProfilePageContent content) {
        if (content.getMessageText().length() == 0) {
            if (content.getMessageImageThumbnail().length() == 0) {
                peerViews.messageBox.setVisibility(View.GONE);
                peerViews.messageBoxShadow.setVisibility(View.GONE);
                return;
            } else {
                peerViews.messageContent.setVisibility(View.GONE);
            }
        } else {
            peerViews.messageContent.setVisibility(View.VISIBLE);
        }
        // An earlier update may have hidden these.
        peerViews.messageBox.setVisibility(View.VISIBLE);
        peerViews.messageBoxShadow.setVisibility(View.VISIBLE);

        peerViews.messageBox.setOnClickListener(this);

        peerViews.messageContent.setText(content.getMessageText());

        peerViews.messageDate.setText(content.getMessageTimestamp());
        // The image view is only made visible here, when a thumbnail URL exists.
        if (content.getMessageImageThumbnail().length() > 0) {
            UrlImageViewHelper.setUrlDrawable(peerViews.messageImage,
                    content.getMessageImageThumbnail());
            peerViews.messageImage.setVisibility(View.VISIBLE);
        }
        // Both counts are turned into Strings by concatenation so setText does not treat them as
        // resource ids.
        peerViews.messageCommentsNumber.setText(content.getMessageCommentsCount() + "");
        peerViews.messageThanksNumber.setText(content.getMessageThanksCount() + "");
        // Both the number and its box go to this fragment's onClick, which starts the thanks flow.
        peerViews.messageThanksNumber.setOnClickListener(this);
        peerViews.messageThanksBox.setOnClickListener(this);
        setAppropriateResourceForThanksButton(content.isMessageThanked());
    }

    private void showTitle(PeerProfilePageContent content) {
        ((NewPeerProfile) getActivity()).updateActionbarTitle(content.getName());
    }

    private void addStringFieldRow(Drawable image, String label, PrivacyProfileField<String> field) {
        View row = createSingleTextDetailRow();
        showFieldNameAndValue(row, image, label, field.getValue());
        // Appends the row the same way addDetailView does.
        addGenderDetailView(row, detailsViewGroup);
    }

    private static void addGenderDetailView(View row, ViewGroup viewGroup) {
        viewGroup.addView(row);
    }

    private void addFieldIfPresent(Drawable image, String label,
            Optional<PrivacyProfileField<String>> optionalField) {
        // Fields are added whether or not they are hidden for privacy; only the contact and
        // relationship helpers check that flag.
        if (optionalField.isPresent()) {
            addStringFieldRow(image, label, optionalField.get());
        }
    }

    private void addBirthdayFieldIfPresent(Drawable image, String label,
            Optional<PrivacyProfileField<String>> optionalField) {
        if (optionalField.isPresent()) {
            View row = createSingleTextDetailRow();
            PrivacyProfileField<String> field = optionalField.get();
            String value = field.getValue();
            // The stored value is passed through PeerUtils.formatDate with the activity context
            // before display.
            String formattedDate = PeerUtils.formatDate(getActivity(), value);
            showFieldNameAndValue(row, image, label, formattedDate);
            addDetailView(row, detailsViewGroup);
        }
    }

    private void addStringFieldRowWithAction(Drawable image, String label,
            Optional<PrivacyProfileField<String>> field, final int action) {
        if (field.isPresent()) {
            View row = createSingleTextDetailRow();
            final String value = field.get().getValue();
            showFieldNameAndValue(row, image, label, value);
            // Unlike contact icons, the whole row takes the tap; a new row and listener are made
            // on each rebuild.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    switch (action) {
                        case SEND_TEXT: {
                            PeerUtils.buildTextAction(getActivity(), value);
                            break;
                        }
                        case SEND_CALL: {
                            PeerUtils.buildPhoneAction(getActivity(), value);
                            break;
                        }
                        case SEND_WEB: {
                            PeerUtils.buildWebAction(getActivity(), value);
                            break;
                        }
                        case SEND_MAIL: {
                            PeerUtils.buildMailAction(getActivity(), value);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            addDetailView(row, detailsViewGroup);
        }
    }

    private void doUpdate() {
        // Content is null until the first load completes; only the refreshing state is shown then.
        PeerProfilePageContent content = model.getContent();
        if (content != null) {
            showContent(content);
        }
        showRefreshing(model.isRefreshing());
    }

    private void showRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    private void showPicture(final String profileImageUrl) {
        // R.drawable.empty is shown while the URL loads or if it cannot be loaded.
        UrlImageViewHelper.setUrlDrawable(peerViews.picture, profileImageUrl, R.drawable.empty);
        peerViews.picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);

                // The gallery gets a one-item list holding only the full-size profile image.
                ArrayList<Photo> photoList = new ArrayList<Photo>(Arrays.asList(new Photo(
                        profileImageUrl)));

                intent.putExtra("photos", photoList);
                intent.putExtra("fromKiwiServer", true);

                getActivity().startActivity(intent);
            }
        });
        if (animate) {
            peerViews.picture.startAnimation(scale);
        }
    }

    private void addGenderFieldIfPresent(String gender) {
        if (gender != null) {
            // The string must match a Gender constant name exactly, since valueOf throws
            // IllegalArgumentException for any other value.
            Gender genderEnum = Gender.valueOf(gender);
            String value = names.genders.get(genderEnum);
            Resources res = getActivity().getResources();
            Drawable image;
            // MALE and FEMALE get their own icons, and any other constant falls back to the
            // unspecified icon.
            if( genderEnum == Gender.MALE ){
                image = res.getDrawable(R.drawable.icon_maschio);
            }else if( genderEnum == Gender.FEMALE ){
                image = res.getDrawable(R.drawable.icon_femmina);
            } else {
                image = res.getDrawable(R.drawable.icona_sesso_non_specificato);
            }
            addSingleTextRow(image, getString(R.string.peerdetails_label_sex), value);
        }
    }

    private void addRelationshipFieldIfPresent(Drawable image,
            Optional<PrivacyProfileField<String>> relationship) {
        // Also accepts a null Optional, which the other field helpers do not.
        if (relationship != null && relationship.isPresent() && !relationship.get().isHiddenForPrivacy()) {
            String value = parseRelationshipField(relationship.get().getValue());
            addSingleTextRow(image, getString(R.string.peerdetails_label_relationship), value);
        }
    }

    public void openWallMessage(PeerProfilePageContent content) {
        Intent intent = new Intent(getActivity(), WallComments.class);
        String peerId = getPeerId();
        String messageId = content.getMessageId();
        String authorName = content.getName();
        String authorProfileImage = content.getProfileImageThumbnail();
        int messageThanks = content.getMessageThanksCount();
        String messageText = content.getMessageText();
        Date messageTimestamp = content.getMessageDateTimestamp();
        int messageComments = content.getMessageCommentsCount();
        String messageImageUrl = content.getMessageImageThumbnail();
        boolean messageThanked = content.isMessageThanked();

        // Builds the message path from the logged-in user id, the peer id and the message id,
        // filled into the USER_PEER_WALL_MESSAGE template in that order; onClick builds the same
        // path for thanks.
        String messageReference = String.format(Path.USER_PEER_WALL_MESSAGE, Application
                .getInstance().getUserSession().getSession().getUserId(), peerId, messageId);
        intent.putExtra("wallMessageMessage", messageText);
        intent.putExtra("wallMessageAuthorName", authorName);
        intent.putExtra("wallMessageAuthorProfileImage", authorProfileImage);
        intent.putExtra("wallMessageThanks", messageThanks);
        intent.putExtra("wallMessageImageUrlThumb", messageImageUrl);
        intent.putExtra("wallMessageComments", messageComments);
        intent.putExtra("wallMessageTimestamp", messageTimestamp);
        intent.putExtra("wallMessageReference", messageReference);
        intent.putExtra("wallMessageThanked", messageThanked);
        startActivity(intent);
        // Applied right after starting the activity so the comments screen slides in upward.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onRefresh() {
        // Same call as the first load in onCreateView; new results reach the screen through
        // update.
        controller.onStart();
    }

    private void bindCommonFriendsClick() {
        peerViews.friendsInCommonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCommonFriendsClicked();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves three views: the thanks number and thanks box both start the thanks
        // flow, and the message box opens the wall comments.
        if( v.equals(peerViews.messageThanksNumber) || v.equals(peerViews.messageThanksBox)) {
            PeerProfilePageContent content = model.getContent();
            // An already thanked message ignores the tap, so one user cannot add a second thanks
            // from here.
            if (content.isMessageThanked()) {
                return;
            }
            String reference = String.format(Path.USER_PEER_WALL_MESSAGE, Application
                    .getInstance().getUserSession().getSession().getUserId(), getPeerId(),  content.getMessageId());
            sayThanks(reference);
        }
        if( v.equals(peerViews.messageBox) ){
            openWallMessage(model.getContent());
        }
    }

    public void sayThanks(String reference) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MESSAGE_THANKS);

        // The thanks endpoint is the message path with "/thanks" added.
        new ThanksTask(getActivity(), reference.concat("/thanks"), "thanks") {
            @Override
            protected void onPreExecute() {
                // Updates the shared content before the request: for a count of 4 the label shows
                // 5 and the button turns active at once.
                peerViews.messageThanksNumber.setText(String.valueOf(model.getContent().incrementAndGetThanksCount()));
                model.getContent().setMessageThanked(true);
                setAppropriateResourceForThanksButton(model.getContent().isMessageThanked());
            }

            @Override
            protected void onPostExecute( ServerResponseException exception ) {
                super.onPostExecute( exception );
                // On failure the change is rolled back, so the count of 5 returns to 4 and the
                // button goes gray again; on success the local change stays.
                if( exception != null ){
                    model.getContent().setMessageThanked(false);
                    setAppropriateResourceForThanksButton(model.getContent().isMessageThanked());
                    peerViews.messageThanksNumber.setText(String.valueOf(model.getContent().decrementAndGetThanksCount()));
                }
            }
        }.execute(true);
    }

    /**
     * Active shows the highlighted box, a white icon and white text; inactive shows the plain box,
     * a gray icon and the counter colour.
     */
    private void setAppropriateResourceForThanksButton(boolean isThanked) {
        if (isThanked) {
            peerViews.messageThanksBox.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.comments_box_bg_active));
            peerViews.messageThanksIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_thanks_white));
            peerViews.messageThanksNumber.setTextColor(getResources().getColor(
                    android.R.color.white));
        } else {
            peerViews.messageThanksBox.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.comments_box_bg));
            peerViews.messageThanksIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_thanks_gray));
            peerViews.messageThanksNumber.setTextColor(getResources().getColor(
                    R.color.counter_number));
        }
    }

    public void blockPeer(String peerId) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();

        // The block path is the USER_BLOCK_PEER template filled with the logged-in user id and
        // then the peer id; this method only sends the request and does not touch the screen.
        new BlockUnBlockTask(getActivity(), String.format(Path.USER_BLOCK_PEER, userId, peerId), "block").execute(true);
    }
}

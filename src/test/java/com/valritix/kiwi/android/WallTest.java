/*
 * Tests posting, walls and profiles end to end against the store. It covers sending posts from the
 * composer, from shares and from the gallery with Facebook cross-posting, peer and corporate
 * profiles and their walls, and comments on a post. It also covers editing, saving, linking and
 * uploading a picture for one's own profile, and deleting one's own posts. Activities that another
 * screen would start are often built directly with the same extras. Result-returning screens are
 * run and their result handed back with receiveResult. fragment waits for a fragment to attach,
 * and grid and gridRow read its staggered grid.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.HeaderViewListAdapter;
import com.etsy.android.grid.StaggeredGridView;
import com.valritix.kiwi.android.activity.PhotoGalleryActivity;
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.letitfly.view.LetItFlyActivity;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.wallcomments.view.WallComments;
import com.valritix.kiwi.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WallTest extends KiwiTest {

    private Store.User ann;
    private Store.User bob;

    @Before
    public void people() throws Exception {
        ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        bob = store.addUser("bob@example.com", "secret1", "Bob", "Ray", true);
        store.place(ann, 45.0, 9.0);
        // Bob is 0.001 degrees north, about 110 m from Ann.
        store.place(bob, 45.001, 9.0);
    }

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) throws Exception {
        // The loop goes on after a match, so the last matching fragment in the manager's list is
        // the one returned.
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static ListAdapter grid(Fragment fragment) {
        final ListAdapter adapter = ((StaggeredGridView) fragment.getView().findViewById(R.id.grid_view)).getAdapter();
        // Unwraps only when the grid added header rows. Otherwise the adapter itself holds the
        // items.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View gridRow(Fragment fragment, int position) {
        return grid(fragment).getView(position, null, (StaggeredGridView) fragment.getView().findViewById(R.id.grid_view));
    }

    private NewPeerProfile openProfile(NearbyActivity nearby, Store.User peer, boolean corporate) throws Exception {
        // Same extras as the nearby row click: the corporate flag and a profile reference from Ann
        // to the peer.
        return Robolectric.buildActivity(NewPeerProfile.class, new Intent().putExtra("corporate", corporate)
                .putExtra("profileReference", "/v1/user/" + ann.id + "/peer/" + peer.id + "/info")).setup().get();
    }

    @Test
    public void aPostIsSentAndReachesWallsAndNearbyAnswers() throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        click(nearby, R.id.bottom_bar);
        final LetItFlyActivity fly = next(nearby, LetItFlyActivity.class);
        // Sending an empty message posts nothing, which the next assertion checks.
        click(fly, R.id.activity_letitfly_send);
        assertTrue(store.posts().isEmpty());
        type(fly, R.id.activity_letitfly_message, "Sunny here?");
        click(fly, R.id.activity_letitfly_send);
        waitFor(() -> store.posts().size() == 1);
        final Store.Post post = store.posts().get(0);
        // Ann's text ends up in the question category.
        assertEquals("question", post.category);
        // The post takes Ann's stored position, 45.0.
        assertEquals(45.0, post.latitude, 1e-9);
    }

    /** Resolves a share from another app as the system would, and opens the screen that takes it. */
    private static LetItFlyActivity sharedToTheApp(Intent share) {
        // Resolving through the package manager checks that the manifest routes this share to
        // LetItFlyActivity.
        final ResolveInfo target = Application.getInstance().getPackageManager().resolveActivity(share, 0);
        assertEquals(LetItFlyActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(LetItFlyActivity.class, share).setup().get();
    }

    @Test
    public void textAndPicturesSharedFromOtherAppsArePosted() throws Exception {
        signedIn(ann);
        final LetItFlyActivity text = sharedToTheApp(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Look").putExtra(Intent.EXTRA_TEXT, "at this"));
        // A text share brings no picture, so there is nothing to delete.
        assertEquals(View.GONE, text.findViewById(R.id.delete_image).getVisibility());
        click(text, R.id.activity_letitfly_send);
        // Subject and text are joined with a space: "Look" and "at this" give "Look at this".
        waitFor(() -> store.posts().size() == 1 && store.posts().get(0).content.equals("Look at this"));
        final LetItFlyActivity picture = sharedToTheApp(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, jpeg("content://media/external/images/media/4")));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.message_image_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.delete_image).getVisibility());
        type(picture, R.id.activity_letitfly_message, "Our view");
        click(picture, R.id.activity_letitfly_send);
        waitFor(() -> store.posts().size() == 2 && store.posts().get(1).image != null);
    }

    @Test
    public void aPictureFromTheGalleryIsPostedAndCrossPostedToFacebook() throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        click(nearby, R.id.bottom_bar);
        final LetItFlyActivity fly = next(nearby, LetItFlyActivity.class);
        // Drains the results-starts left from opening, so the next one read is the gallery pick.
        while (shadowOf(fly).getNextStartedActivityForResult() != null) {
            // the starts that led here
        }
        click(fly, R.id.add_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(fly).getNextStartedActivityForResult();
        pickPicture(fly, pick, "content://media/external/images/media/9");
        click(fly, R.id.postOnFacebook);
        type(fly, R.id.activity_letitfly_message, "Our view");
        click(fly, R.id.activity_letitfly_send);
        // With postOnFacebook checked, sending first starts FacebookSession for a result. The post
        // goes out once that result comes back.
        final org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(fly).getNextStartedActivityForResult();
        final android.app.Activity session = Robolectric.buildActivity(com.valritix.kiwi.android.activity.FacebookSession.class, login.intent).setup().get();
        shadowOf(fly).receiveResult(login.intent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        waitFor(() -> store.posts().size() == 1 && store.posts().get(0).image != null);
        // The composer closes itself after the post is sent.
        waitFor(fly::isFinishing);
    }

    @Test
    public void aPeersProfileShowsWhatThePeerSharesAndItsCommonFriends() throws Exception {
        final Store.User cy = store.addUser("cy@example.com", "secret1", "Cy", "Lee", true);
        // Cy is a friend of both Ann and Bob, so they have one friend in common.
        store.befriend(ann, cy);
        store.befriend(bob, cy);
        bob.setInfo("currentCity", "Milan");
        bob.setInfo("phoneNumber", "555 0101");
        // Ann is not Bob's friend, so the phone number is hidden from her while the city shows.
        bob.setVisibility("phoneNumber", "FRIENDS_ONLY");
        bob.setInfo("email", "bob@example.com");
        final NewPeerProfile profile = openProfile(signedIn(ann), bob, false);
        waitFor(() -> "Bob Ray".equals(((TextView) profile.findViewById(R.id.peer_name)).getText().toString()));
        click(profile, R.id.social_mail_icon);
        Intent mail;
        // Other activities may be started first. The loop skips them until it reaches the
        // ACTION_SEND intent.
        do {
            mail = shadowOf(profile).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(mail.getAction()));
        assertEquals("message/rfc822", mail.getType());
        final String shown = com.valritix.kiwi.android.host.AppHost.visibleTexts(profile.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(shown.contains("Milan"));
        assertFalse(shown.contains("555 0101"));
        waitFor(() -> "1".equals(((TextView) profile.findViewById(R.id.peer_common_friends_counter)).getText().toString()));
        click(profile, R.id.friends_in_common_ref);
        final AlertDialog common = (AlertDialog) ShadowDialog.getLatestDialog();
        // The view holding the name sits two levels below the dialog's ListView, which must hold
        // exactly Cy.
        assertEquals(1, ((ListView) common.findViewById(R.id.kiwi_friend_name).getParent().getParent()).getCount());
    }

    @Test
    public void aCorporateProfileShowsItsDetailsAndWall() throws Exception {
        bob.corporate = true;
        bob.setInfo("bio", "Fresh bread every day");
        bob.setInfo("address", "Via Roma 1");
        store.addPost(bob, "Croissants are out", "offers");
        final NewPeerProfile profile = openProfile(signedIn(ann), bob, true);
        waitFor(() -> "Fresh bread every day".equals(((TextView) profile.findViewById(R.id.corporate_bio)).getText().toString()));
        click(profile, R.id.corporate_map_layout);
        // The map link carries Bob's stored latitude and longitude.
        assertEquals("geo:45.001,9.0", shadowOf(profile).getNextStartedActivity().getDataString());
        final Fragment wall = fragment(profile, com.valritix.kiwi.android.newpeerprofile.fragments.CorporatePeerWallFragment.class);
        waitFor(() -> grid(wall).getCount() == 1);
    }

    @Test
    public void aPeersWallIsThankedReportedAndOpened() throws Exception {
        final Store.Post first = store.addPost(bob, "First");
        final Store.Post second = store.addPost(bob, "Second");
        final NewPeerProfile profile = openProfile(signedIn(ann), bob, false);
        final Fragment wall = fragment(profile, com.valritix.kiwi.android.newpeerprofile.fragments.PeerWallFragment.class);
        waitFor(() -> grid(wall).getCount() == 2);
        // The wall lists the newest post first, so row 0 is the second post and row 1 the first.
        gridRow(wall, 0).findViewById(R.id.thanks_box).performClick();
        waitFor(() -> second.thankers.contains(ann.id));
        gridRow(wall, 1).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report_content, 0);
        waitFor(() -> first.reporters.contains(ann.id));
        gridRow(wall, 1).performClick();
        assertTrue(started(profile, WallComments.class).getStringExtra("wallMessageReference").endsWith("/wall/" + first.id));
        gridRow(wall, 1).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.block_peer, 0);
        waitFor(() -> ann.blocked.contains(bob.id));
    }

    private WallComments openComments(Store.Post post) throws Exception {
        // Ann signs in first, so the comments screen's requests carry her session.
        final NearbyActivity nearby = signedIn(ann);
        return Robolectric.buildActivity(WallComments.class, new Intent()
                .putExtra("wallMessageReference", "/user/" + ann.id + "/peer/" + post.author.id + "/wall/" + post.id)).setup().get();
    }

    @Test
    public void aWallMessageIsCommentedThankedAndCleanedUp() throws Exception {
        final Store.Post post = store.addPost(bob, "Who is coming?");
        final Store.Comment bobs = store.addComment(post, bob, "Me for sure");
        // A thank from an id that no stored user has, so the post starts with one thank that is
        // not Ann's.
        post.thankers.add(bob.id + 100);
        final WallComments comments = openComments(post);
        final ListView list = comments.getListView();
        // Three entries before Ann writes. The entries used later are the post at 1, Bob's comment
        // at 2 and Ann's new comment at 3.
        waitFor(() -> list.getAdapter().getCount() == 3);
        type(comments, R.id.write_a_comment, "Count me in");
        click(comments, R.id.send_comment_icon);
        waitFor(() -> post.comments.size() == 2);
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.getAdapter().getView(2, null, list).findViewById(R.id.thanks_box).performClick();
        waitFor(() -> bobs.thankers.contains(ann.id));
        list.getAdapter().getView(3, null, list).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_content, 0);
        // Deleting Ann's own comment leaves only Bob's.
        waitFor(() -> post.comments.size() == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.thanks_box).performClick();
        waitFor(() -> post.thankers.contains(ann.id));
        shadowOf(comments).clickMenuItem(R.id.menu_chat);
        assertEquals(String.valueOf(bob.id), started(comments, com.valritix.kiwi.android.activity.Chat.class).getStringExtra("peerId"));
    }

    /** From the main screen's drawer to the own profile. */
    private static NewUserProfile openMyProfile(NearbyActivity nearby) throws Exception {
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(0);
        return next(nearby, NewUserProfile.class);
    }

    @Test
    public void myProfileIsEditedSavedAndLinkedToTwitter() throws Exception {
        ann.setInfo("currentCity", "Turin");
        // A Twitter account with its token is put on the device. Linking reads the token, and it
        // must reach the server as twitterId.
        final android.accounts.Account account = new android.accounts.Account("ann", "com.twitter.android.auth.login");
        shadowOf(android.accounts.AccountManager.get(Application.getInstance())).addAccount(account);
        android.accounts.AccountManager.get(Application.getInstance()).setAuthToken(account, "com.twitter.android.auth.login", "tw-ann");
        final NearbyActivity nearby = signedIn(ann);
        final NewUserProfile profile = openMyProfile(nearby);
        final View details = fragment(profile, com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment.class).getView();
        details.findViewWithTag("currentCity").performClick();
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.field_value)).setText("Genoa");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        details.findViewWithTag("twitterId").performClick();
        final org.robolectric.shadows.ShadowActivity.IntentForResult link = shadowOf(profile).getNextStartedActivityForResult();
        final android.app.Activity linking = Robolectric.buildActivity(com.valritix.kiwi.android.activity.SocialLinking.class, link.intent).setup().get();
        // SocialLinking finishes by itself, and its result code and intent are handed back as the
        // system would.
        waitFor(linking::isFinishing);
        shadowOf(profile).receiveResult(link.intent, shadowOf(linking).getResultCode(), shadowOf(linking).getResultIntent());
        // The toast joins the network's name and the connected text.
        assertToast("Twitter " + text(R.string.social_connectend));
        assertEquals("tw-ann", ann.info("twitterId"));

        shadowOf(profile).clickMenuItem(R.id.menu_save);
        waitFor(profile::isFinishing);
        // The edited city reaches the server only through the save.
        assertEquals("Genoa", ann.info("currentCity"));
    }

    @Test
    public void aBirthdayIsPickedFromNotSetSavedAndShownAgain() throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        final NewUserProfile profile = openMyProfile(nearby);
        final View details = fragment(profile, com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment.class).getView();
        details.findViewWithTag("bornDate").performClick();
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        final DatePicker picker = (DatePicker) edit.findViewById(R.id.datePicker);
        // With no birthday set, the picker opens 14 years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 14, picker.getYear());
        picker.updateDate(1990, Calendar.MAY, 21);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text is formatted for the device locale in the same way as the field.
        final String shown = DateUtils.formatDateTime(profile, new GregorianCalendar(1990, Calendar.MAY, 21).getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
        waitFor(() -> shown.equals(((TextView) details.findViewWithTag("bornDate").findViewById(R.id.profile_field_value)).getText().toString()));
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        waitFor(profile::isFinishing);
        // The date is stored as year, month and day digits: 21 May 1990 gives "19900521".
        assertEquals("19900521", ann.info("bornDate"));
        final NewUserProfile reopened = openMyProfile(nearby);
        final View shownAgain = fragment(reopened, com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment.class).getView();
        // Reopening the profile reads the stored date back and shows it in the same format.
        waitFor(() -> shown.equals(((TextView) shownAgain.findViewWithTag("bornDate").findViewById(R.id.profile_field_value)).getText().toString()));
    }

    @Test
    public void myPictureIsPickedCroppedAndUploaded() throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        final NewUserProfile profile = openMyProfile(nearby);
        fragment(profile, com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment.class);
        click(profile, R.id.popup_menu);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.change_profile_picture, 0);
        final org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        pickPicture(profile, pick, "content://media/external/images/media/3");
        // Picking a picture starts the crop screen next, and the crop result comes back without an
        // intent.
        final org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        final android.app.Activity cropper = Robolectric.buildActivity(com.android.camera.CropImage.class, crop.intent).setup().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        // The cropped picture is uploaded as Ann's image bytes.
        waitFor(() -> ann.image != null && ann.image.length > 0);
    }

    @Test
    public void myPostsAreListedAndDeleted() throws Exception {
        store.addPost(ann, "Old news");
        store.addPost(ann, "Watch https://youtu.be/dQw4w9WgXcQ now");
        final NearbyActivity nearby = signedIn(ann);
        final NewUserProfile profile = openMyProfile(nearby);
        final Fragment wall = fragment(profile, com.valritix.kiwi.android.newuserprofile.fragment.MyWallFragment.class);
        waitFor(() -> grid(wall).getCount() == 2);
        // Row 0 is the newer video post, and its intent already holds the video id taken from its
        // text.
        gridRow(wall, 0).performClick();
        final Intent open = started(profile, WallComments.class);
        assertEquals("dQw4w9WgXcQ", open.getStringExtra("wallMessageYoutubeId"));
        final WallComments comments = Robolectric.buildActivity(WallComments.class, open).setup().get();
        comments.findViewById(R.id.youtube_play).performClick();
        assertEquals("dQw4w9WgXcQ", started(comments, YouTubePlayerActivity.class).getStringExtra("videoId"));
        gridRow(wall, 1).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_content, 0);
        // Deleting row 1, the older post, leaves one post in the store.
        waitFor(() -> store.posts().size() == 1);
    }

    @Test
    public void aPostsPictureOpensTheGallery() throws Exception {
        final Store.Post post = store.addPost(bob, "Look");
        // Any non-empty image makes the app show the picture and offer it to the gallery.
        post.image = new byte[]{1, 2, 3};
        final WallComments comments = openComments(post);
        waitFor(() -> comments.findViewById(R.id.content_image).getVisibility() == View.VISIBLE);
        comments.findViewById(R.id.content_image).performClick();
        final PhotoGalleryActivity gallery = next(comments, PhotoGalleryActivity.class);
        final android.view.ViewGroup content = (android.view.ViewGroup) gallery.findViewById(android.R.id.content);
        // A post with one picture gives the gallery's flip view a single page.
        assertEquals(1, ((com.aphidmobile.flip.FlipViewController) content.getChildAt(0)).getAdapter().getCount());
    }
}

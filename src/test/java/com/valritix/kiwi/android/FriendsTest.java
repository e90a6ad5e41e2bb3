/*
 * Robolectric tests for the friend screens: requests from a profile, the Friends pager's friend
 * and request lists, profile visitors, inviting contacts by e-mail or Facebook, and unblocking
 * users. Screens are reached from NearbyActivity's drawer, whose item positions 0 to 3 open the
 * user profile, Friends, visitors and the invite chooser. Results are checked by reading the store
 * users' sets (friends, incoming, visitors, invited, blocked), which the app changes only through
 * the backend, so every check polls with waitFor. The small static helpers find list fragments,
 * build rows and confirm the latest dialog; Contacts stands in for the device's contacts provider.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.activity.InviteFriends;
import com.valritix.kiwi.android.friendrequest.view.IncomingFriendsPageFragment;
import com.valritix.kiwi.android.friends.view.FriendsPageFragment;
import com.valritix.kiwi.android.invitefriends.view.NetworkChooseActivity;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.profilevisitors.view.ProfileVisitors;
import com.valritix.kiwi.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FriendsTest extends KiwiTest {

    private Store.User ann;
    private Store.User bob;
    private Store.User cy;

    @Before
    public void people() throws Exception {
        ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        bob = store.addUser("bob@example.com", "secret1", "Bob", "Ray", true);
        cy = store.addUser("cy@example.com", "secret1", "Cy", "Lee", true);
        // Ann and Bob are placed 0.01 degrees of latitude apart, about 1.1 km; Cy gets no
        // position.
        store.place(ann, 45.0, 9.0);
        store.place(bob, 45.01, 9.0);
    }

    /**
     * Throws ClassCastException if the fragment is not a ListFragment.
     */
    private static ListView list(Fragment fragment) {
        return ((ListFragment) fragment).getListView();
    }

    private static ListAdapter rows(Fragment fragment) {
        return ((ListFragment) fragment).getListAdapter();
    }

    private static View row(Fragment fragment, int position) {
        // Passing a null convertView builds a fresh row each time, so clicks reach a view bound to
        // the adapter's current data.
        return rows(fragment).getView(position, null, list(fragment));
    }

    /**
     * Returns the first fragment of the wanted type, or fails the test if the pager has not
     * created one.
     */
    private static <T extends Fragment> T page(Friends friends, Class<T> type) {
        for (Fragment fragment : friends.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Assumes the latest dialog is an AlertDialog; pressing its positive button is how the
     * destructive or sending actions are confirmed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Friends openFriends(NearbyActivity nearby) throws Exception {
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(1);
        return next(nearby, Friends.class);
    }

    @Test
    public void aFriendRequestFromAProfileReachesThePeer() throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        final NewPeerProfile profile = Robolectric.buildActivity(NewPeerProfile.class, new android.content.Intent()
                .putExtra("profileReference", "/v1/user/" + ann.id + "/peer/" + bob.id + "/info")).setup().get();
        // The add button only appears once the profile has loaded, so clicking earlier would miss
        // it.
        waitFor(() -> profile.findViewById(R.id.peer_add).getVisibility() == View.VISIBLE);
        click(profile, R.id.peer_add);
        confirm();
        waitFor(() -> bob.incoming.contains(ann.id));
        // Opening a peer's profile also records the viewer as a visitor of that peer.
        assertTrue(bob.visitors.contains(ann.id));
    }

    @Test
    public void theFriendsScreenListsFriendsAndAcceptsOrRejectsRequests() throws Exception {
        store.befriend(ann, cy);
        bob.incoming.clear();
        ann.incoming.add(bob.id);
        final Store.User dee = store.addUser("dee@example.com", "secret1", "Dee", "Fox", true);
        // Ann starts with one friend, Cy, and two pending requests, first Bob and then Dee.
        ann.incoming.add(dee.id);
        final Friends friends = openFriends(signedIn(ann));
        final FriendsPageFragment mine = page(friends, FriendsPageFragment.class);
        final IncomingFriendsPageFragment requests = page(friends, IncomingFriendsPageFragment.class);
        waitFor(() -> rows(mine).getCount() == 1 && rows(requests).getCount() == 2);
        // The first request row is Bob's, and accepting it must make the friendship mutual in the
        // store.
        row(requests, 0).findViewById(R.id.accept).performClick();
        waitFor(() -> ann.friends.contains(bob.id) && bob.friends.contains(ann.id));
        waitFor(() -> rows(requests).getCount() == 1);
        // After the accept only Dee's request remains, so refusing it empties Ann's incoming set
        // without adding a friend.
        row(requests, 0).findViewById(R.id.refuse).performClick();
        waitFor(() -> ann.incoming.isEmpty());
        assertFalse(ann.friends.contains(dee.id));
        ((net.galberix.lib.android.widget.PullToRefreshListView) list(mine)).refresh();
        waitFor(() -> rows(mine).getCount() == 2);
    }

    @Test
    public void aFriendIsRemovedAndOpenedFromTheList() throws Exception {
        store.befriend(ann, bob);
        final Friends friends = openFriends(signedIn(ann));
        final FriendsPageFragment mine = page(friends, FriendsPageFragment.class);
        waitFor(() -> rows(mine).getCount() == 1);
        // In a friend row, action1 opens the peer's profile, action2 opens a chat and action3
        // removes the friend after a confirmation.
        row(mine, 0).findViewById(R.id.action1).performClick();
        assertTrue(next(friends, NewPeerProfile.class).getIntent().getStringExtra("profileReference").endsWith("/peer/" + bob.id + "/info"));
        row(mine, 0).findViewById(R.id.action2).performClick();
        assertEquals(String.valueOf(bob.id), started(friends, Chat.class).getStringExtra("peerId"));
        row(mine, 0).findViewById(R.id.action3).performClick();
        confirm();
        waitFor(() -> !ann.friends.contains(bob.id) && !bob.friends.contains(ann.id));
        waitFor(() -> rows(mine).getCount() == 0);
    }

    @Test
    public void visitorsAreListedAndCanBeAskedForFriendship() throws Exception {
        ann.visitors.add(cy.id);
        ann.visitors.add(bob.id);
        final NearbyActivity nearby = signedIn(ann);
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(2);
        final ProfileVisitors visitors = next(nearby, ProfileVisitors.class);
        waitFor(() -> visitors.getListAdapter().getCount() == 2);
        final View first = visitors.getListAdapter().getView(0, null, visitors.getListView());
        // Cy was added as a visitor before Bob, yet the first row's action3 must send the request
        // to Bob.
        first.findViewById(R.id.action3).performClick();
        waitFor(() -> bob.incoming.contains(ann.id));
    }

    /** The device's contacts: two with an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the requested columns are filled: _id, display_name and data1 (the contact's
            // e-mail here) get values and any other column gets null.
            final MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : new String[][]{{"1", "Bea Brown", "bea@example.com"}, {"2", "Zed Zane", "zed@example.com"}}) {
                final MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals("_id") ? contact[0] : column.equals("display_name") ? contact[1] : column.equals("data1") ? contact[2] : null);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write and type methods do nothing; the tests only read contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreInvitedByEmail() throws Exception {
        // Registering under the com.android.contacts authority routes the app's contact queries to
        // the provider above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        final NearbyActivity nearby = signedIn(ann);
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(3);
        final NetworkChooseActivity choose = next(nearby, NetworkChooseActivity.class);
        click(choose, R.id.ButtonEmailContacts);
        final InviteFriends invite = next(choose, InviteFriends.class);
        waitFor(() -> invite.getListAdapter() != null && invite.getListAdapter().getCount() == 2);
        click(invite, R.id.activity_invitefriends_send);
        // Sending with nothing selected must show an error dialog instead of sending.
        assertDialog(text(R.string.error_invite_no_friends_selected));
        type(invite, R.id.activity_invitefriends_search_constraint, "ze");
        // Position 1 is Zed's row (Bea is at 0), and Zed is the only contact checked.
        final View zed = invite.getListAdapter().getView(1, null, invite.getListView());
        ((CheckBox) zed.findViewById(R.id.row_invitefriends_selected)).performClick();
        click(invite, R.id.activity_invitefriends_send);
        waitFor(() -> ann.invited.contains("zed@example.com"));
        // Exactly one address is invited, so Bea, who was never checked, must not receive an
        // invite.
        assertEquals(1, ann.invited.size());
    }

    @Test
    public void blockedUsersAreListedAndUnblocked() throws Exception {
        ann.blocked.add(bob.id);
        final NearbyActivity nearby = signedIn(ann);
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(0);
        final NewUserProfile profile = next(nearby, NewUserProfile.class);
        // Navigation item 2 of the profile's action bar shows the blocked-users list.
        profile.getSupportActionBar().setSelectedNavigationItem(2);
        final Fragment blocked = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.valritix.kiwi.android.newuserprofile.fragment.BlockedUsersFragment).findFirst().get();
        waitFor(() -> rows(blocked).getCount() == 1);
        // In a blocked-user row, action2 unblocks, and the store's blocked set must then become
        // empty.
        row(blocked, 0).findViewById(R.id.action2).performClick();
        waitFor(() -> ann.blocked.isEmpty());
    }

    @Test
    public void facebookFriendsAreInvitedThroughTheRequestsDialog() throws Exception {
        // Registers one Facebook friend, id "fb-7", for the invite list to show.
        com.facebook.Request.putFriend("fb-7", "Gil Gray");
        final NearbyActivity nearby = signedIn(ann);
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(3);
        final NetworkChooseActivity choose = next(nearby, NetworkChooseActivity.class);
        click(choose, R.id.buttonFacebookContacts);
        final org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(choose).getNextStartedActivityForResult();
        final Activity session = Robolectric.buildActivity(com.valritix.kiwi.android.activity.FacebookSession.class, login.intent).setup().get();
        // The Facebook button starts a login screen for a result; the test runs that screen itself
        // and passes its result code and intent back to the chooser.
        shadowOf(choose).receiveResult(login.intent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        final InviteFriends invite = next(choose, InviteFriends.class);
        waitFor(() -> invite.getListAdapter() != null && invite.getListAdapter().getCount() == 1);
        ((CheckBox) invite.getListAdapter().getView(0, null, invite.getListView()).findViewById(R.id.row_invitefriends_selectedfb)).performClick();
        click(invite, R.id.activity_invitefriends_send);
        // Facebook invites go through a KiwiWebDialog instead of being sent directly, after which
        // a confirmation toast appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.valritix.kiwi.android.dialog.KiwiWebDialog);
        assertToast(text(R.string.fb_sent_confermation));
    }
}

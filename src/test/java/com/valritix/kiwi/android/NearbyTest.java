/*
 * Tests the nearby feed against four placed users: its order and distance labels, paging, kind
 * filters, search, row actions, the drawer, the notification counter, position updates and the
 * one-time tutorial. Each test signs Ann in through openFeed, which waits for the feed to reach an
 * expected size. The test then reads the feed through the adapter wrapped in the staggered grid.
 * Rows are built on demand with getView, and their listeners act even though the rows are not
 * attached to the grid.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.HeaderViewListAdapter;
import com.etsy.android.grid.StaggeredGridView;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.activity.NotificationsActivity;
import com.valritix.kiwi.android.activity.SettingsPreferences;
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.invitefriends.view.NetworkChooseActivity;
import com.valritix.kiwi.android.letitfly.view.LetItFlyActivity;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.nearby.NearbyFragment;
import com.valritix.kiwi.android.nearby.adapter.NearbyAdapter;
import com.valritix.kiwi.android.nearby.core.NearbyManager;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.profilevisitors.view.ProfileVisitors;
import com.valritix.kiwi.android.service.FusedLocationService;
import com.valritix.kiwi.android.wallcomments.view.WallComments;
import com.valritix.kiwi.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class NearbyTest extends KiwiTest {

    private Store.User ann;
    private Store.User bob;
    private Store.Post bobsQuestion;

    /** Ann at the centre; Bob 0.5 km north with a question, Cy 5 km north with a thought, Dee's shop 2 km north with an offer. */
    @Before
    public void placePeople() throws Exception {
        // Latitude steps of 0.0045, 0.018 and 0.045 degrees are about 0.5, 2 and 5 km, at roughly
        // 111 km per degree. The expected ids in the tests assume one counter numbers users and
        // posts in creation order: Bob, his question, Cy, Cy's thought, Dee, Dee's offer, that is
        // bob.id to bob.id + 5.
        ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        store.place(ann, 45.0, 9.0);
        bob = store.addUser("bob@example.com", "secret1", "Bob", "Ray", true);
        store.place(bob, 45.0045, 9.0);
        bobsQuestion = store.addPost(bob, "Anyone up for coffee?");
        final Store.User cy = store.addUser("cy@example.com", "secret1", "Cy", "Lee", true);
        store.place(cy, 45.045, 9.0);
        store.addPost(cy, "Lovely day");
        final Store.User dee = store.addUser("dee@example.com", "secret1", "Dee's", "Shop", true);
        // Set directly on the store's user, so the feed shows Dee and the offer as corporate
        // kinds.
        dee.corporate = true;
        store.place(dee, 45.018, 9.0);
        store.addPost(dee, "Two for one today", "offers");
    }

    private static NearbyAdapter feed(NearbyActivity nearby) {
        final StaggeredGridView grid = (StaggeredGridView) nearby.findViewById(R.id.grid_view);
        // The grid wraps the feed's adapter to add header rows; the wrapped one holds only the
        // feed items.
        return (NearbyAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** What the feed shows: each item's kind and id, in order. */
    private static List<String> shown(NearbyActivity nearby) {
        final List<String> items = new ArrayList<>();
        // The adapter is looked up on each round, so the loop always reads the one currently
        // attached.
        for (int i = 0; i < feed(nearby).getCount(); i++) {
            final NearbyContent item = (NearbyContent) feed(nearby).getItem(i);
            items.add(item.getShowAs() + ":" + item.getId());
        }
        return items;
    }

    private NearbyActivity openFeed(int items) throws Exception {
        final NearbyActivity nearby = signedIn(ann);
        // Waits for an exact count, so a test fails by timing out when the feed holds more or
        // fewer items than expected.
        waitFor(() -> feed(nearby).getCount() == items);
        return nearby;
    }

    private static View row(NearbyActivity nearby, int position) {
        // A null convertView makes the adapter inflate a fresh row for that position each time.
        return feed(nearby).getView(position, null, (StaggeredGridView) nearby.findViewById(R.id.grid_view));
    }

    /** A finger moved on the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // All events share the same down time. The ten moves run 10 ms apart along a straight
        // line, so 400 to 20 moves 38 px per step, and the finger lifts 200 ms after touching
        // down.
        final long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 10, android.view.MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String id(Store.User user) {
        return String.valueOf(user.id);
    }

    @Test
    public void theFeedShowsPeopleAndPostsNearestFirst() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        // Items come sorted by distance, and each person is followed by their post: Bob at 0.5 km,
        // then Dee at 2 km, then Cy at 5 km.
        assertEquals(List.of("person:" + bob.id, "message:" + bobsQuestion.id, "corporatePerson:" + (bob.id + 4),
                "corporateMessage:" + (bob.id + 5), "person:" + (bob.id + 2), "message:" + (bob.id + 3)), shown(nearby));
        assertEquals("0-1Km", ((NearbyContent) feed(nearby).getItem(0)).getDistanceInterval());
        // Item 4 is Cy, 5 km away, which falls in the "5-6Km" band.
        assertEquals("5-6Km", ((NearbyContent) feed(nearby).getItem(4)).getDistanceInterval());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheFeed() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty more users from 46.00 to 46.19 degrees, over 100 km away, give ids bob.id + 6
            // to bob.id + 25. The first page holds 20 items, the six near ones and the fourteen
            // nearest of these.
            store.place(store.addUser("u" + i + "@example.com", "secret1", "U" + i, "Far", true), 46.0 + i / 100.0, 9.0);
        }
        final NearbyActivity nearby = openFeed(20);
        final StaggeredGridView grid = (StaggeredGridView) nearby.findViewById(R.id.grid_view);
        // At most 40 drags, stopping once position 15 is on screen, which is close enough to the
        // end to trigger the next page.
        for (int i = 0; i < 40 && grid.getLastVisiblePosition() < 15; i++) {
            drag(grid, 400, 20);
        }
        // 26 is every item: the six near ones plus the twenty far users, and the farthest one,
        // bob.id + 25, comes last.
        waitFor(() -> feed(nearby).getCount() == 26);
        assertEquals("person:" + (bob.id + 25), shown(nearby).get(25));
    }

    @Test
    public void theFiltersHideAndShowEachKind() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        // Each box toggles one kind. Here the count goes from 6 to 3 to 1 to 0, and back to 3 when
        // box_1 is turned on again.
        click(nearby, R.id.box_1);
        assertEquals(3, feed(nearby).getCount());
        click(nearby, R.id.box_2);
        assertEquals(List.of("corporateMessage:" + (bob.id + 5)), shown(nearby));
        click(nearby, R.id.box_4);
        assertEquals(0, feed(nearby).getCount());
        click(nearby, R.id.box_1);
        assertEquals(3, feed(nearby).getCount());
    }

    @Test
    public void theSearchKeepsTheItemsWhoseNameOrTextHoldsIt() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        // Matching ignores case, and a post also matches on its author's name, which is why Bob's
        // question is kept for "BOB".
        type(nearby, R.id.search_input_text, "BOB");
        assertEquals(List.of("person:" + bob.id, "message:" + bobsQuestion.id), shown(nearby));
        type(nearby, R.id.search_input_text, "coffee");
        assertEquals(List.of("message:" + bobsQuestion.id), shown(nearby));
        // Filters and search combine: hiding the question's kind leaves nothing. Turning it back
        // on and clearing the search restores all six items.
        click(nearby, R.id.box_2);
        assertEquals(0, feed(nearby).getCount());
        click(nearby, R.id.box_2);
        click(nearby, R.id.search_delete);
        assertEquals(6, feed(nearby).getCount());
    }

    @Test
    public void beforeAnyPositionIsKnownTheFeedIsEmpty() throws Exception {
        // Eve is never placed, so the server has no position for her.
        final NearbyActivity nearby = signedIn(store.addUser("eve@example.com", "secret1", "Eve", "Novak", true));
        // Waiting for the model's content to be set makes sure loading has finished before the
        // empty feed is asserted.
        waitFor(() -> NearbyManager.getInstance().getModel().getContent() != null);
        assertEquals(0, feed(nearby).getCount());
    }

    @Test
    public void aYouTubeLinkInTheFeedPlaysFromItsMessage() throws Exception {
        final Store.Post video = store.addPost(bob, "Watch https://youtu.be/dQw4w9WgXcQ now");
        // The new post takes the next id, so the feed now holds seven items.
        final NearbyActivity nearby = openFeed(7);
        row(nearby, shown(nearby).indexOf("message:" + video.id)).findViewById(R.id.content).performClick();
        final WallComments comments = next(nearby, WallComments.class);
        // The link is taken out of the text, and the spaces on either side of it are kept.
        assertEquals("Watch  now", ((TextView) comments.findViewById(R.id.content)).getText().toString());
        comments.findViewById(R.id.youtube_play).performClick();
        // The player receives the id taken from the link.
        assertEquals("dQw4w9WgXcQ", started(comments, YouTubePlayerActivity.class).getStringExtra("videoId"));
    }

    @Test
    public void rowsOpenProfilesChatsCommentsAndPosting() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        row(nearby, 0).findViewById(R.id.peer_image).performClick();
        final NewPeerProfile profile = next(nearby, NewPeerProfile.class);
        // The profile reference joins the viewer and the peer under /v1. The wall reference below
        // has no version prefix.
        assertEquals("/v1/user/" + ann.id + "/peer/" + bob.id + "/info", profile.getIntent().getStringExtra("profileReference"));
        row(nearby, 0).findViewById(R.id.peer_chat_container).performClick();
        assertEquals(id(bob), started(nearby, Chat.class).getStringExtra("peerId"));
        row(nearby, 1).findViewById(R.id.content).performClick();
        final WallComments comments = next(nearby, WallComments.class);
        assertEquals("/user/" + ann.id + "/peer/" + bob.id + "/wall/" + bobsQuestion.id,
                comments.getIntent().getStringExtra("wallMessageReference"));
        // Row 2 is Dee. Clicking anywhere on a corporate row opens the peer profile with the
        // corporate flag.
        row(nearby, 2).performClick();
        assertTrue(next(nearby, NewPeerProfile.class).getIntent().getBooleanExtra("corporate", false));
        click(nearby, R.id.selfie_icon);
        assertTrue(next(nearby, LetItFlyActivity.class).getIntent().getBooleanExtra("openCamera", false));
    }

    @Test
    public void thankingReportingAndBlockingReachTheServer() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        final View question = row(nearby, 1);
        question.findViewById(R.id.thanks_box).performClick();
        waitFor(() -> bobsQuestion.thankers.contains(ann.id));
        assertEquals("1", ((TextView) question.findViewById(R.id.post_thanks_counter)).getText().toString());

        // The store lists posts in creation order, so index 1 is Cy's thought, shown at row 5.
        // Marking it thanked in the store makes the app's thank request fail with the
        // already-thanked dialog.
        final Store.Post cysThought = store.posts().get(1);
        cysThought.thankers.add(ann.id);
        row(nearby, 5).findViewById(R.id.thanks_box).performClick();
        assertDialog(text(R.string.dialog_error_already_thanked));

        row(nearby, 1).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report_content, 0);
        waitFor(() -> bobsQuestion.reporters.contains(ann.id));
        // No server answers there.
        Application.getInstance().getSharedPreferences("konami", 0).edit().putString("server", "127.0.0.2").commit();
        row(nearby, 1).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report_content, 0);
        assertToast(text(R.string.error_connection));
        // Clearing the preferences makes later requests go back to the default server.
        Application.getInstance().getSharedPreferences("konami", 0).edit().clear().commit();

        row(nearby, 0).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.block_peer, 0);
        waitFor(() -> ann.blocked.contains(bob.id));
        ((NearbyFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.nearby_content)).onRefresh();
        waitFor(() -> feed(nearby).getCount() == 4);
        assertFalse(shown(nearby).contains("person:" + bob.id));
    }

    @Test
    public void theDrawerOpensEachPlace() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        final ListView menu = (ListView) nearby.findViewById(R.id.drawer_menu);
        // The drawer holds seven entries; the loop opens the first six in order.
        assertEquals(7, menu.getAdapter().getCount());
        final Class<?>[] places = {NewUserProfile.class, Friends.class, ProfileVisitors.class, NetworkChooseActivity.class,
                NotificationsActivity.class, SettingsPreferences.class};
        for (int i = 0; i < places.length; i++) {
            shadowOf(menu).performItemClick(i);
            // Each click's intent is read right away, so each assertion sees the start caused by
            // that click.
            final Intent started = shadowOf(nearby).getNextStartedActivity();
            assertEquals(places[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theNotificationCounterFollowsTheServerAndTheBroadcast() throws Exception {
        store.addActivity(ann, "POKE_IN", bob);
        store.addActivity(ann, "THANKS_IN", bob);
        final NearbyActivity nearby = openFeed(6);
        final TextView counter = (TextView) NearbyActivity.getNotifCount();
        // The two activities stored before sign-in give the counter the server's count of 2.
        waitFor(() -> "2".equals(counter.getText().toString()));
        new SlidingDrawerCache(nearby).setUnreadNotifications(1);
        // The broadcast makes the screen reread the count from the drawer cache, which now holds
        // 1.
        nearby.sendBroadcast(new Intent("updateNotifCount"));
        waitFor(() -> "1".equals(counter.getText().toString()));
    }

    @Test
    public void theDevicePositionIsPostedAndUsedForTheFeed() throws Exception {
        // A GPS fix placed at Cy's latitude, so after it is posted, Cy becomes the nearest person.
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.045);
        here.setLongitude(9.0);
        here.setTime(System.currentTimeMillis());
        final LocationManager locations = (LocationManager) Application.getInstance().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        final NearbyActivity nearby = openFeed(6);
        // A locale with its own digits still sends the time in plain digits.
        java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
        runService(FusedLocationService.class);
        // The service posts the fix, and the server stores it as Ann's position.
        waitFor(() -> ann.latitude() == 45.045);
        ((NearbyFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.nearby_content)).onRefresh();
        // After the refresh, distances are measured from Cy's spot, so Cy (bob.id + 2) heads the
        // feed.
        waitFor(() -> shown(nearby).get(0).equals("person:" + (bob.id + 2)));
    }

    @Test
    public void theTutorialRunsOnce() throws Exception {
        final NearbyActivity nearby = openFeed(6);
        // The preference defaults to true, and it already reads false as soon as the feed opens.
        assertFalse(nearby.getSharedPreferences("eula", 0).getBoolean(NearbyFragment.PREFERENCE_TUTORIAL, true));
        for (int step = 1; step <= 5; step++) {
            final com.github.amlcurran.showcaseview.ShowcaseView shown = showcase(nearby.getWindow().getDecorView());
            assertTrue("step " + step, shown != null);
            shown.hide();
            // Idling two seconds of looper time lets the next step, shown after a delay, appear.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        assertEquals(null, showcase(nearby.getWindow().getDecorView()));
        // After the last step, box_2 is back at full opacity.
        assertEquals(1f, nearby.findViewById(R.id.box_2).getAlpha(), 0f);
        // A second nearby screen reads the stored flag and shows no tutorial.
        final NearbyActivity again = org.robolectric.Robolectric.buildActivity(NearbyActivity.class).setup().get();
        assertEquals(null, showcase(again.getWindow().getDecorView()));
    }

    /** The tutorial step on screen, if any. */
    private static com.github.amlcurran.showcaseview.ShowcaseView showcase(View view) {
        // Depth-first: this returns the first visible ShowcaseView found, and a hidden one does
        // not count.
        if (view instanceof com.github.amlcurran.showcaseview.ShowcaseView && view.getVisibility() == View.VISIBLE) {
            return (com.github.amlcurran.showcaseview.ShowcaseView) view;
        }
        // The instanceof check in the condition stops the loop at once for leaf views.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            final com.github.amlcurran.showcaseview.ShowcaseView found = showcase(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Tests push and background work. It covers registering for push at sign-in, turning a received
 * push into a notification that opens the post, the notifications screen and the read status it
 * sets, and restarting services after boot. Robolectric only records service starts, so
 * runGcmService plays them back. It takes the app's queued start intents, runs the
 * GCMIntentService ones with their own intent as the system would, and lets the main looper finish
 * whatever they posted.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.activity.NotificationsActivity;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.receiver.BootUpReceiver;
import com.valritix.kiwi.android.receiver.KiwiGCMBroadcastReceiver;
import com.valritix.kiwi.android.service.GCMIntentService;
import com.valritix.kiwi.android.service.KiwiChatService;
import com.valritix.kiwi.android.wallcomments.view.WallComments;
import com.valritix.kiwi.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends KiwiTest {

    private Store.User ann;
    private Store.User bob;

    @Before
    public void people() throws Exception {
        ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        bob = store.addUser("bob@example.com", "secret1", "Bob", "Ray", true);
    }

    /** The push intents the app's receiver sent on to the GCM intent service, run as the system would. */
    private static void runGcmService() throws Exception {
        // Idling first runs work the receiver posted, so its service starts are queued before the
        // drain.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Drains the whole queue. Starts of other services are consumed and not run.
        for (Intent started; (started = shadowOf(Application.getInstance()).getNextStartedService()) != null; ) {
            if (GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void signInRegistersForPushAndTheServerKeepsTheId() throws Exception {
        signedIn(ann);
        // Starting the session is what sets off push registration, which runGcmService then
        // carries out.
        Application.getInstance().getUserSession().start();
        runGcmService();
        // The server keeps the registration id under Ann's device record.
        waitFor(() -> !ann.device("registrationId").isEmpty());
    }

    @Test
    public void aWallMessagePushIsNotifiedAndOpensTheMessage() throws Exception {
        final Store.Post post = store.addPost(bob, "Hello");
        signedIn(ann);
        // Mimics the system's delivery of a GCM message. The payload travels as data.* extras, and
        // the landing page is relative to the signed-in user.
        new KiwiGCMBroadcastReceiver().onReceive(Application.getInstance(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data.message", "Bob wrote").putExtra("data.landingPage", "peer/" + bob.id + "/wall/" + post.id)
                .putExtra("data.senderId", String.valueOf(bob.id)));
        runGcmService();
        final NotificationManager notifications = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The notification's content intent is a PendingIntent; its saved intent shows which
        // screen it opens.
        final Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(WallComments.class.getName(), opens.getComponent().getClassName());
        // The landing page is prefixed with "/user/<ann>/", so it matches the reference the feed
        // uses.
        assertEquals("/user/" + ann.id + "/peer/" + bob.id + "/wall/" + post.id, opens.getStringExtra("wallMessageReference"));
    }

    @Test
    public void myNotificationsListWhatHappenedMarkThemAndOpenTheirScreen() throws Exception {
        final Store.Post mine = store.addPost(ann, "My post");
        store.addComment(mine, bob, "Nice");
        store.addActivity(ann, "FRIENDSHIP_REQUEST_IN", bob);
        // Putting Bob in Ann's incoming list keeps the friendship request pending, as the activity
        // says.
        ann.incoming.add(bob.id);
        final NearbyActivity nearby = signedIn(ann);
        // Drawer position 4 is the notifications screen.
        shadowOf((ListView) nearby.findViewById(R.id.drawer_menu)).performItemClick(4);
        final NotificationsActivity screen = next(nearby, NotificationsActivity.class);
        final android.support.v4.app.ListFragment list = (android.support.v4.app.ListFragment)
                screen.getSupportFragmentManager().getFragments().get(0);
        // The list must settle at exactly one entry before its look and status are checked.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) screen.findViewById(R.id.view_billboard_message)).getCurrentTextColor());
        // Listing the activities marks them NOTIFIED on the server, and opening one marks it READ.
        waitFor(() -> "NOTIFIED".equals(ann.activity(0, "status")));
        list.getListAdapter().getView(0, null, list.getListView()).performClick();
        // The friendship request opens Friends on its page 1.
        assertEquals(1, started(screen, Friends.class).getIntExtra("fragmentPage", -1));
        waitFor(() -> "READ".equals(ann.activity(0, "status")));
    }

    @Test
    public void afterABootTheSignedInWorkStartsAgain() throws Exception {
        signedIn(ann);
        // Drains the starts made during launch, so only the starts that follow the boot broadcast
        // are counted.
        while (shadowOf(Application.getInstance()).getNextStartedService() != null) {
            // the services of the launch
        }
        new BootUpReceiver().onReceive(Application.getInstance(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        boolean chat = false;
        for (Intent started; (started = shadowOf(Application.getInstance()).getNextStartedService()) != null; ) {
            // The |= keeps the flag set once the chat service has started, whatever comes after
            // it.
            chat |= KiwiChatService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(chat);
    }
}

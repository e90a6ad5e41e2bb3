/*
 * Robolectric tests for chat that pair Ann's app with a local XMPP server on localhost:5222, whose
 * accounts come from the test's store. Each test signs Ann in, starts KiwiChatService by hand, and
 * then polls with chatConnected until the KiwiConnectionManager singleton holds an authenticated
 * connection. Other users are played by plain Smack clients from deviceOf, which log in with a
 * session token that the store issues. Because the app reacts on other threads, every check after
 * an action polls with waitFor instead of asserting at once, and each test disconnects the peer
 * devices it opened.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.chat.KiwiConnectionManager;
import com.valritix.kiwi.android.service.KiwiChatService;
import com.valritix.kiwi.server.Store;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatTest extends KiwiTest {

    private Store.User ann;
    private Store.User bob;

    @Before
    public void people() throws Exception {
        ann = store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        bob = store.addUser("bob@example.com", "secret1", "Bob", "Ray", true);
    }

    /** The user's own device: a chat client signed in with a session the backend gave the user. */
    private XMPPTCPConnection deviceOf(Store.User user, List<Message> received) throws Exception {
        final ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
        // With SecurityMode.required the connection fails unless TLS can be negotiated with the
        // server.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        final XMPPTCPConnection connection = new XMPPTCPConnection(config);
        // The device answers delivery-receipt requests on its own, as a real phone would, so the
        // app under test can see its messages acknowledged.
        org.jivesoftware.smackx.receipts.DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
        connection.connect();
        // The listener is registered before login, so messages sent as soon as the session opens
        // are not missed; the type filter is what makes the cast to Message valid.
        connection.addPacketListener(packet -> received.add((Message) packet),
                new org.jivesoftware.smack.filter.PacketTypeFilter(Message.class));
        // The resource "Kiwi" is why tests address Ann as ann.id + "@localhost/Kiwi".
        connection.login(String.valueOf(user.id), store.openSession(user), "Kiwi");
        return connection;
    }

    private static KiwiConnectionManager chatConnected() throws Exception {
        // Each part is checked for null first because the singleton and its connection may not
        // exist yet, and getting past this call requires an authenticated session, not just an
        // open socket.
        waitFor(() -> KiwiConnectionManager.getInstance() != null && KiwiConnectionManager.getInstance().getConnection() != null
                && KiwiConnectionManager.getInstance().getConnection().isAuthenticated());
        return KiwiConnectionManager.getInstance();
    }

    @Test
    public void theChatConnectsAfterSignInAndDisconnectsAtSignOut() throws Exception {
        signedIn(ann);
        final ServiceController<KiwiChatService> service = Robolectric.buildService(KiwiChatService.class).create().startCommand(0, 1);
        final XMPPTCPConnection connection = chatConnected().getConnection();
        // getUser returns the full address including the resource, hence startsWith rather than
        // equals.
        assertTrue(connection.getUser().startsWith(ann.id + "@localhost"));
        Application.getInstance().getUserSession().destroy();
        assertEquals(KiwiChatService.class.getName(),
                shadowOf(Application.getInstance()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        waitFor(() -> !connection.isConnected());
    }

    @Test
    public void messagesGoBothWaysWithTheirExtensions() throws Exception {
        signedIn(ann);
        Robolectric.buildService(KiwiChatService.class).create().startCommand(0, 1);
        chatConnected();
        // The packet listener adds on Smack's thread while the test thread streams the list, so a
        // copy-on-write list avoids concurrent-modification failures.
        final List<Message> atBob = new CopyOnWriteArrayList<>();
        final XMPPTCPConnection bobs = deviceOf(bob, atBob);
        final Chat chat = Robolectric.buildActivity(Chat.class, new Intent()
                .putExtra("peerId", String.valueOf(bob.id)).putExtra("fullName", "Bob Ray")).setup().get();
        type(chat, R.id.view_messagebox_input, "Hi Bob");
        click(chat, R.id.view_messagebox_send);
        waitFor(() -> atBob.stream().anyMatch(m -> "Hi Bob".equals(m.getBody())));
        final Message hi = atBob.stream().filter(m -> "Hi Bob".equals(m.getBody())).findFirst().get();
        // The app attaches its sender's first name as a messageSenderName extension in the
        // jabber:client namespace.
        assertEquals("Ann", ((org.jivesoftware.smack.MessageSenderName) hi.getExtension("messageSenderName", "jabber:client"))
                .getMessageSenderName());

        final ListView list = chat.getListView();
        // The sent row's message_received view only becomes visible later, after Bob's device has
        // auto-acknowledged the message.
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.message_received).getVisibility() == android.view.View.VISIBLE);

        final Message typing = new Message(ann.id + "@localhost/Kiwi", Message.Type.chat);
        typing.addExtension(new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension(
                org.jivesoftware.smackx.chatstates.ChatState.composing));
        bobs.sendPacket(typing);
        // A bare composing chat state with no body must show the typing text instead of adding a
        // row.
        waitFor(() -> text(R.string.activity_chat_isTyping).equals(((TextView) chat.findViewById(R.id.chat_state)).getText().toString()));

        final Message reply = new Message(ann.id + "@localhost/Kiwi", Message.Type.chat);
        reply.setBody("Hi Ann");
        bobs.sendPacket(reply);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // With Bob offline, the reopened screen can only get its two rows from the history saved
        // while the first screen ran.
        bobs.disconnect();

        final Chat again = Robolectric.buildActivity(Chat.class, new Intent()
                .putExtra("peerId", String.valueOf(bob.id)).putExtra("fullName", "Bob Ray")).setup().get();
        waitFor(() -> again.getListView().getAdapter().getCount() == 2);
    }

    @Test
    public void aMessageForAClosedChatIsNotifiedAndOpensIt() throws Exception {
        signedIn(ann);
        Robolectric.buildService(KiwiChatService.class).create().startCommand(0, 1);
        chatConnected();
        final XMPPTCPConnection bobs = deviceOf(bob, new CopyOnWriteArrayList<>());
        final Message hello = new Message(ann.id + "@localhost/Kiwi", Message.Type.chat);
        hello.setBody("Are you there?");
        // The test sets the name extensions itself because Bob's device here is a bare Smack
        // client that adds none.
        hello.addExtension(new org.jivesoftware.smack.MessageSenderName("Bob"));
        hello.addExtension(new org.jivesoftware.smack.MessageSenderSurname("Ray"));
        bobs.sendPacket(hello);
        final android.app.NotificationManager notifications = (android.app.NotificationManager)
                Application.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        final android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        final Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Chat.class.getName(), opens.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), opens.getStringExtra("peerId"));
        // The same words from Cy take the notification's place, and it then opens Cy's chat.
        final Store.User cy = store.addUser("cy@example.com", "secret1", "Cy", "Lee", true);
        final XMPPTCPConnection cys = deviceOf(cy, new CopyOnWriteArrayList<>());
        // Clearing the sender makes the server stamp Cy's address when Cy's device sends the same
        // packet; otherwise it would still claim to come from Bob.
        hello.setFrom(null);
        cys.sendPacket(hello);
        // Only index 0 is ever read, so the check is that a new notification object replaces the
        // first one rather than sitting beside it.
        waitFor(() -> shadowOf(notifications).getAllNotifications().get(0) != posted);
        assertEquals(String.valueOf(cy.id), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getStringExtra("peerId"));
        cys.disconnect();
        bobs.disconnect();
    }

    @Test
    public void anUndeliveredMessageIsRetriedWithAClick() throws Exception {
        signedIn(ann);
        Robolectric.buildService(KiwiChatService.class).create().startCommand(0, 1);
        // Dropping the app's connection before sending forces the message to fail and be marked
        // undelivered.
        chatConnected().getConnection().disconnect();
        final List<Message> atBob = new CopyOnWriteArrayList<>();
        final XMPPTCPConnection bobs = deviceOf(bob, atBob);
        final Chat chat = Robolectric.buildActivity(Chat.class, new Intent()
                .putExtra("peerId", String.valueOf(bob.id)).putExtra("fullName", "Bob Ray")).setup().get();
        type(chat, R.id.view_messagebox_input, "Still there?");
        click(chat, R.id.view_messagebox_send);
        final ListView list = chat.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        final android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(text(R.string.undelivered_click_to_retry), ((TextView) row.findViewById(R.id.row_message_sent)).getText().toString());
        // No test step reconnects; this waits until the app is authenticated again on its own
        // before the retry click.
        chatConnected();
        row.performClick();
        waitFor(() -> atBob.stream().anyMatch(m -> "Still there?".equals(m.getBody())));
        bobs.disconnect();
    }
}

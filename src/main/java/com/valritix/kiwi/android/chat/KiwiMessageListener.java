/*
 * Turns incoming chat messages on the XMPP connection into system notifications. Once
 * setXmppConnection registers the shared instance for message packets, processPacket drops three
 * kinds of message: those with no body, those arriving while the chat preference is NONE, and
 * those from the peer the user has open in the foreground. Any other message is stamped with the
 * device time and shown as a notification that opens the Chat screen. If the app is in the
 * background, the chat service is then stopped.
 */
package com.valritix.kiwi.android.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valritix.kiwi.android.Foreground;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.data.ChattingWith;
import com.valritix.kiwi.android.data.Settings;
import com.valritix.kiwi.android.notification.KiwiNotification;

import org.jivesoftware.smack.MessageSenderName;
import org.jivesoftware.smack.MessageSenderSurname;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class KiwiMessageListener implements PacketListener {

    private static KiwiMessageListener INSTANCE;
    private XMPPTCPConnection connection;
    /**
     * Most recent message that had a body; processPacket both sets and rewrites it.
     */
    private Message incomingMessage;
    private final Context context;
    private final ChattingWith chattingWith;
    private final Settings settings;

    private KiwiMessageListener(Context context){
        this.context = context;
        chattingWith = new ChattingWith(this.context);
        settings = new Settings(this.context);
        Log.i("MessageListener", "Created");
    }

    /**
     * Not synchronized. The first caller's context is kept, and later context arguments are
     * ignored.
     */
    public static KiwiMessageListener getInstance(Context context) {
        if (INSTANCE == null){
            INSTANCE = new KiwiMessageListener(context);
        }
        return INSTANCE;
    }

    public void setXmppConnection(XMPPTCPConnection connection) {
        this.connection = connection;
        this.connection.addPacketListener(this, new MessageFilter());
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Message) {
            final Message message = (Message) packet;

            if (message.getBody() == null) {
                Log.i("MessageListener", "Message has no body. Skip notification.");
                return;
            }
            this.incomingMessage = message;
            Log.i("MessageListener", "Message " + this.incomingMessage.getBody());

            boolean chatNotificationsOff = settings.getPreferenceChat().equals("NONE");

            if (chatNotificationsOff) {
                Log.i("Chat", "Preference is set to NONE, do not notify the user.");
                return;
            }

            // Compares the stored peer with the sender address exactly as getFrom returns it, so a
            // match needs the same string form.
            boolean chatting = !Foreground.get().isBackground() && chattingWith.getChattingWith() != null && chattingWith.getChattingWith().equals(this.incomingMessage.getFrom());

            // the user is already chatting with the sender in foreground
            if (chatting) {
                return;
            }

            // Adds a timestamp subject holding the current device time in GMT before notifying.
            this.incomingMessage = ChatUtils.getInstance().addTimestamp(this.incomingMessage);
            MessageSenderName messageSenderName = (MessageSenderName) this.incomingMessage.getExtension("messageSenderName", "jabber:client");
            MessageSenderSurname messageSenderSurname = (MessageSenderSurname) this.incomingMessage.getExtension("messageSenderSurname", "jabber:client");

            // Names are shown only when both sender extensions are present; otherwise the
            // notification carries just the id. toKiwiId takes that id as the text before '@' in
            // the sender address, so u123@host/Kiwi gives u123.
            if (messageSenderName != null &&  messageSenderSurname != null){
                notifyIncomingChat(messageSenderName.getMessageSenderName(), messageSenderSurname.getMessageSenderSurname() , XmppUtils.toKiwiId(this.incomingMessage.getFrom()) , this.incomingMessage.getBody());
            }
            else {
                notifyIncomingChat(XmppUtils.toKiwiId(this.incomingMessage.getFrom()) , this.incomingMessage.getBody());
            }
            // Background delivery ends by stopping the chat service; in the foreground the service
            // keeps running.
            if (Foreground.get().isBackground()) {
                Log.i("MessageListener", "Notification delivered disconnect from chat");
                ChatUtils.getInstance().stopChatService();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("MessageListener", "Remove packet listener and stop chat service");
        // Relies on setXmppConnection and KiwiConnectionManager.create having run, since it
        // dereferences both.
        connection.removePacketListener(this);
        KiwiConnectionManager.getInstance().disconnect();
    }

    private void notifyIncomingChat(String kiwiProfileId, String message){

        final Intent intent = new Intent(context, Chat.class);
        intent.putExtra("peerId", kiwiProfileId);
        intent.putExtra("message", message);

        Log.i("MessageListener", "Push " + kiwiProfileId + " " + message);

        new KiwiNotification(context, kiwiProfileId, message, intent).show();
    }

    /**
     * Puts the same Chat intent extras as the id-only variant; the names go only to the
     * notification's show call.
     */
    private void notifyIncomingChat(String firstName, String lastName, String kiwiProfileId, String message){

        final Intent intent = new Intent(context, Chat.class);
        intent.putExtra("peerId", kiwiProfileId);
        intent.putExtra("message", message);

        Log.i("MessageListener", "Push " + kiwiProfileId + " " + message);

        new KiwiNotification(context, kiwiProfileId, message, intent).show(firstName,lastName);
    }

    /**
     * Accepts only Message packets, so under this registration the instanceof check in
     * processPacket holds for every packet delivered.
     */
    private static final class MessageFilter implements PacketFilter {
        @Override
        public boolean accept(Packet packet) {
            return packet instanceof Message;
        }
    }
}

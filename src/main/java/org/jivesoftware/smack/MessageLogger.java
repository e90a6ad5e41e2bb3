/*
 * Saves chat messages to the history data source as they pass through an XMPP connection. The
 * constructor registers this object as an interceptor for outgoing packets and as a listener for
 * incoming ones, both filtered to Message packets, and then opens the data source. closeDatabase
 * closes it, and finalization removes both registrations.
 */
package org.jivesoftware.smack;

import com.valritix.kiwi.android.chat.database.HistoryMessageDataSource;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageLogger implements PacketInterceptor, PacketListener {
    private final XMPPConnection connection;
    private final HistoryMessageDataSource datasource;

    public MessageLogger(XMPPConnection connection) {
        this.connection = connection;
        this.connection.addPacketInterceptor(this, new MessageFilter());
        this.connection.addPacketListener(this, new MessageFilter());
        datasource = HistoryMessageDataSource.getInstance();
        datasource.open();
    }


    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Message) {
            Message message = (Message) packet;
            // Incoming messages are stored under the sender's address and outgoing ones under the
            // recipient's, so both sides of a conversation use the peer's address as the thread
            // id; both paths pass true as the sent flag.
            storeMessage(message.getFrom(), message, true);
        }
    }

    @Override
    public void interceptPacket(Packet packet) {
        if (packet instanceof Message) {
            Message message = (Message) packet;
            storeMessage(message.getTo(), message, true);
        }

    }


    @Override
    protected void finalize() throws Throwable {
        connection.removePacketInterceptor(this);
        connection.removePacketListener(this);
        super.finalize();
    }


    public void storeMessage(String threadId, Message message, boolean isSent) {
        datasource.storeMessage(threadId, message, isSent);
    }

    public void closeDatabase() {
        datasource.close();
    }


    private static final class MessageFilter implements PacketFilter {
        @Override
        public boolean accept(Packet packet) {
            return packet instanceof Message;
        }
    }
}

/*
 * Wraps a Smack Chat and forwards every call to it, so subclasses can override single operations
 * such as sending while the rest behave as before. getChat exposes the wrapped chat for callers
 * that need to bypass those overrides.
 */
package org.jivesoftware.smack;

import java.util.Collection;

import org.jivesoftware.smack.packet.Message;

public class ChatDelegate {

    private final Chat chat;

    public ChatDelegate(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    public void addMessageListener(MessageListener listener) {
        chat.addMessageListener(listener);
    }

    public PacketCollector createCollector() {
        return chat.createCollector();
    }

    /**
     * Equality, hash code and string form are taken from the wrapped chat, so a delegate hashes
     * like the chat it holds.
     */
    public boolean equals(Object obj) {
        return chat.equals(obj);
    }

    public Collection<MessageListener> getListeners() {
        return chat.getListeners();
    }

    public String getParticipant() {
        return chat.getParticipant();
    }

    public String getThreadID() {
        return chat.getThreadID();
    }

    public void removeMessageListener(MessageListener listener) {
        chat.removeMessageListener(listener);
    }

    public void sendMessage(Message message) throws XMPPException, SmackException.NotConnectedException {
        chat.sendMessage(message);
    }

    public void sendMessage(String text) throws XMPPException, SmackException.NotConnectedException {
        chat.sendMessage(text);
    }

    public int hashCode() {
        return chat.hashCode();
    }

    public String toString() {
        return chat.toString();
    }

}

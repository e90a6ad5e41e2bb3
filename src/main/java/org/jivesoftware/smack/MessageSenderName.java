/*
 * Gives the sender-text extension the element name messageSenderName. The nested provider turns a
 * parsed element with that name back into an instance, reading its text through readText.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Carries the sender's name as a child element of the message, in the jabber:client namespace.
 */
public class MessageSenderName extends SenderTextExtension {
    public static final String ELEMENT = "messageSenderName";

    public MessageSenderName(String name) {
        super(ELEMENT, name);
    }

    public String getMessageSenderName() {
        return getText();
    }

    /**
     * Always returns a MessageSenderName, with an empty name when the text can't be read.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            // The parser must be positioned at the element's start tag; readText reads up to its
            // end tag.
            return new MessageSenderName(readText(parser));
        }
    }
}

/*
 * Gives the sender-text extension the element name messageSenderSurname. The nested provider
 * rebuilds an instance from a parsed element with that name, using the shared readText step.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Carries the sender's surname as a child element of the message, in the jabber:client namespace.
 */
public class MessageSenderSurname extends SenderTextExtension {
    public static final String ELEMENT = "messageSenderSurname";

    public MessageSenderSurname(String surname) {
        super(ELEMENT, surname);
    }

    public String getMessageSenderSurname() {
        return getText();
    }

    /**
     * Always returns a MessageSenderSurname, with an empty surname when the text can't be read.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            // Expects the parser at the element's start tag; a read failure yields an empty
            // surname, never null.
            return new MessageSenderSurname(readText(parser));
        }
    }
}

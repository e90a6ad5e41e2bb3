package org.jivesoftware.smack;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Carries the sender's surname as a child element of the message, in the jabber:client namespace.
 */
public class MessageSenderSurname implements PacketExtension {
    public static final String NAMESPACE = "jabber:client";
    public static final String ELEMENT = "messageSenderSurname";
    private final String surname;

    public MessageSenderSurname(String surname) {
        this.surname = surname;
    }

    public String getMessageSenderSurname() {
        return surname;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'>" + StringUtils.escapeForXML(surname) + "</" + ELEMENT + ">";
    }

    /**
     * Always returns a MessageSenderSurname, with an empty surname when the text can't be read.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            String surname = "";
            try {
                surname = parser.nextText();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new MessageSenderSurname(surname);
        }
    }
}

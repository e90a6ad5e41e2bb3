package org.jivesoftware.smack;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Carries the sender's name as a child element of the message, in the jabber:client namespace.
 */
public class MessageSenderName implements PacketExtension {
    public static final String NAMESPACE = "jabber:client";
    public static final String ELEMENT = "messageSenderName";
    private final String name;

    public MessageSenderName(String name) {
        this.name = name;
    }

    public String getMessageSenderName() {
        return name;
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
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'>" + StringUtils.escapeForXML(name) + "</" + ELEMENT + ">";
    }

    /**
     * Always returns a MessageSenderName, with an empty name when the text can't be read.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            String name = "";
            try {
                name = parser.nextText();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new MessageSenderName(name);
        }
    }
}

/*
 * Keeps an element name and its text and writes them as a single XML element in the jabber:client
 * namespace, escaping the text. readText is the parsing step the two providers share. The class is
 * package-private, so only classes in this package extend it.
 */
package org.jivesoftware.smack;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A text about the sender carried as a child element of the message, in the jabber:client
 * namespace; MessageSenderName and MessageSenderSurname are its two kinds.
 */
abstract class SenderTextExtension implements PacketExtension {
    public static final String NAMESPACE = "jabber:client";
    private final String element;
    private final String text;

    SenderTextExtension(String element, String text) {
        this.element = element;
        this.text = text;
    }

    String getText() {
        return text;
    }

    @Override
    public String getElementName() {
        return element;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // Only the text is escaped. The element name is written as given, so it must be a valid
        // XML name such as messageSenderName.
        return "<" + element + " xmlns='" + NAMESPACE + "'>" + StringUtils.escapeForXML(text) + "</" + element + ">";
    }

    /** The element's text, or "" when it can't be read. */
    static String readText(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}

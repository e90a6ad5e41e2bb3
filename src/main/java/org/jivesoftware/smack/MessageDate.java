/*
 * Defines a message extension that carries a timestamp as the text of a messageDate element in the
 * jabber:client namespace. toXML writes that element for outgoing packets, and the nested Provider
 * rebuilds a MessageDate from the same element when incoming packets are parsed.
 */
package org.jivesoftware.smack;

import com.valritix.kiwi.android.chat.ChatUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageDate implements PacketExtension {
    public static final String NAMESPACE = "jabber:client";
    public static final String ELEMENT = "messageDate";
    private final String timestamp;

    public MessageDate(String timestamp) {

        this.timestamp = timestamp;
    }

    public String getMessageDate() {
        return timestamp;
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
        StringBuilder builder = new StringBuilder();
        // For a timestamp T the output is <messageDate xmlns='jabber:client'>T</messageDate>, with
        // T appended exactly as given.
        builder.append("<").append(ELEMENT).append(" xmlns=").append("\'").append(NAMESPACE).append("\'")
                .append(">").append(timestamp).append("</").append(ELEMENT).append(">");
        return builder.toString();
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            // Falls back to the server time when the element text can't be read
            String timestamp = ChatUtils.getServerTime();
            try {
                // nextText reads the text of the current start tag and leaves the parser on the
                // matching end tag, which is where an extension provider has to finish.
                timestamp = parser.nextText();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new MessageDate(timestamp);
        }
    }
}

/*
 * Connects and logs in the chat connection held by the user session, using the session user id as
 * is, its token as password and resource Kiwi. Returns true only when the connection reports
 * authenticated afterwards. An invalid session returns false without touching the connection, and
 * XMPP, Smack or I/O failures are printed and also yield false.
 */
package com.valritix.kiwi.android.chat;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Session;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public final class XmppLoginHelper {

    private XmppLoginHelper() {
        // utility class
    }

    public static boolean connect() {
        boolean result = false;
        XMPPConnection xmppConnection = Application.getInstance().getUserSession().getChat();
        final Session session = Application.getInstance().getUserSession().getSession();
        if (session.isSessionValid()) {
            try {
                xmppConnection.connect();
                xmppConnection.login(session.getUserId(), session.getSessionToken(), "Kiwi");
                result = xmppConnection.isAuthenticated();
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

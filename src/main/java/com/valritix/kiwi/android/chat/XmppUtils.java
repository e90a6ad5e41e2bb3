/*
 * Maps app ids to XMPP addresses and back. toXmppId gives id@server/Kiwi, with the server read
 * once from Konami at class load. toKiwiId keeps the text before the first '@', so u123@host/Kiwi
 * yields u123.
 */
package com.valritix.kiwi.android.chat;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Konami;

public final class XmppUtils {
    private static final Konami KONAMI = new Konami(Application.getInstance());

    private XmppUtils() {}

    public static String toXmppId(String kiwiId) {
        return String.format("%s@%s/%s", kiwiId, KONAMI.getXmppServer(), "Kiwi");
    }

    public static String toKiwiId(String xmppUserId) {
        int atPos = xmppUserId.indexOf('@');
        assert  (atPos != -1 && atPos != xmppUserId.length());
        return xmppUserId.substring(0, atPos);
    }
}

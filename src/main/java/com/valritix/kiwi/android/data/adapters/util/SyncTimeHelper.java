/*
 * Parses an ISO timestamp from the server and shifts it by the offset stored in the current
 * session, giving the same instant on the device clock.
 */
package com.valritix.kiwi.android.data.adapters.util;

import com.valritix.kiwi.android.Application;

import net.galberix.lib.android.content.util.ISODateFormatter;

import java.util.Date;

/**
 * Turns a server time into device time, with the offset measured at sign-in.
 */
public final class SyncTimeHelper {

    private SyncTimeHelper() {
    }

    public static Date getTimeSyncWithServer(String isoTimestamp) {
        final Date serverDate = ISODateFormatter.parseISODateAndTime(isoTimestamp);
        final long offset = Application.getInstance().getUserSession().getSession().getServerTimeOffset();
        // The offset is subtracted: with an offset of 5000 ms, a server time of 10:00:05 becomes
        // 10:00:00.
        return new Date(serverDate.getTime() - offset);
    }
}

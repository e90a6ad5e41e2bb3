/* Stand-in for HockeyApp's crash reports (net.hockeyapp.android.CrashManager): sends nothing. */
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {

    private CrashManager() {
    }

    /**
     * HockeyApp would install a crash handler here.
     */
    public static void register(Context context, String appIdentifier) {
    }
}

/* Stand-in for HockeyApp's update check (net.hockeyapp.android.UpdateManager): finds no update. */
package net.hockeyapp.android;

import android.app.Activity;

public final class UpdateManager {

    private UpdateManager() {
    }

    /**
     * HockeyApp would check for a newer build here.
     */
    public static void register(Activity activity, String appIdentifier) {
    }
}

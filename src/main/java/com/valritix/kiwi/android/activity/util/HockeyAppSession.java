/*
 * Registers HockeyApp update checks and crash reporting, each only when its own Config flag is
 * set. Both use the same Config.HOCKEYAPP_KEY.
 */
package com.valritix.kiwi.android.activity.util;

import android.app.Activity;
import android.content.Context;

import com.valritix.kiwi.android.Config;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppSession {

    public static void startHockeyAppUpdateManager(Activity activity) {
        if (Config.HOCKEYAPP_UPDATE_IS_ENABLED)
            UpdateManager.register(activity, Config.HOCKEYAPP_KEY);
    }

    public static void startHockeyAppCrashReport(Context context) {
        if (Config.HOCKEYAPP_CRASH_IS_ENABLED)
            CrashManager.register(context, Config.HOCKEYAPP_KEY);
    }
}

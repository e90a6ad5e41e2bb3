/*
 * Tells whether this app's package owns a process that the system currently ranks as foreground.
 */
package net.galberix.lib.android.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public final class ApplicationUtils {

    private ApplicationUtils() {}

    public static boolean isForeground(Context context) {
        ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = myActivityManager.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // Each foreground-importance process is mapped back to a package name through the package
        // manager; the first match with this app's package returns true.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (packageName.equals(getPackageName(pm, processInfo))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getPackageName(PackageManager pm, ActivityManager.RunningAppProcessInfo pi) {
        String name = "";
        try {
            // The process name is looked up as a package name; when none exists the caught
            // exception leaves the name empty, so that process never matches.
            ApplicationInfo appInfo = pm.getApplicationInfo(pi.processName, PackageManager.GET_META_DATA);
            name = appInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {}
        return name;
    }

}

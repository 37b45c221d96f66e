package com.dalsalio.internal.risk.profiling;

import android.content.pm.ApplicationInfo;

/**
 * Details that identify the installed app.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The app's package name and the path of its installed package. */
    public static String getAppDetails(ContextHolder holder) {
        ApplicationInfo info = holder.context.getApplicationInfo();
        return info.packageName + ":" + info.sourceDir;
    }
}

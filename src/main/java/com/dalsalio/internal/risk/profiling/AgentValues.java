package com.dalsalio.internal.risk.profiling;

import android.content.pm.PackageManager;

/**
 * The values that describe the profiling agent: the app it runs in and the operating system.
 */
public final class AgentValues {

    private static final String OS_NAME = "Android";

    private AgentValues() {
    }

    /** The app's package name and version name, encoded. */
    public static String encodeAppInfo(ContextHolder holder) {
        String packageName = holder.context.getPackageName();
        String versionName = new ProfilingHelper().new PackageInfoHolder(holder.context, packageName,
                PackageManager.GET_META_DATA).getVersionName();
        return Strings.encode(packageName + ":" + versionName);
    }

    public static String getOsName() {
        return OS_NAME;
    }

    /** The operating system with its release, as configured on the device. */
    public static String getConfOs() {
        return OS_NAME + " " + ProfilingHelper.BuildInfo.VersionInfo.RELEASE;
    }
}

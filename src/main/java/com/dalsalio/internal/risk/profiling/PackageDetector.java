package com.dalsalio.internal.risk.profiling;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds which of the given packages are installed.
 */
public final class PackageDetector {

    private PackageDetector() {
    }

    /** The installed packages among the names, in their order. */
    public static List<String> detect(ProfileConfig config, List<String> packageNames) throws InterruptedException {
        PackageManager packageManager = config.context.getPackageManager();
        List<String> installed = new ArrayList<>();
        for (String packageName : packageNames) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }
}

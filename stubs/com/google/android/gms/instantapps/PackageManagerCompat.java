/*
 * Stand-in for the Instant Apps client library's package manager view (see InstantApps): only the member the project
 * calls.
 */
package com.google.android.gms.instantapps;

import android.content.Context;
import android.os.Build;

public final class PackageManagerCompat {
    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }
}

/*
 * Stand-in for the Instant Apps client library (com.google.android.gms:play-services-instantapps), which no registry
 * serves: only the members the project calls. It asks the platform's package manager whether the app runs as an
 * instant app.
 */
package com.google.android.gms.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context);
    }
}

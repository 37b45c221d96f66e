package com.pelvinex.mobileEnablement.displayCard.config

import android.content.Context

import com.google.android.gms.instantapps.InstantApps

/**
 * Class will check if user is in InstantApp.
 */
object InstantAppCheck {
    /**
     * Checking if user is in Instant App mode.
     *
     * @param context of application
     *
     * @return boolean if user is in Instant App mode.
     */
    @JvmStatic
    fun isInstantApp(context: Context): Boolean =
        try {
            InstantApps.getPackageManagerCompat(context).isInstantApp()
        } catch (error: NoClassDefFoundError) {
            // Instant Apps library is not available at runtime
            false
        }
}

package com.pelvinex.mobileEnablement.displayCard.settings

import android.content.Context

import com.google.android.gms.instantapps.InstantApps

object InstantAppDetector {

    /** Returns false when the Instant Apps library is not available. */
    @JvmStatic
    fun map(context: Context): Boolean {
        return try {
            InstantApps.getPackageManagerCompat(context).isInstantApp
        } catch (classNotFound: NoClassDefFoundError) {
            false
        }
    }
}

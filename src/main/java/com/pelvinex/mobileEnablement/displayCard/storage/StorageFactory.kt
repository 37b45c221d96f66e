/*
 * Chooses the storage implementation: instant apps get a SettingsStore, and all other apps get
 * CardSettings backed by StorageProvider's secure storage for the context.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.config.InstantAppCheck
import com.pelvinex.mobileFoundation.storage.StorageProvider

internal class StorageFactory {

    companion object {
        fun create(context: Context): CardStorage {
            return if (InstantAppCheck.isInstantApp(context)) {
                SettingsStore()
            } else {
                CardSettings(StorageProvider.getSecureStorage(context))
            }
        }
    }
}

/*
 * Checks that named non-secure storage writes through to the Android SharedPreferences file of the
 * same name. The value is read back both through the provider and directly. It also checks that
 * the default non-secure storage and the secure storage each fail with one specific exception
 * type.
 */
package com.pelvinex.mobileFoundation.storage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.charset.IllegalCharsetNameException

@RunWith(RobolectricTestRunner::class)
class StorageProviderTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun namedStorageKeepsValuesInItsPreferencesFile() {
        StorageProvider.getNonSecureStorage(context, "platform_prefs").put("install", "id-1")

        assertEquals("id-1", StorageProvider.getNonSecureStorage(context, "platform_prefs").getString("install"))
        // Reading the preferences file directly shows that the provider keeps the given file name
        // and key unchanged.
        assertEquals("id-1", context.getSharedPreferences("platform_prefs", Context.MODE_PRIVATE).getString("install", null))
    }

    @Test
    fun defaultAndSecureStoragesStopAtTheirHiddenNames() {
        // The overload without a name fails with IllegalCharsetNameException, while secure storage
        // fails with ArrayIndexOutOfBoundsException.
        assertThrows(IllegalCharsetNameException::class.java) { StorageProvider.getNonSecureStorage(context) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { StorageProvider.getSecureStorage(context, "secure_prefs") }
    }
}

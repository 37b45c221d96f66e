package com.pelvinex.meplocale

import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

/**
 * Read-only view of the locale state.
 */
interface MepLocaleProvider {
    val locale: Locale
    val supportedLocalesForSdk: List<SupportedLocale>

    fun getLocaleForSdk(sdkId: String): Locale
}

package com.pelvinex.meplocale

import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

/**
 * Holds the locale that the SDKs show, the locales the server supports, and per-SDK overrides.
 */
interface MepLocaleManager {
    var locale: Locale
    var supportedLocales: MutableList<SupportedLocale>

    fun setLocaleForSdk(sdkId: String, locale: Locale)

    fun getLocaleForSdk(sdkId: String): Locale
}

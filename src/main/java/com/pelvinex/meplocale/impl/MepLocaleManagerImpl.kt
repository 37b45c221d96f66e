/*
 * Holds process-wide locale state: one current locale, a list of supported locales and a per-SDK
 * locale map, all reached through a single shared instance.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleManager
import com.pelvinex.meplocale.model.SupportedLocale
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

internal class MepLocaleManagerImpl : MepLocaleManager {

    private val locales = HashMap<String, Locale>()

    /**
     * The setter keeps the caller's list itself, so later changes to that list show through
     * supportedLocales.
     */
    private var supportedLocalesInternal: MutableList<SupportedLocale> = ArrayList()

    // default
    private var localeInternal: Locale = Locale.ENGLISH

    override var locale: Locale
        get() = localeInternal
        set(value) {
            localeInternal = value
        }

    override var supportedLocales: MutableList<SupportedLocale>
        get() = supportedLocalesInternal
        set(value) {
            supportedLocalesInternal = value
        }

    override fun setLocaleForSdk(sdkId: String, locale: Locale) {
        locales[sdkId] = locale
    }

    override fun getLocaleForSdk(sdkId: String): Locale {
        // Unknown SDK ids fall back to English, the same value as the default locale.
        return locales[sdkId] ?: Locale.ENGLISH
    }
}

val mepLocaleManager: MepLocaleManager = MepLocaleManagerImpl()

@JvmName("mepLocaleManagerInstance")
fun getMepLocaleManager(): MepLocaleManager = mepLocaleManager

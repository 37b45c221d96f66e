/*
 * Read-only view that forwards each query to mepLocaleManager, so it reflects the manager's latest
 * locale, per-SDK map and supported list.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleProvider
import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

internal class MepLocaleProviderImpl : MepLocaleProvider {
    override val locale: Locale
        get() = mepLocaleManager.locale

    override fun getLocaleForSdk(sdkId: String): Locale {
        return mepLocaleManager.getLocaleForSdk(sdkId)
    }

    /**
     * Returns the manager's own list, typed as read-only.
     */
    override val supportedLocalesForSdk: List<SupportedLocale>
        get() = mepLocaleManager.supportedLocales
}

val mepLocaleProvider: MepLocaleProvider = MepLocaleProviderImpl()

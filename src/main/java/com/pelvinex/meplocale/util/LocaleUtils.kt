/*
 * Resolves a requested locale string against a list of supported locales, and builds Android
 * contexts that use the app's current locale. getFinalLocale first looks for an exact string
 * match. It then looks for a language match over the list sorted by descending country and
 * language, preferring an entry whose country also matches. Last, it takes the entry flagged as
 * default. The chosen string goes through createLocaleFromLocaleString to become a Locale.
 * localeContext works on its own and reads its locale from mepLocaleManager.
 */
package com.pelvinex.meplocale.util

import android.content.Context
import android.text.TextUtils
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.model.SupportedLocale
import app.strings.StringUtil2
import java.util.Collections
import java.util.Comparator
import java.util.Locale

object LocaleUtils {
    /**
     * Joins language and country with an underscore, so Locale("pt", "BR") gives "pt_BR" and a
     * locale with no country gives "pt_".
     */
    fun createLocaleString(locale: Locale) = locale.language + "_" + locale.country

    fun getFinalLocale(
        availableLocales: List<SupportedLocale>,
        preferredLocale: String
    ): Locale {
        // Every hyphen is replaced with a looked-up string before any comparison, and all matching
        // below uses this rewritten value.
        val enteredLocale = preferredLocale.replace("-", StringUtil2.lookup("18413"))
        var finalLocaleLocale: String? = null

        // There is no break, so if the same locale string appears twice the later entry wins, with
        // an identical value.
        for (item in availableLocales) {
            if (item.locale == enteredLocale) {
                finalLocaleLocale = item.locale
            }
        }

        // This produces a new list in descending order of country, then language, and duplicates
        // are kept.
        val localeResults = Collections.synchronizedList(availableLocales)
            .uniqueSortedLocaleResult()

        if (finalLocaleLocale == null) {
            for (locale in localeResults) {
                // The whole entered string becomes the language, lowercased by Locale, so "en_GB"
                // gives "en_gb". The case-sensitive prefix test below then matches a language id
                // of "en".
                val languageLocale = Locale(enteredLocale).language
                val languageIsValid =
                    languageLocale.startsWith(locale.getLanguageId(), false)

                // A language-only match is remembered but the loop goes on, and a later language
                // match overwrites it; only a country match stops the search. For "en_GB" over
                // en_US and en_GB, sorted with US first, en_US is kept and then en_GB breaks the
                // loop.
                if (languageIsValid) {
                    val countryIdIsValid =
                        createLocaleFromLocaleString(enteredLocale).country.equals(locale.getCountryId(), true)

                    if (countryIdIsValid) {
                        finalLocaleLocale = locale.locale
                        break
                    } else {
                        finalLocaleLocale = locale.locale
                    }
                }
            }
        }

        if (finalLocaleLocale == null) {
            // Falls back to the flagged default entry. If none is flagged this is an empty string,
            // which createLocaleFromLocaleString turns into the device default locale.
            finalLocaleLocale = getDefaultLocale(availableLocales)
        }

        return createLocaleFromLocaleString(finalLocaleLocale)
    }

    /**
     * Layout direction is set from the same locale as the resources, so right-to-left languages
     * also get a mirrored layout in the returned context.
     */
    fun Context.localeContext(): Context {
        val configuration = this.resources.configuration
        val locale = mepLocaleManager.locale
        configuration.setLayoutDirection(locale)
        configuration.setLocale(locale)
        return this.createConfigurationContext(configuration)
    }

    private fun createLocaleFromLocaleString(localeString: String): Locale {
        return if (TextUtils.isEmpty(localeString)) {
            Locale.getDefault()
        } else {
            // Limit 2 keeps everything after the first underscore as the country, so "zh_Hant_TW"
            // yields language "zh" and country "Hant_TW".
            val parts = localeString.split("_", limit = 2)

            when (parts.size) {
                1 -> {
                    val language = parts[0]
                    Locale(language)
                }

                2 -> {
                    val language = parts[0]
                    val country = parts[1]
                    Locale(language, country)
                }

                else -> {
                    // Can't happen, unless the universe is broken
                    Locale.ENGLISH
                }
            }
        }
    }

    private fun getDefaultLocale(list: List<SupportedLocale>): String {
        // Returns the first entry whose defaultLocale equals the looked-up marker, and later
        // flagged entries are ignored.
        list.forEach { if (it.defaultLocale == StringUtil2.lookup("18410")) return it.locale }
        return ""
    }

    /**
     * Orders by country id first and uses language id only to break ties.
     */
    private class CountryLocaleComparator : java.util.Comparator<SupportedLocale> {
        override fun compare(p0: SupportedLocale, p1: SupportedLocale): Int {
            val countryNo = p0.getCountryId().compareTo(p1.getCountryId())
            val languageNo = p0.getLanguageId().compareTo(p1.getLanguageId())

            return if (countryNo != 0) {
                countryNo
            } else {
                languageNo
            }
        }
    }

    /**
     * A fresh reversed comparator is made on each access, which turns the ordering descending.
     */
    private val reverseLocaleComparator : Comparator<SupportedLocale>
        get() = Collections.reverseOrder(CountryLocaleComparator())

    private fun MutableList<SupportedLocale>.uniqueSortedLocaleResult() =
        this.sortedWith(reverseLocaleComparator)
}

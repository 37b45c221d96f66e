/*
 * Pairs a locale string with a default one and splits the locale string into language and country
 * parts, using separators fetched by lookup.
 */
package com.pelvinex.meplocale.model

import app.strings.StringUtil2

data class SupportedLocale(
    val locale: String,
    val defaultLocale: String) {

    fun getCountryId(): String {
        var countryId = ""
        try {
            // If there is no second part, the index error is swallowed and an empty string is
            // returned.
            countryId = locale.split(StringUtil2.lookup("18343"))[1]
        } catch (ex: Exception) {
        }
        return countryId
    }

    fun getLanguageId(): String {
        var languageId = ""
        try {
            languageId = locale.split(StringUtil2.lookup("18344"))[0]
        } catch (ex: Exception) {
        }
        return languageId
    }

    override fun toString(): String {
        return StringUtil2.lookup("18345") + locale +
            ", defaultLocale=" + defaultLocale +
            StringUtil2.lookup("18346")
    }

}

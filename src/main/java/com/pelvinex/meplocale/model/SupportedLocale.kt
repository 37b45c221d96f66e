package com.pelvinex.meplocale.model

import app.strings.w55f5cb5f

data class SupportedLocale(
    val locale: String,
    val defaultLocale: String) {

    fun getCountryId(): String {
        var countryId = ""
        try {
            // With no separator there is no second part. The exception is swallowed and an empty
            // id is returned.
            countryId = locale.split(w55f5cb5f.k9e76b79c("18343"))[1]
        } catch (ex: Exception) {
        }
        return countryId
    }

    fun getLanguageId(): String {
        var languageId = ""
        try {
            // Split always yields at least one part, so with no separator the whole locale string
            // is returned.
            languageId = locale.split(w55f5cb5f.k9e76b79c("18344"))[0]
        } catch (ex: Exception) {
        }
        return languageId
    }

    override fun toString(): String {
        return w55f5cb5f.k9e76b79c("18345") + locale +
            ", defaultLocale=" + defaultLocale +
            w55f5cb5f.k9e76b79c("18346")
    }

}

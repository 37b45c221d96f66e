/*
 * Sends messages to OkHttp's default HttpLoggingInterceptor logger only while loggingEnabled is
 * true; it starts false and is settable within the module.
 */
package com.pelvinex.mobileFoundation.dataProvider

import okhttp3.logging.HttpLoggingInterceptor

object Logger {
    private val logger: HttpLoggingInterceptor.Logger = HttpLoggingInterceptor.Logger.DEFAULT
    internal var loggingEnabled: Boolean = false
    private fun logWithDefaultLogger(message: String) {
        logger.log(message)
    }

    fun log(message: String) {
        if (loggingEnabled) {
            logWithDefaultLogger(message)
        }
    }
}

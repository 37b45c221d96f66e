package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

/**
 * Turns a Samsung wallet error code into the message the SDK logs and reports.
 */
internal class ErrorMessageProvider private constructor() {

    fun getMessage(code: Int): String = when (code) {
        NETWORK_ERROR -> "Samsung wallet: no network ()"
        else -> "Samsung wallet error "
    }

    companion object {
        /** The wallet's error code for a failed network call. */
        const val NETWORK_ERROR = -21

        private val instance = ErrorMessageProvider()

        fun getInstance(): ErrorMessageProvider = instance
    }
}

package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

/**
 * Turns a Samsung wallet error code into the start of the message the SDK logs and reports; the wallet's own
 * detail and code follow it.
 */
internal class ErrorMessageProvider private constructor() {

    fun getMessage(code: Int): String = code.toString()

    companion object {
        private val instance = ErrorMessageProvider()

        fun getInstance(): ErrorMessageProvider = instance
    }
}

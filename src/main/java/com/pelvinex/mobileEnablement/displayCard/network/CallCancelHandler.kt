/*
 * Cancels an OkHttp call when this object is invoked as a (Throwable?) -> Unit handler. It ignores
 * the cause and swallows any error raised by cancel.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import okhttp3.Call

internal class CallCancelHandler(
    private val call: Call,
) : (Throwable?) -> Unit {

    fun onCancel(cause: Throwable?) {
        try {
            call.cancel()
        } catch (e: Throwable) {
            // failures while cancelling are ignored
        }
    }

    override fun invoke(cause: Throwable?) = onCancel(cause)
}

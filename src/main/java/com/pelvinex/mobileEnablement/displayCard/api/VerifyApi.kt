package com.pelvinex.mobileEnablement.displayCard.api

/** The device-verification service that the root check reaches reflectively; its answer comes through [ResultListener]. */
interface VerifyApi {
    interface ResultListener {
        fun onResult(result: Int, code: Int)
    }
}

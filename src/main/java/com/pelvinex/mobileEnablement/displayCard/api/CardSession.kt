package com.pelvinex.mobileEnablement.displayCard.api

import com.pelvinex.mobileEnablement.displayCard.decrypt.AppInfo

/** A client of the encrypted-nonce service; the nonce or the error goes to its [NonceResultHandler]. */
interface CardSession {
    fun requestNonce(appInfo: AppInfo)
}

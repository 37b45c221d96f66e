package com.pelvinex.mobileEnablement.displayCard.session

import com.pelvinex.mobileEnablement.displayCard.al.AppDeviceInfo

/** A client of the Play Integrity check; the verdict goes to its [ServiceSettings]. */
interface ClientSession {
    fun requestNonce(clientInfo: AppDeviceInfo)
}

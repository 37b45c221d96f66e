package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway

/** The in-app core's own records: its analytics events, and the signed nonce of its session. */
internal object Analytics {
    fun record(event: String) {
        MepAnalyticsGateway.createInstance(InAppSdkManager.getClientId()).pushEvent(MepAnalyticsEvent(event))
    }

    fun saveNonce(nonce: String) {
        InAppSdkManager.merchantId = nonce
    }
}

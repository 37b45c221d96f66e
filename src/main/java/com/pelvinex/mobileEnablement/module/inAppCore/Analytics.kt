package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.analytics3.AnalyticsDispatcher
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsEvent

/** The in-app core's own records: its analytics events, and the signed nonce of its session. */
internal object Analytics {
    fun record(event: String) {
        AnalyticsDispatcher(appName = InAppSdkManager.getClientId()).pushEvent(MepAnalyticsEvent(event))
    }

    fun saveNonce(nonce: String) {
        InAppSdkManager.merchantId = nonce
    }
}

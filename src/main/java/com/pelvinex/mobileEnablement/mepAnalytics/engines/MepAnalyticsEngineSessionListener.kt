package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionTimeoutListener

/**
 * Session listener that forwards a session timeout to the engine's flush timer, if one is set.
 */
class MepAnalyticsEngineSessionListener : SessionTimeoutListener {
    override fun onTimeout() {
        MepAnalyticsEngine.flushTimer?.onDismiss()
    }
}

/*
 * Calling the object like a function, as MepAnalyticsEngineCancelExpiryAction(), forwards to
 * DeviceSessionManager.cancelExpiry.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager

internal object MepAnalyticsEngineCancelExpiryAction {
    operator fun invoke() {DeviceSessionManager.cancelExpiry() }
}

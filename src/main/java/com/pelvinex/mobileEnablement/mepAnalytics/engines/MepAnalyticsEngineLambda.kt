/*
 * Reports the current value of MepAnalyticsEngine.enabled through a suspend call.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

internal class MepAnalyticsEngineLambda {
    suspend fun isEnabled(): Boolean = MepAnalyticsEngine.enabled
}

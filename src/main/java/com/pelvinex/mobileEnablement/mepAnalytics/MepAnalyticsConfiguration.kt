/*
 * Holds analytics settings: the target environment (QA by default), a 48-hour expiry and a
 * 10-second timer interval.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import com.pelvinex.mobileEnablement.mepAnalytics.environment.Environment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.QAEnvironment

class MepAnalyticsConfiguration(
    val environment: Environment = QAEnvironment,
    val expiryTimeInHours: Int = 48,
    val timerIntervalInSecond: Long = 10L
)

package com.pelvinex.mobileEnablement.displayCard.analytics

import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/**
 * Holds the configurations used for analytics.
 * */
class AnalyticsConfigurations(
    val environmentConfiguration: EnvironmentConfiguration,
    val httpConfiguration: HttpConfiguration,
    val analyticsConfiguration: MepAnalyticsConfiguration
)

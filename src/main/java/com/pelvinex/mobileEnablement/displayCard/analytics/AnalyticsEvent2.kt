/*
 * Pairs an event type with a map of attributes whose values may be null.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics

import com.pelvinex.mobileEnablement.mepAnalytics.EventType

data class AnalyticsEvent2(
    val attributes: Map<String, Any?>,
    val eventType: EventType
)

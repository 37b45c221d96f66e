package com.pelvinex.mobileEnablement.mepAnalytics

/**
 * One event for the analytics engine: its name, category, label and parameters, and the map that is stored and sent.
 */
interface AnalyticsEvent {
    val name: String
    val category: String?
    val label: String?
    val parameters: Map<String, Any>

    fun build(): Map<String, Any>
}

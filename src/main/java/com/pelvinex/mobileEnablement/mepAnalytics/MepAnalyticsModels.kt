/*
 * Merges an event's built fields with extra parameters into one map.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

fun AnalyticsEvent.build(parameters: Map<String, Any>): Map<String, Any> {
    // On a duplicate key the value from parameters replaces the built one.
    return this.build() + parameters
}

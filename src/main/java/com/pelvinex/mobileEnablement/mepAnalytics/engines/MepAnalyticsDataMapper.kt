package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.utils.MapSanitizer

/**
 * [EventTransformer] that passes the event payload through [MapSanitizer].
 */
class MepAnalyticsDataMapper : EventTransformer {
    override fun transform(event: Map<String, Any?>): Map<String, Any> =
        MapSanitizer.sanitize(event as Map<String, Any>)
}

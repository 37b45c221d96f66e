/*
 * Keeps analytics events in one shared in-memory list: addEvent wraps a payload and EventType in
 * an AnalyticsEvent2 and appends it, and clearEvents empties the list.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsEvent2
import com.pelvinex.mobileEnablement.mepAnalytics.EventType

object AnalyticsMemoryStorageManager {

    /**
     * Public and unsynchronized, so callers may read or change it directly; events stay in the
     * order they were added.
     */
    val events: MutableList<AnalyticsEvent2> = mutableListOf()

    fun clearEvents() {
        events.clear()
    }

    fun addEvent(payload: Map<String, Any?>, type: EventType) {
        val event = AnalyticsEvent2(payload, type)
        events.add(event)
    }
}

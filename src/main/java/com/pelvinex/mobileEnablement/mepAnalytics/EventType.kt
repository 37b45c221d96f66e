package com.pelvinex.mobileEnablement.mepAnalytics

/**
 * The two channels that events go to, each with its own store.
 */
enum class EventType {
    ANALYTICS,
    CRASHLYTICS
}

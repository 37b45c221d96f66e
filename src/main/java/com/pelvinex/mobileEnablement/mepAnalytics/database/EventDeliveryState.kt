package com.pelvinex.mobileEnablement.mepAnalytics.database

/**
 * Where a stored event stands: waiting to be sent, or in a batch that is being sent.
 */
enum class EventDeliveryState {
    READY,
    SENDING
}

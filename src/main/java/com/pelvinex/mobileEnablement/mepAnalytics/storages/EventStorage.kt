package com.pelvinex.mobileEnablement.mepAnalytics.storages

import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsRequestGroupByClient
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventDeliveryState

/**
 * Suspending event store.
 */
interface EventStorage {
    suspend fun saveEvent(payload: Map<String, Any>, clientId: Long)

    /**
     * Completes with the id of the stored client, unlike saveEvent, which completes with Unit.
     */
    suspend fun insertEvent(payload: Map<String, Any>): Long

    /**
     * Every id in the list gets the same delivery state.
     */
    suspend fun updateDeliveryState(ids: List<Long>, deliveryState: EventDeliveryState)

    suspend fun deleteEvents(ids: List<Long>)

    suspend fun getEventsGroupedByClient(): AnalyticsRequestGroupByClient?

    suspend fun clearExpired()

    suspend fun clearAll()

    suspend fun flush()

    /**
     * Plain blocking call, unlike the suspending functions above.
     */
    fun isOpen(): Boolean

    fun getStorageName(): String
}

package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.displayCard.analytics.CardDisplayData
import com.pelvinex.mobileEnablement.mepAnalytics.storages.EventStorage
import com.pelvinex.mobileEnablement.service.JsonUtil

/**
 * Stores one event: the device's client entry first (kept once per distinct client), then the transformed event
 * under it.
 */
internal suspend fun EventTransformer.track(data: Map<String, Any?>, deviceInfo: CardDisplayData?, storage: EventStorage) {
    val clientId = storage.insertEvent(deviceInfo?.let { JsonUtil.convertObjectToMap(it) } ?: emptyMap<String, String>())
    storage.saveEvent(transform(data), clientId!!)
}

package com.pelvinex.mobileEnablement.displayCard.analytics

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

/**
 * Analytics data of a single client: the event ids, the events and the client they belong to.
 * */
data class CalculatedAnalyticsData(
    val eventIDList: List<Long>,
    val items: List<EventEntity>,
    val client: ClientEntity
)

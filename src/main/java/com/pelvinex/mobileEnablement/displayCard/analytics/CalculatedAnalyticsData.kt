package com.pelvinex.mobileEnablement.displayCard.analytics

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

/**
 * Analytics data of a single client: the event ids, the events and the client they belong to.
 * */
data class CalculatedAnalyticsData(
    val eventIdList: MutableList<Long>,
    val items: MutableList<EventEntity>,
    val client: ClientEntity
)

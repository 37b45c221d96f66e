package com.pelvinex.mobileEnablement.displayCard.analytics

import org.json.JSONObject

/**
 * Groups analytics events by their client, so that one payload can be built for the group.
 * @param eventIdList ids of the events in this group
 * @param payload JSON payload of this group
 * */
data class AnalyticsRequestGroupByClient(
    val eventIdList: MutableList<Long>,
    val payload: JSONObject
)

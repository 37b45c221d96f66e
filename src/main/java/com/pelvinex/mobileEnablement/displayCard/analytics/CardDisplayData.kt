package com.pelvinex.mobileEnablement.displayCard.analytics

/**
 * The device and app that events come from: the client entry that stored events are grouped under.
 */
data class CardDisplayData(
    val sessionId: String,
    val installer: String,
    val packageName: String,
    val appVersion: String,
    val appName: String,
    val deviceModel: String,
    val deviceName: String?,
    val osVersion: String,
    val country: String,
    val language: String?,
    val platform: String,
    val carrier: String?
)

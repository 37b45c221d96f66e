/*
 * Bundles app, device and package identifiers into one immutable value.
 */
package com.pelvinex.mobileEnablement.displayCard.al

data class AppDeviceInfo(val appId: String, val deviceId: String, val packageName: String)

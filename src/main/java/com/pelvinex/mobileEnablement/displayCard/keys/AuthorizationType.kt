package com.pelvinex.mobileEnablement.displayCard.keys

/** What an [ExpiringToken] authorizes. */
enum class AuthorizationType {
    DEVICE
}

package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The wallets a card can be pushed to: the phone wallet, the Samsung wallet, and click to pay (VCEH).
 */
enum class VPSupportedWalletCode {
    GooglePayPushProvision,
    SamsungPayPushProvision,
    VCEHPushProvision
}

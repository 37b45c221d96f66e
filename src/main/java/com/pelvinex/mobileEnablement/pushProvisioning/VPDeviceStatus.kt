package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Where the card stands on one device of a wallet.
 */
enum class VPDeviceStatus {
    AlreadyProvisioned,
    AlreadyProvisionedAndSetAsDefault,
    ReadyToProvision
}

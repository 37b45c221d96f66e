package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Where a card stands with a wallet.
 */
enum class VPProvisionStatus {
    AlreadyProvisioned,
    AlreadyProvisionedAndSetAsDefault,
    NotAvailable,
    NotInstalled,
    ReadyToProvision,
    WalletAppUpdateAvailable,
    WalletSetupNotCompleted
}

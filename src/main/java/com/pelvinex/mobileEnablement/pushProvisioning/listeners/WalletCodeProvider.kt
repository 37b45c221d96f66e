package com.pelvinex.mobileEnablement.pushProvisioning.listeners

import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningProvider

/** The listener side of the SDK's wallet set-up call, which reports nothing back. */
interface WalletCodeProvider : ProvisioningProvider

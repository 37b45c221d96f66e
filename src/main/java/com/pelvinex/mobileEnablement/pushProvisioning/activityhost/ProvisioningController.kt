/*
 * Adapts a SamsungPayProvisioner to ActivityHost: release() registers the delegate's callbacks and
 * refresh() unregisters them.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.activityhost

import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner

class ProvisioningController(
   private val delegate: SamsungPayProvisioner
) : ActivityHost {
    
    override fun release() {
        delegate.registerCallbacks()
    }

    override fun refresh() {
        delegate.unregisterCallbacks()
    }
}

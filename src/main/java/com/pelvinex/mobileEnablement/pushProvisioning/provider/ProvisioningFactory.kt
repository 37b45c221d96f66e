/*
 * Supplies the ConfirmationHandler: a new SamsungPayProvider on every create call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.provider

class ProvisioningFactory {
    companion object {
        fun create(): ConfirmationHandler {
            return SamsungPayProvider()
        }
    }
}

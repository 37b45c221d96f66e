package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlin.jvm.internal.Ref

/**
 * Coroutine body run by startProvisioning: logs the requested wallet code and
 * hands the event type to the flow of the matching wallet.
 */
internal suspend fun VisaVCEHPushProvisioningInterfaceImpl.startProvisioningBlock(
    request: VPCardProvisioningRequest,
    eventType: Ref.ObjectRef<String>
) {
    Logger.log(StringUtil2.decode("") + request.walletCode)
    when (request.walletCode) {
        VPSupportedWalletCode.GooglePayPushProvision -> {
            handleToken(eventType.element)
        }
        VPSupportedWalletCode.SamsungPayPushProvision -> {
            fetchWallet(eventType.element)
        }
        VPSupportedWalletCode.VCEHPushProvision -> {
            processPair(request.walletName, eventType.element)
        }
        else -> {
        }
    }
}

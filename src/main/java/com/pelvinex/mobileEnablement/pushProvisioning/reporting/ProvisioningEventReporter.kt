package com.pelvinex.mobileEnablement.pushProvisioning.reporting

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ConfirmProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardReference
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.wallet.EventType
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Confirms a wallet's provisioning outcome to the server: the wallet's card or token reference, or
 * the error the wallet gave, with the key from the card's validation and the session's payload.
 */
class ProvisioningEventReporter {

    suspend fun report(
        cardId: String? = null,
        eventType: EventType,
        errorMessage: String? = null,
        sessionId: String
    ): NetworkResult<ConfirmProvisioningResponse> {
        val service = ServiceFactory.createService(ServiceType.ANDROID_CONFIRM_PROVISIONING) as ConfirmProvisioningService
        return service.confirmProvisioning(
            ProvisioningRequest(
                tokenRefId = cardId,
                eventType = eventType.name,
                cardReference = errorMessage?.let { CardReference(it) },
                key = WalletSessionHolder.cardsStore.getCardKey(),
                encPayload = sessionId
            )
        )
    }

    /** Confirms the outcome of the session's card: the wallet's result [id], else the token found for it. */
    suspend fun confirm(id: String?, event: EventType, error: String? = null, tokenReference: String?) =
        report(id ?: tokenReference, event, error, WalletSessionHolder.sessionId)
}

package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import kotlinx.coroutines.CoroutineScope

internal class CardSetupSuspendLambda(private val session: CardEventListener, private val request: CardStorage) {
    // Passes the device id from the request on; the second argument keeps its default.
    suspend fun runSuspend(scope: CoroutineScope) {
        session.updateCard(request.getDeviceId(), null)
    }
}

package com.pelvinex.mobileEnablement.displayCard.loader

import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileEnablement.module.inAppCore.CardSetupSuspendLambda
import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.coroutineScope

/**
 * The configuration load that [ResourceLoader.loadConfigFile] starts: it registers the device with the card
 * service of [environment], keeps the credentials that the registration hands back in the card storage, and
 * reports the outcome as an [InAppState]: [InAppState.Ready] once registered, [InAppState.Resolved] with the error.
 */
internal class ConfigFileRequest(
    environment: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration,
    private val onState: (InAppState) -> Unit
) : CardCallback {
    private val card = DisplayCardFactory.createCard(environment, httpConfiguration, this)

    suspend fun start(storage: CardStorage) {
        coroutineScope { CardSetupSuspendLambda(card, storage).runSuspend(this) }
    }

    override fun onHide(listener: CardEventListener) {
        onState(InAppState.Ready)
    }

    override fun onShowWith(listener: CardEventListener, error: DisplayCardError) = onState(InAppState.Resolved(error))

    override fun onHideWith(listener: CardEventListener, error: DisplayCardError) = onState(InAppState.Resolved(error))

    override fun onDismiss(listener: CardEventListener) = Unit
}

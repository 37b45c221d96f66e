package com.pelvinex.mobileEnablement.displayCard.factory

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.integrity.IntegrityChecker
import com.pelvinex.mobileEnablement.displayCard.session.ClientSession
import com.pelvinex.mobileEnablement.displayCard.session.ServiceSettings
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Factory for creating ClientSession instances.
 */
object ServiceFactory {

    /**
     * Creates a ClientSession implementation.
     *
     * @param context Application context
     * @param environmentConfig Environment configuration
     * @param httpConfiguration HTTP configuration
     * @param settings Service settings
     * @param dispatcher Coroutine dispatcher
     * @return ClientSession implementation
     */
    fun createService(
        context: Context,
        environmentConfig: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration,
        settings: ServiceSettings,
        dispatcher: CoroutineDispatcher
    ): ClientSession {
        return IntegrityChecker(
            context,
            environmentConfig,
            httpConfiguration,
            settings,
            dispatcher
        )
    }
}

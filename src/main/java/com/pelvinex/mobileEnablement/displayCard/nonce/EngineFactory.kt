/*
 * Builds a CardSession by passing the environment configuration, the HTTP configuration and the
 * result handler to a new NonceCardSession, so each call to create returns a separate session.
 */
package com.pelvinex.mobileEnablement.displayCard.nonce

import com.pelvinex.mobileEnablement.displayCard.api.CardSession
import com.pelvinex.mobileEnablement.displayCard.api.NonceResultHandler
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

object EngineFactory {
    fun create(configuration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration, handler: NonceResultHandler): CardSession {
        return NonceCardSession(configuration, httpConfiguration,handler)
    }
}

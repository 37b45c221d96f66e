package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/**
 * Holds the environment and HTTP configuration of the current session.
 */
object SessionDataHolder {
    lateinit var environmentConfiguration: EnvironmentConfiguration
        private set

    lateinit var httpConfiguration: HttpConfiguration
        private set

    @Synchronized
    fun configure(environmentConfiguration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) {
        this.environmentConfiguration = environmentConfiguration
        this.httpConfiguration = httpConfiguration
    }

    // The same environment under the names that the session's settings read it by.
    fun getSessionData(): EnvironmentConfiguration = environmentConfiguration

    fun getConfiguration(): EnvironmentConfiguration = environmentConfiguration

}

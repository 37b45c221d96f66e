/*
 * Declares what a config provider offers: clearing config and session data, and reading context,
 * identifiers, environment and HTTP settings.
 */
package com.pelvinex.mobileEnablement.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/**
 * Interface used to define config related methods.
 */
interface VisaInAppConfigInterface {
    fun clearAppConfig()
    fun clearSessionData()

    fun getApplicationContext(): Context
    fun getCorrelationId(): String
    fun getDeviceId(): String
    fun getEnvironment(): String

    /**
     * Callers that omit refresh pass false, and implementations inherit this default and cannot
     * declare their own.
     */
    fun getEnvironmentConfiguration(refresh: Boolean = false): EnvironmentConfiguration
    fun getHttpConfiguration(): HttpConfiguration
}

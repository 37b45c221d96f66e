package com.pelvinex.mobileEnablement.inAppCore

import com.pelvinex.mobileEnablement.displayCard.analytics2.AnalyticsBootstrap

/**
 * The factory of Visa In-App Core
 *
 * @see VisaInAppCoreInterface
 */
object VisaInAppCoreInterfaceFactory {

    /**
     * Gets the In-App Core interface object
     *
     * @param listener The Visa In-App Core callback listener.
     * @return The Visa In-App Core interface
     */
    fun createCoreInterface(listener: VisaInAppCoreListener): VisaInAppCoreInterface =
        AnalyticsBootstrap(listener)

    /** The Visa In-App Configuration object */
    lateinit var visaInAppSdkConfigInterface: VisaInAppConfigInterface
        private set

    /**
     * Registers the In-App SDK configuration.
     *
     * @param visaInAppSdkConfigInterface The In-App Configuration object
     * @see VisaInAppConfigInterface
     */
    fun registerVisaInAppSdkConfigInterface(visaInAppSdkConfigInterface: VisaInAppConfigInterface) {
        this.visaInAppSdkConfigInterface = visaInAppSdkConfigInterface
    }
}

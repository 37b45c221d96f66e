package com.pelvinex.mobileEnablement.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The public entry point for the Visa Mobile Enablement In-App Core SDK.
 *
 * Configure the SDK with [configure], then collect [isDeviceRegistrationSuccess]
 * to receive a signal upon successful device registration.
 */
public class VisaInAppCore {

    /**
     * Collection of methods for configuring the SDK and receiving device state.
     */
    public companion object {

        /**
         * Configures the Visa Mobile Enablement SDK.
         *
         * @param context The application context.
         * @param config The In-App configuration.
         */
        public fun configure(context: Context, config: VisaInAppConfig) = InAppSdkManager.initialize(context, config)

        /**
         * A stream that emits `true` whenever the registration state is [InAppState.Ready].
         */
        public fun isDeviceRegistrationSuccess(): Flow<Boolean> {
            return InAppSdkManager.readOnlyState
                .filter { it == InAppState.Ready }
                .map { true }
        }
    }
}

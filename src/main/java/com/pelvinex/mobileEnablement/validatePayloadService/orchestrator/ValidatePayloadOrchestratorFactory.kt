/*
 * Builds the validate-payload orchestrator from environment and HTTP settings, returning it as the
 * interface type so callers never reference the implementation class.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.orchestrator

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

object ValidatePayloadOrchestratorFactory {
    fun createValidatePayloadOrchestrator(
        environmentConfiguration: EnvironmentConfiguration,
        httpConfiguration: HttpConfiguration
    ): ValidatePayloadOrchestrator {
        // A new implementation instance is created on each call, with both configurations passed
        // through unchanged.
        return ValidatePayloadOrchestratorImpl(
            environmentConfiguration,
           httpConfiguration
        )
    }
}

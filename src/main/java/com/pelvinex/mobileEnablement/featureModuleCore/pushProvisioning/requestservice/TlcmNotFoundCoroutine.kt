/*
 * Reports the TLCMDetailsNotFoundInPaySdk failure: runInScope fetches the object from
 * provider.provider(), then hands it the mapped error through getTokenDetailsFailure.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.TokenDetailsItem
import kotlinx.coroutines.CoroutineScope

internal class TlcmNotFoundCoroutine(
    private val provider: TokenDetailsItem
) {

    suspend fun runInScope(scope: CoroutineScope) {
        val result = provider.provider()
        // The error is built only after the provider call returns, so an exception from provider()
        // skips the mapping.
        val error = ErrorMapper.fromNetworkError(VPErrorType.TLCMDetailsNotFoundInPaySdk)
        result.getTokenDetailsFailure(error)
    }
}

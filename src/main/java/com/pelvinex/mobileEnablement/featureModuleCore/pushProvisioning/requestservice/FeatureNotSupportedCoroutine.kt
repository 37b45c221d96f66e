/*
 * Reports the TLCMFeatureNotSupported failure: runInScope takes the object returned by
 * provider.provider() and passes it the error that ErrorMapper.fromNetworkError builds for that
 * type.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.items.TokenDetailsItem
import kotlinx.coroutines.CoroutineScope

internal class FeatureNotSupportedCoroutine(
    private val provider: TokenDetailsItem
) {

    suspend fun runInScope(scope: CoroutineScope) {
        val result = provider.provider()
        result.getTokenDetailsFailure(ErrorMapper.fromNetworkError(VPErrorType.TLCMFeatureNotSupported))
    }
}

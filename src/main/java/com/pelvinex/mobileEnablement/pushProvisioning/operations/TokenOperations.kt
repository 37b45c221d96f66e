/*
 * Bridges the provisioning feature's token calls onto the SDK's TLCM interface: it turns plug
 * requests into SDK request objects, issues them, and relays the listener results through the
 * caller's callbacks. Both operations share one lazily created TLCM interface, so the SDK factory
 * is not touched until the first call. Failures on either path go through ErrorMapper, and
 * token-detail responses are rebuilt as a TokenDetailList. Nothing is returned directly; the
 * caller learns the outcome only from the callback.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.operations

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.feature.DetailsCallback
import com.pelvinex.mobileEnablement.pushProvisioning.feature.ProvisionFeature
import com.pelvinex.mobileEnablement.pushProvisioning.feature.StatusCallback
import com.pelvinex.mobileEnablement.pushProvisioning.mapper.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenOperation
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterfaceFactory
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenMetaData
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest

class TokenOperations : ProvisionFeature {

    /**
     * Created on first access with lazy's default synchronized mode, so concurrent first calls
     * still get a single interface per TokenOperations instance.
     */
    private val tlcmLazy = lazy { VisaTLCMInterfaceFactory.INSTANCE.createTLCMInterface() }
    private val tlcmInterface get() = tlcmLazy.value
    override fun getServiceId(): String {
        // The id is decoded again on every call rather than cached.
        return StringDecoder.decodeStringSecure("18797")
    }

    override fun listTokenDetails(request: TLCMPlugTokenDetailsRequest, callback: DetailsCallback) {
        // When request.metaData is null, the wallet account id and tag both reach the SDK as null
        // instead of the call being rejected here.
        tlcmInterface.listTokenDetails(
            VTLListTokenDetailsRequest(request.encPayload,
            VTLTokenMetaData(request.metaData?.clientWalletAccountId, request.metaData?.clientWalletTag)),
            object : VTLTokenDetailsListener {
                override fun listTokenDetailsFailure(vtlcmi: VisaTLCMInterface, e: VTLError) {
                    // The SDK error is mapped first, so DetailsCallback receives a TLCMPlugError
                    // and never the raw VTLError.
                    callback.getTokenDetailsFailure(ErrorMapper.mapError(e))
                }

                override fun listTokenDetailsSuccess(
                    vtlcmi: VisaTLCMInterface,
                    result: VTLTokenDetailsResponse
                ) {
                    callback.getTokenDetailsSuccess(convertDetails(result))
                }

                // Keeps only the reference id, requestor id and name, status and type of each
                // response entry. An empty response yields an empty TokenDetailList, which is
                // still reported as a success.
                private fun convertDetails(result: VTLTokenDetailsResponse): TokenDetailList {
                    val tokenDetailList = TokenDetailList()
                    result.forEach {
                        val tokenReferenceId = it.tokenReferenceId
                        val tokenRequestorId = it.tokenRequestorId
                        val tokenRequestorName = it.tokenRequestorName
                        val tokenStatus = it.tokenStatus
                        val tokenType = it.tokenType
                        val plugTokenRequest = TLCMPlugTokenRequest(
                            requestorId = tokenRequestorId,
                            requestorName = tokenRequestorName,
                            referenceId = tokenReferenceId,
                            type = tokenType,
                            status = tokenStatus
                        )
                        tokenDetailList.add(plugTokenRequest)
                    }
                    return tokenDetailList
                }
            })

    }

    override fun updateTokenStatus(operation: TLCMPlugTokenOperation, callback: StatusCallback) {
        // Arguments are positional and must match the SDK request constructor order: wallet
        // account id, token reference id, status, reason code, detail.
        tlcmInterface.updateTokenStatus(
            VTLUpdateTokenStatusRequest(operation.getWalletAccountId(),
                operation.getTokenReferenceId(),
                operation.getStatus(),
                operation.getReasonCode(),
                operation.getDetail()), object : VTLUpdateTokenStatusListener {
                override fun updateTokenStatusFailure(vtlcmi: VisaTLCMInterface, e: VTLError) {
                    callback.updateTokenStatusFailure(ErrorMapper.mapError(e))
                }

                // The SDK reports success without data, so the caller receives only the signal.
                override fun updateTokenStatusSuccess(vtlcmi: VisaTLCMInterface) {
                    callback.updateTokenStatusSuccess()
                }
            })
    }
}

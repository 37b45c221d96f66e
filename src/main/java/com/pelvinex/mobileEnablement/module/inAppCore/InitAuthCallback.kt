/*
 * Turns the outcome of a nonce request into initialization callbacks on the listener. On error it
 * logs and reports a DeviceAuthorizationFailed error that ErrorMapper builds around the network
 * error. On a nonce it logs, saves the encrypted nonce through Analytics and reports success
 * carrying that same value.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.api.CardSession
import com.pelvinex.mobileEnablement.displayCard.api.NonceResultHandler
import com.pelvinex.mobileEnablement.displayCard.decrypt.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.errors.ErrorMapper
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

class InitAuthCallback internal constructor(
    private val listener: VisaInAppCoreListener,
    private val viaInterface: VisaInAppCoreInterface
) : NonceResultHandler {
    override fun onError(session: CardSession, error: NetworkError) {
        Logger.log(StringDecoder.decode("19473") + error)
        // Both callbacks pass back the viaInterface given at construction alongside their result.
        listener.initializationFailure(
            viaInterface,
            ErrorMapper.createError(VICErrorType.DeviceAuthorizationFailed, error)
        )
    }

    override fun onNonce(session: CardSession, nonce: EncryptedNonce) {
        Logger.log(StringDecoder.decode("19474") + nonce)
        // The same encNonce is both saved and wrapped in VICInitResponse, so Analytics and the
        // listener receive one value.
        Analytics.saveNonce(nonce.encNonce)
        listener.initializationSuccess(viaInterface, VICInitResponse(nonce.encNonce))
    }
}

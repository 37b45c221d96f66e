/*
 * Receives the end of a CardSession's nonce request: either the encrypted nonce or the network
 * error, each together with the session that asked.
 */
package com.pelvinex.mobileEnablement.displayCard.api

import com.pelvinex.mobileEnablement.displayCard.decrypt.EncryptedNonce
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/** Hears how a [CardSession]'s nonce request ended. */
interface NonceResultHandler {
    fun onNonce(session: CardSession, nonce: EncryptedNonce)

    fun onError(session: CardSession, error: NetworkError)
}

/*
 * Sealed set of wallet states, so a when over it can cover every case without an else branch.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import app.strings.StringDecoder

sealed class WalletState {
    object Idle : WalletState()

    data class Success(val walletId: String) : WalletState() {
        /**
         * The prefix comes from StringDecoder and the id follows unchanged.
         */
        override fun toString(): String = StringDecoder.decodeStringSecure("20157") + walletId + ")"
    }

    data class ErrorRetrievingWallet(val reason: String) : WalletState() {
        override fun toString(): String =
            "ErrorRetrievingWallet(reason=" + reason + StringDecoder.decodeStringSecure("20034")
    }
}

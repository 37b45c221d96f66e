package com.pelvinex.mobileEnablement.pushProvisioning.wallets

/**
 * Told how a supported-wallets call that a screen waits on has ended.
 */
interface WalletRequestCallback {
    fun onError()

    fun onSuccess()
}

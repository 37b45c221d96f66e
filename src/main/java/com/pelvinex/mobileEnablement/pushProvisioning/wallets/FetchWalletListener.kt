package com.pelvinex.mobileEnablement.pushProvisioning.wallets

/**
 * Told when a wallet fetch that a spinner screen waits on has finished, so the screen can close.
 */
interface FetchWalletListener {
    fun onDismiss()
}

package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import com.google.android.gms.tapandpay.issuer.TokenInfo

/**
 * The answer to listing the wallet's tokens.
 */
interface TokenCallback {
    fun onTokensLoaded(tokenList: List<TokenInfo>)

    fun onError()
}

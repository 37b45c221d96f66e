/*
 * Splits the outcome of a token listing in two: success carries the listed tokens, failure carries
 * the token life-cycle error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.feature

import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TokenDetailList

/**
 * The answer to listing a card's tokens.
 */
interface DetailsCallback {
    fun getTokenDetailsSuccess(tokenDetailList: TokenDetailList)

    fun getTokenDetailsFailure(error: TLCMPlugError)
}

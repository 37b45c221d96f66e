package com.pelvinex.mobileEnablement.pushProvisioning.tlcm

/**
 * The tokens the token life-cycle service lists for a card.
 */
class TokenDetailList : ArrayList<TLCMPlugTokenRequest>()

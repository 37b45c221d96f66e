package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * The card's tokens, as listTokenDetails reports them.
 */
class VTLTokenDetailsResponse : ArrayList<VTLTokenDetails>()

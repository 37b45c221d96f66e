package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.feature.DetailsCallback

/**
 * The answer to a token life-cycle lookup of the card's tokens.
 */
abstract class TokenDetailsCallback : DetailsCallback

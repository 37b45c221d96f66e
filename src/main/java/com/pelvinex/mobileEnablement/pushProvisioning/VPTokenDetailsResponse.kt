/*
 * Holds a token's status as a plain string, not a typed value.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPTokenDetailsResponse(val tokenStatus: String)

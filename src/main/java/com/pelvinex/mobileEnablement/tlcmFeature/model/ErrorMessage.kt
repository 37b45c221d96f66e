/*
 * Serializable value pairing a nullable message with a non-null location string.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

import java.io.Serializable

data class ErrorMessage(
    val message: String?,
    val location: String
): Serializable

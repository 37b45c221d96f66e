/*
 * Holds an API error as a Serializable value; reason and errorMessages may be null.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

import java.io.Serializable

data class APIErrorDetail(
    val httpStatus: String,
    val message: String,
    val reason: String?,
    val correlationId: String,
    val requestId: String,
    val errorMessages: List<ErrorMessage>?
): Serializable

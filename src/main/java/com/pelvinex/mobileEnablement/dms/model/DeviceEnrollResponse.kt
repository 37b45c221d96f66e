package com.pelvinex.mobileEnablement.dms.model

import java.io.Serializable

/** Answer to the device enrollment: the subject the device now is and its registered keys. */
data class DeviceEnrollResponse(
    val subjectId: String,
    val clientId: String? = null,
    val subjectKeys: List<SubjectKey> = emptyList()
) : Serializable

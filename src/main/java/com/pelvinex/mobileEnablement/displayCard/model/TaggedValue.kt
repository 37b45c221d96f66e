package com.pelvinex.mobileEnablement.displayCard.model

/** The enrolled device's identifiers: its subject, its key id and its client id. */
data class TaggedValue(val subjectId: String, val keyId: String, val clientId: String?)

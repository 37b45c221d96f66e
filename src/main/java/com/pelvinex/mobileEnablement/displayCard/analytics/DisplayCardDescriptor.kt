/*
 * Describes a display card by id and type, with a label and description that may be null.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics

class DisplayCardDescriptor(
    val id: String,
    val type: String,
    val label: String?,
    val description: String?
)

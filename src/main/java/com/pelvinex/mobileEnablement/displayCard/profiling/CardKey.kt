/*
 * Pairs a CardType with an optional label; both fields stay mutable.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

data class CardKey(@JvmField var type: CardType, @JvmField var label: String? = null)

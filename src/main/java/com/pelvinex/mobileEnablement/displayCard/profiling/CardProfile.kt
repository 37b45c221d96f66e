/*
 * Result of one profiling run: a token plus its CardKey status.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

data class CardProfile(val token: String, val profilingStatus: CardKey)

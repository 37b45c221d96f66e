/*
 * Lists a closed set of in-app states, so a Kotlin `when` over them can cover every case without
 * `else`.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError

/**
 * In-app states; [Resolved] carries a [DisplayCardError].
 */
sealed class InAppState {
    object Idle : InAppState()
    object Loading : InAppState()
    object Ready : InAppState()
    class Resolved(val state: DisplayCardError) : InAppState()
}

/*
 * Declares show, hide and dismiss callbacks, each with an error variant; onShow and onDismissWith
 * default to no-ops, so implementers must supply the other four.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

interface CardCallback {
    fun onShow(listener: CardEventListener)
        = Unit

    fun onShowWith(listener: CardEventListener, error: DisplayCardError)

    fun onHide(listener: CardEventListener)
    fun onHideWith(listener: CardEventListener, error: DisplayCardError)

    fun onDismiss(listener: CardEventListener)
    fun onDismissWith(listener: CardEventListener, error: DisplayCardError)
        = Unit
}

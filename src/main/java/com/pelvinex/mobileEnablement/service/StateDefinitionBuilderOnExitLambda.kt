/*
 * Wraps a two-argument listener as a Function2, forwarding both arguments in order.
 */
package com.pelvinex.mobileEnablement.service

internal class StateDefinitionBuilderOnExitLambda(private val listener: (Any, Any) -> Unit) : Function2<Any, Any, Unit> {
    override fun invoke(p1: Any, p2: Any) {
        listener(p1, p2)
    }

}

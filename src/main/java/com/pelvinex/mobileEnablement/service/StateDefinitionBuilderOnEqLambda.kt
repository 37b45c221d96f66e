/*
 * Predicate returning true only when its argument equals the captured v.
 */
package com.pelvinex.mobileEnablement.service

class StateDefinitionBuilderOnEqLambda(private val v: Any) : Function1<Any, Boolean> {
    override fun invoke(p1: Any): Boolean {
        return p1 == v
    }

}

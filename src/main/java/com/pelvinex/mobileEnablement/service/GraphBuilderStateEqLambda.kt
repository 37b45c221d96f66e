/*
 * Predicate returning true only when its argument equals the captured target.
 */
package com.pelvinex.mobileEnablement.service

class GraphBuilderStateEqLambda(private val target: Any) : Function1<Any, Boolean> {
    override fun invoke(p1: Any): Boolean {
        return p1 == target
    }

}

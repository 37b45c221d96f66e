/*
 * Predicate returning true only when its argument equals the stored value.
 */
package com.pelvinex.mobileEnablement.service

class MatcherCompanionEqLambda(private val value: Any) : Function1<Any, Boolean> {
    override fun invoke(p1: Any): Boolean {
        return p1 == value
    }

}

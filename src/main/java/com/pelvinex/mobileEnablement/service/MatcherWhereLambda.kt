/*
 * Wraps predicate p as a Function1 that forwards each argument unchanged.
 */
package com.pelvinex.mobileEnablement.service

internal class MatcherWhereLambda(private val p: (Any) -> Boolean) : Function1<Any, Boolean> {
    override fun invoke(p1: Any): Boolean {
        return p(p1)
    }

}

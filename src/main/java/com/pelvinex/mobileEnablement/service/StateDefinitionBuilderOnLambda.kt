/*
 * Wraps f as a Function2 that passes both arguments through and returns the StateMachine
 * TransitionTo that f produces.
 */
package com.pelvinex.mobileEnablement.service

import com.tinder.StateMachine

internal class StateDefinitionBuilderOnLambda(private val f: (Any, Any) -> StateMachine.Graph.State.TransitionTo<Any, Any>) : Function2<Any, Any, StateMachine.Graph.State.TransitionTo<Any, Any>> {
    override fun invoke(p1: Any, p2: Any): StateMachine.Graph.State.TransitionTo<Any, Any> {
        return f(p1, p2)
    }

}

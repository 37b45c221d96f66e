/*
 * Starts and ends an analytics session as Kotlin suspend calls, where each call's result comes
 * back through the continuation passed in.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionLifecycle {
    @Nullable
    Object startSession(@NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object endSession(@NotNull Continuation<? super Unit> $completion);
}

/*
 * Starts and stops an in-app session as Kotlin suspend calls, and each call's completion is
 * reported through the continuation passed in.
 */
package com.pelvinex.mobileEnablement.module.inAppCore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InAppSessionController {
    @Nullable
    Object startInAppSession(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object stopInAppSession(@NotNull Continuation<? super Unit> continuation);
}

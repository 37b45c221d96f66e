/*
 * Core in-app contract that exposes a listener and an initialize call in Kotlin suspend form,
 * which completes with Unit through the continuation.
 */
package com.pelvinex.mobileEnablement.inAppCore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VisaInAppCoreInterface {
    @JvmName(name = "getListener")
    @NotNull VisaInAppCoreListener getListener();
    @Nullable Object initialize(@NotNull Continuation<? super Unit> cont);
}

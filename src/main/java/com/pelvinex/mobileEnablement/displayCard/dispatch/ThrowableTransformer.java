/*
 * Single-method hook that maps a possibly null Throwable to another Throwable or to null.
 */
package com.pelvinex.mobileEnablement.displayCard.dispatch;

import org.jetbrains.annotations.Nullable;

public interface ThrowableTransformer {
    @Nullable Throwable transform(@Nullable Throwable throwable);
}

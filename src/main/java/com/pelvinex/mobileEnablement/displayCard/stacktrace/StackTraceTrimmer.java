/*
 * ThrowableTransformer that caps a throwable's stack trace at maxDepth frames, keeping the top and
 * bottom frames and dropping the middle. It edits the given throwable in place and returns that
 * same object, and null input gives null.
 */
package com.pelvinex.mobileEnablement.displayCard.stacktrace;

import com.pelvinex.mobileEnablement.displayCard.dispatch.ThrowableTransformer;

import org.jetbrains.annotations.Nullable;

public final class StackTraceTrimmer implements ThrowableTransformer {
    private final int maxDepth;

    public StackTraceTrimmer(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    public @Nullable Throwable transform(@Nullable Throwable throwable) {
        Throwable result = throwable;
        if (result != null) {
            // Traces at or below maxDepth pass through untouched.
            if (result.getStackTrace().length > maxDepth) {
                // Example: maxDepth 5 on a 12-frame trace gives head 2 and tail 3, so the result
                // holds frames 0 to 2 followed by frames 10 and 11.
                int head = maxDepth / 2;
                int tail = maxDepth - head;
                StackTraceElement[] newStackTrace = new StackTraceElement[maxDepth];
                System.arraycopy(result.getStackTrace(), 0, newStackTrace, 0, tail);
                System.arraycopy(
                        result.getStackTrace(),
                        result.getStackTrace().length - head,
                        newStackTrace,
                        tail,
                        head
                );
                result.setStackTrace(newStackTrace);
            }
            return result;
        } else {
            return null;
        }
    }
}

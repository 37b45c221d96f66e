/*
 * Callback given a response's version, override flag, status code, optional message and headers.
 */
package com.pelvinex.mobileFoundation.dataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResponseInterceptor {
    void onResponse(@NotNull String version, boolean override, int statusCode, @Nullable String message, @NotNull Headers headers);
}

package com.dalsalio.internal.rl.profiling;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * Turns the profiling server's configuration payload into its XML text. The payload is taken as
 * UTF-8 text; the organisation and session arguments are unused.
 */
public final class PayloadDecoder {

    private PayloadDecoder() {
    }

    @Nullable
    public static String decode(@Nullable byte[] payload, @Nullable String orgId, @Nullable String sessionId) {
        return payload == null ? null : new String(payload, StandardCharsets.UTF_8);
    }
}

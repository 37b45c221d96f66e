package com.dalsalio.internal.rl.profiling;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * Turns the profiling server's configuration payload into its XML text. The payload is UTF-8
 * text; the organisation and session it was sent for need no further decoding.
 */
public final class PayloadDecoder {

    private PayloadDecoder() {
    }

    @Nullable
    public static String decode(@Nullable byte[] payload, @Nullable String orgId, @Nullable String sessionId) {
        return payload == null ? null : new String(payload, StandardCharsets.UTF_8);
    }
}

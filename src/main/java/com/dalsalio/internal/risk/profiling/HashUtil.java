package com.dalsalio.internal.risk.profiling;

import com.dalsalio.internal.rl.profiling.NativeGatherer;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * MD5 of a text, in hex.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** Null stays null; the native library hashes when it is loaded. */
    @Nullable
    public static String hash(@Nullable String value) {
        if (value == null) {
            return null;
        }
        String hash = NativeGatherer.getInstance().md5Hash(value);
        return hash != null ? hash : StringHelper.hexDigest("MD5", value.getBytes(StandardCharsets.UTF_8));
    }
}

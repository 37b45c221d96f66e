package com.dalsalio.internal.rl.tmxprofilingconnections;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nullable;

/**
 * The digest that certificate pins are compared by, and its text form for the log.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static boolean hasContent(@Nullable String value) {
        return value != null && !value.isEmpty();
    }

    /** The SHA-256 of the data; null when there is no data. */
    @Nullable
    public static byte[] digest(@Nullable byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

package com.dalsalio.internal.risk.profiling;

import com.dalsalio.internal.rl.profiling.NativeGatherer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * String checks, hashes and URL encoding. The native library does the hashing and encoding when it
 * is loaded; otherwise the platform does.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable String value) {
        return !isNullOrEmpty(value);
    }

    /** The SHA-1 of the bytes, in hex. */
    public static String hash(byte[] data) {
        String hash = NativeGatherer.getInstance().encodeSha1Hex(data);
        return hash != null ? hash : hexDigest("SHA-1", data);
    }

    /** The SHA-256 of the bytes, in hex. */
    public static String hashId(byte[] data) {
        String hash = NativeGatherer.getInstance().encodeSha256Hex(data);
        return hash != null ? hash : hexDigest("SHA-256", data);
    }

    public static String urlEncode(String value) {
        String encoded = NativeGatherer.getInstance().urlEncode(value);
        if (encoded != null) {
            return encoded;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the bytes in lower-case hex. */
    public static String hexDigest(String algorithm, byte[] data) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }
}

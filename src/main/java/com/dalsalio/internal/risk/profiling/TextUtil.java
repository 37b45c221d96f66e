/*
 * Provides small text helpers: checks for null, empty and blank text, random lowercase letters and
 * digits, and Base64 of bytes or UTF-8 text. The random text comes from the native library when it
 * supplies one, and otherwise from a shared SecureRandom.
 */
package com.dalsalio.internal.risk.profiling;

import android.util.Base64;

import com.dalsalio.internal.rl.profiling.NativeGatherer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.annotation.Nullable;

/**
 * Text checks, random text and Base64 encoding.
 */
public final class TextUtil {

    /**
     * 36 characters, so each character in the fallback path is one of 36, each with equal chance.
     */
    private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Shared by every call instead of being created per string.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private TextUtil() {
    }

    public static boolean isEmptyString(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(@Nullable String value) {
        // Whitespace counts as blank: "  " is blank here but not empty for isEmptyString.
        return value == null || value.trim().isEmpty();
    }

    /** Random letters and digits; the native library makes them when it is loaded. */
    public static String randomString(int length) {
        String random = NativeGatherer.getInstance().getRandomString(length);
        // Only null triggers the fallback; a non-null native string is returned as is, without
        // checking its length.
        if (random != null) {
            return random;
        }
        // A length of zero skips the loop and gives "".
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
        }
        return text.toString();
    }

    public static String encodeBytes(byte[] data) {
        // NO_WRAP keeps the output on one line without a trailing newline; for example, "hi"
        // encodes to "aGk=".
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeString(String value) {
        return encodeBytes(value.getBytes(StandardCharsets.UTF_8));
    }
}

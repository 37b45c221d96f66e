package com.dalsalio.internal.rl.tmxprofilingconnections;

import java.util.MissingResourceException;

/**
 * Looks up the hidden strings of the profiling connections by their encoded text and key characters.
 *
 * <p>The plain strings are hidden: their table is not part of the project, so every lookup finds
 * nothing and fails with a MissingResourceException that names the key it was given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded, char first, char second) {
        throw notFound(encoded, first, second);
    }

    public static String decode2(String encoded, char first, char second) {
        throw notFound(encoded, first, second);
    }

    public static String decodeExtended(String encoded, char first, char second, char third) {
        throw notFound(encoded, first, second, third);
    }

    public static String decode3(String encoded, char first, char second, char third) {
        throw notFound(encoded, first, second, third);
    }

    private static MissingResourceException notFound(String encoded, char... keys) {
        StringBuilder key = new StringBuilder(String.valueOf(encoded));
        for (char c : keys) {
            key.append(':').append(Integer.toHexString(c));
        }
        return new MissingResourceException("Hidden string not found", StringDecoder.class.getName(), key.toString());
    }
}

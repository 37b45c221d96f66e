package com.dalsalio.internal.risk.profiling;

import java.util.MissingResourceException;

/**
 * Looks up the hidden class and method names of the platform checks by their encoded text and key characters.
 *
 * <p>The plain strings are hidden: their table is not part of the project, so every lookup finds
 * nothing and fails with a MissingResourceException that names the key it was given.
 */
public final class StringAssembler {

    private StringAssembler() {
    }

    public static String assembleTwo(String encoded, char first, char second) {
        throw notFound(encoded, first, second);
    }

    public static String assembleThree(String encoded, char first, char second, char third) {
        throw notFound(encoded, first, second, third);
    }

    private static MissingResourceException notFound(String encoded, char... keys) {
        StringBuilder key = new StringBuilder(String.valueOf(encoded));
        for (char c : keys) {
            key.append(':').append(Integer.toHexString(c));
        }
        return new MissingResourceException("Hidden string not found", StringAssembler.class.getName(), key.toString());
    }
}

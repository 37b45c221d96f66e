package com.dalsalio.internal.rl.profiling;

import javax.annotation.Nullable;

/**
 * Null-safe checks and trimming of text.
 */
public final class StringChecks {

    private StringChecks() {
    }

    public static boolean isNotEmpty(@Nullable String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isNonEmpty(@Nullable String value) {
        return isNotEmpty(value);
    }

    /** Whether the id is set: not empty and not only zeros and dashes. */
    public static boolean isValid(@Nullable String id) {
        return isNotEmpty(id) && !id.matches("[0-]+");
    }

    /** The text cut to at most the length; null stays null. */
    @Nullable
    public static String truncate(@Nullable String value, int maxLength) {
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}

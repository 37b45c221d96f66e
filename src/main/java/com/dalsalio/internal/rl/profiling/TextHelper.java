package com.dalsalio.internal.rl.profiling;

import java.util.List;

/**
 * Joins text.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** The values joined with the separator, leaving out null and, when asked, empty values. */
    public static String join(List<String> values, String separator, boolean skipEmpty) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (value == null || (skipEmpty && value.isEmpty())) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(value);
        }
        return joined.toString();
    }
}

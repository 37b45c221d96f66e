package com.dalsalio.internal.risk.profiling;

import javax.annotation.Nullable;

/**
 * Text helpers of the collectors.
 */
public final class Strings {

    private static final String PERMISSION_PREFIX = "android.permission.";

    private Strings() {
    }

    /** The value URL-encoded; null stays null. */
    @Nullable
    public static String encode(@Nullable String value) {
        return value == null ? null : StringHelper.urlEncode(value);
    }

    /** Replaces the first, or every, occurrence of target; null stays null. */
    @Nullable
    public static String replace(@Nullable String value, String target, String replacement, boolean all) {
        if (value == null || target.isEmpty()) {
            return value;
        }
        if (all) {
            return value.replace(target, replacement);
        }
        int index = value.indexOf(target);
        return index < 0 ? value : value.substring(0, index) + replacement + value.substring(index + target.length());
    }

    /** Whether the text is one permission name, such as android.permission.CAMERA. */
    public static boolean isValidPermission(@Nullable String value) {
        return value != null && value.startsWith(PERMISSION_PREFIX) && value.length() > PERMISSION_PREFIX.length()
                && !value.trim().contains(" ");
    }
}

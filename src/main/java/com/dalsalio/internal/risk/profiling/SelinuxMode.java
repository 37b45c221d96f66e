package com.dalsalio.internal.risk.profiling;

import java.util.Locale;

/**
 * SELinux modes in the order of the native mode values (0 to 4).
 */
public enum SelinuxMode {
    NOT_CHECKED,
    UNKNOWN,
    NONE,
    ENFORCING,
    PERMISSIVE;

    public String identifier() {
        return name().toLowerCase(Locale.US);
    }
}

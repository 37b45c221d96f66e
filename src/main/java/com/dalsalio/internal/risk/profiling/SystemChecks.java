package com.dalsalio.internal.risk.profiling;

import javax.annotation.Nullable;

/**
 * System state checks that report a value only when they find one.
 */
public final class SystemChecks {

    private SystemChecks() {
    }

    /**
     * The SELinux mode's identifier when SELinux is enforcing or permissive; null when it is absent
     * or its state cannot be read.
     */
    @Nullable
    public static String getSelinuxModeValue() {
        SelinuxMode mode = SelinuxModeReader.getMode();
        return mode == SelinuxMode.ENFORCING || mode == SelinuxMode.PERMISSIVE ? mode.identifier() : null;
    }
}

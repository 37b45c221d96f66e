/*
 * Top-level accessor that returns the in-app configuration held by the InAppSdkManager singleton,
 * which may be null.
 */
package com.pelvinex.mobileEnablement.module.inAppCore;

import org.jetbrains.annotations.Nullable;

public final class SessionDataHolderKt {

    @Nullable
    public static final InAppConfig getInAppConfig() {
        return InAppSdkManager.INSTANCE.getInAppConfig();
    }
}

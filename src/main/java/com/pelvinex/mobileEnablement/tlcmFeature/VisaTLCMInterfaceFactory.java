/*
 * Singleton factory for the token lifecycle interface: the private constructor leaves INSTANCE as
 * the only factory, and each createTLCMInterface call builds a new TokenLifecycleManager rather
 * than reusing one.
 */
package com.pelvinex.mobileEnablement.tlcmFeature;

import com.pelvinex.mobileEnablement.pushProvisioning.tokenCallbacks.TokenLifecycleManager;

import org.jetbrains.annotations.NotNull;

public final class VisaTLCMInterfaceFactory {
    @NotNull
    public static final VisaTLCMInterfaceFactory INSTANCE = new VisaTLCMInterfaceFactory();

    private VisaTLCMInterfaceFactory() {
    }

    @NotNull
    public final VisaTLCMInterface createTLCMInterface() {
        return new TokenLifecycleManager();
    }
}

package com.pelvinex.mobileEnablement.inAppCore;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for Initialization for Visa In-App Digitalization Services
 */
public interface VisaInAppCoreListener {
    /**
     * Invoked when Init succeed
     *
     * @param sdk      In-App Core SDK interface
     * @param response successful inAppCore init response data
     */
    void initializationSuccess(@NotNull VisaInAppCoreInterface sdk,
                               @NotNull VICInitResponse response);

    /**
     * Invoked when Init failed
     *
     * @param sdk         In-App Core SDK interface
     * @param vICError error describing the failure
     */
    void initializationFailure(@NotNull VisaInAppCoreInterface sdk,
                               @NotNull VICError vICError);
}

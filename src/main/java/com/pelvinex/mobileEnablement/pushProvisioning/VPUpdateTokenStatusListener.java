package com.pelvinex.mobileEnablement.pushProvisioning;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for Update Token Status
 */
public interface VPUpdateTokenStatusListener {
    /**
     * Invoked when Update Token Status succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     */
    void updateTokenStatusSuccess(@NotNull VisaPushProvisioningInterface sdk);

    /**
     * Invoked when Update Token Status failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void updateTokenStatusFailure(@NotNull VisaPushProvisioningInterface sdk,
                                  @NotNull VPError vpError);
}

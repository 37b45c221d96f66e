package com.pelvinex.mobileEnablement.pushProvisioning;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for Verify Wallet Status
 */
public interface VPVerifyWalletListener {
    /**
     * Invoked when Verify Wallet Status succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     * @param response ProvisioningService Verify Wallet Success Response
     */
    void verifyWalletSuccess(@NotNull VisaPushProvisioningInterface sdk,
                             @NotNull VPVerifyWalletResponse response);

    /**
     * Invoked when Verify Wallet Status failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void verifyWalletFailure(@NotNull VisaPushProvisioningInterface sdk,
                             @NotNull VPError vpError);
}

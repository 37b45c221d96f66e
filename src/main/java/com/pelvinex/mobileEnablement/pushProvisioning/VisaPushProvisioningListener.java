package com.pelvinex.mobileEnablement.pushProvisioning;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for Initialization for Visa Push Provisioning Services
 */
public interface VisaPushProvisioningListener {
    /**
     * Invoked when Init succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     * @param response ProvisioningService successful Init response data
     */
    void initializationSuccess(@NotNull VisaPushProvisioningInterface sdk,
                               @NotNull VPInitResponse response);

    /**
     * Invoked when Init failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void initializationFailure(@NotNull VisaPushProvisioningInterface sdk,
                               @NotNull VPError vpError);

    /**
     * Invoked when Supported Wallet succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     * @param response ProvisioningService Supported Wallet Success Response
     */
    void supportedWalletSuccess(@NotNull VisaPushProvisioningInterface sdk,
                                @NotNull VPSupportedWalletResponse response);

    /**
     * Invoked when Supported Wallet failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void supportedWalletFailure(@NotNull VisaPushProvisioningInterface sdk,
                                @NotNull VPError vpError);

    /**
     * Invoked when Card Provisioning succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     * @param response ProvisioningService Card Provisioning response
     */
    void cardProvisioningSuccess(@NotNull VisaPushProvisioningInterface sdk,
                                 @NotNull VPCardProvisioningResponse response);

    /**
     * Invoked when Card Provisioning failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void cardProvisioningFailure(@NotNull VisaPushProvisioningInterface sdk,
                                 @NotNull VPError vpError);
}

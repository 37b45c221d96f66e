package com.pelvinex.mobileEnablement.pushProvisioning;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for Token Details Retrieval
 */
public interface VPTokenDetailsListener {
    /**
     * Invoked when Token Details Retrieval succeed
     *
     * @param sdk      Push Provisioning SDK Interface
     * @param response ProvisioningService Token Details Success Response
     */
    void getTokenDetailsSuccess(@NotNull VisaPushProvisioningInterface sdk,
                                @NotNull VPTokenDetailsResponse response);

    /**
     * Invoked when Token Details Retrieval failed
     *
     * @param sdk           Push Provisioning SDK Interface
     * @param vpError ProvisioningService error code
     */
    void getTokenDetailsFailure(@NotNull VisaPushProvisioningInterface sdk,
                                @NotNull VPError vpError);
}

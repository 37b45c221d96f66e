package com.pelvinex.mobileEnablement.pushProvisioning;

import android.content.Context;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;

/**
 * Interface of Visa Push Provisioning Services
 */
public interface VisaPushProvisioningInterface {

    /**
     * Initialize the Visa Push Provisioning Services
     */
    void initialize();

    /**
     * @return VisaPushProvisioningListener
     */
    @JvmName(name = "getListener")
    @NotNull
    VisaPushProvisioningListener getListener();

    /**
     * Get List of supported wallets
     */
    void getSupportedWallets(@NotNull VPSupportedWalletRequest request);

    /**
     * Get related details for a network token
     */
    void getTokenDetails(@NotNull VPTokenDetailsRequest request,
                         @NotNull VPTokenDetailsListener listener);

    /**
     * Set up the given wallet
     */
    void setupWallet(@NotNull VPSupportedWalletCode request);


    /**
     * Start card provisioning
     */
    void startCardProvisioning(@NotNull Context context,
                               @NotNull VPCardProvisioningRequest request);

    /**
     * Update token status
     */
    void updateTokenStatus(@NotNull VPUpdateTokenStatusRequest request,
                           @NotNull VPUpdateTokenStatusListener listener);

    /**
     * Get wallet status
     */
    void verifyWallet(@NotNull VPVerifyWalletRequest request,
                      @NotNull VPVerifyWalletListener listener);
}

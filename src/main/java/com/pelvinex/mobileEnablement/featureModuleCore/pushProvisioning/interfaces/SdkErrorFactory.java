/*
 * Builds a VPError of type SdkInternalError, taking its code and description from that type. Its
 * correlation ID is read at call time from the in-app config interface exposed by
 * VisaInAppCoreInterfaceFactory.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces;

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory;
import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType;

import org.jetbrains.annotations.NotNull;

public final class SdkErrorFactory {
    public static final @NotNull VPError createSdkInternalError() {
        VPErrorType type = VPErrorType.SdkInternalError;
        return new VPError(
                type,
                type.getCode(),
                type.getDescription(),
                VisaInAppCoreInterfaceFactory.INSTANCE.getVisaInAppSdkConfigInterface().getCorrelationId()
        );
    }
}

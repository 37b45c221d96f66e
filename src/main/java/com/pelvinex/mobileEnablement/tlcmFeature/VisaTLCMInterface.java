/*
 * Token lifecycle operations for initialising, listing token details and updating token status.
 * None returns a value; each hands its outcome to the listener passed in, and that listener
 * receives this interface back.
 */
package com.pelvinex.mobileEnablement.tlcmFeature;

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest;
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest;

import org.jetbrains.annotations.NotNull;

public interface VisaTLCMInterface {
    void initialize(@NotNull VTLInitialisationListener vTLInitialisationListener);

    void listTokenDetails(@NotNull VTLListTokenDetailsRequest vTLListTokenDetailsRequest, @NotNull VTLTokenDetailsListener vTLTokenDetailsListener);

    void updateTokenStatus(@NotNull VTLUpdateTokenStatusRequest vTLUpdateTokenStatusRequest, @NotNull VTLUpdateTokenStatusListener vTLUpdateTokenStatusListener);
}

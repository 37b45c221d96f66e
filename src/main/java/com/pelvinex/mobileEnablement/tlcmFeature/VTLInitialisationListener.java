/*
 * Callback for the outcome of initialising a token lifecycle interface: failure brings an error,
 * success brings the init response, and both also receive the interface instance.
 */
package com.pelvinex.mobileEnablement.tlcmFeature;

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError;
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse;

import org.jetbrains.annotations.NotNull;

public interface VTLInitialisationListener {
    void initialisationFailure(@NotNull VisaTLCMInterface visaTLCMInterface, @NotNull VTLError vTLError);

    void initialisationSuccess(@NotNull VisaTLCMInterface visaTLCMInterface, @NotNull VTLInitResponse vTLInitResponse);
}

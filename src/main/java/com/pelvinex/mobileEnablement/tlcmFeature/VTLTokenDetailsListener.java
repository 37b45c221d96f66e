/*
 * Callback for a token details listing: failure brings an error and success brings the details
 * response; both methods also receive the interface instance that produced the result.
 */
package com.pelvinex.mobileEnablement.tlcmFeature;

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError;
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse;

import org.jetbrains.annotations.NotNull;

public interface VTLTokenDetailsListener {
    void listTokenDetailsFailure(@NotNull VisaTLCMInterface visaTLCMInterface, @NotNull VTLError vTLError);

    void listTokenDetailsSuccess(@NotNull VisaTLCMInterface visaTLCMInterface, @NotNull VTLTokenDetailsResponse vTLTokenDetailsResponse);
}

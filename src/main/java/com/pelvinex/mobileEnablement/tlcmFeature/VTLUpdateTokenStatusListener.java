/*
 * Callback for a token status update: failure carries an error, while success carries only the
 * interface instance and no response data.
 */
package com.pelvinex.mobileEnablement.tlcmFeature;

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError;

import org.jetbrains.annotations.NotNull;

public interface VTLUpdateTokenStatusListener {
    void updateTokenStatusFailure(@NotNull VisaTLCMInterface visaTLCMInterface, @NotNull VTLError vTLError);

    void updateTokenStatusSuccess(@NotNull VisaTLCMInterface visaTLCMInterface);
}

/*
 * Lets the host app style a MaterialButton, with one hook for the default style and one for the
 * outlined style, each given a Context.
 */
package com.alvetec.rdcframework.api;

import android.content.Context;

import com.google.android.material.button.MaterialButton;

import org.jetbrains.annotations.NotNull;

public interface RDCMaterialButtonStyleCallback {
    void setMaterialButtonStyle(@NotNull Context context, @NotNull MaterialButton materialButton);

    void setMaterialButtonOutlinedStyle(@NotNull Context context, @NotNull MaterialButton materialButton);
}

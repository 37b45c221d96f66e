/*
 * Supplies a title, a subtitle and a TaggedValue state, all declared non-null.
 */
package com.pelvinex.mobileEnablement.displayCard.model;

import org.jetbrains.annotations.NotNull;

public interface CardStateSource {
    @NotNull String getTitle();
    @NotNull String getSubtitle();
    @NotNull TaggedValue getState();
}

package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Index, current char and rotation of a string decoder's walk. */
public final class RotationState {
    public int index;
    public char current;
    public int shift;
}

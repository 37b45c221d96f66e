package com.pelvinex.mobileEnablement.displayCard.cipher;

/** Index, current char and rotation of a string decoder's walk. */
public final class CipherState {
    public int index;
    public char current;
    public int shift;
}

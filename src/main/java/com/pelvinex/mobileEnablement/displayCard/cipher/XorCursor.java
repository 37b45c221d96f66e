package com.pelvinex.mobileEnablement.displayCard.cipher;

/** Index and key of a string decoder's xor walk. */
public final class XorCursor {
    public int index;
    public int key;
}

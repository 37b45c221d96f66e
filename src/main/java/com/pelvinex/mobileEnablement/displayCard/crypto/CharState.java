package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Holder for five ints and two chars. */
public final class CharState {
    public int total;
    public int rounds;
    public int flags;
    public int bits;
    public int mode;
    public char trail;
    public char lead;
}

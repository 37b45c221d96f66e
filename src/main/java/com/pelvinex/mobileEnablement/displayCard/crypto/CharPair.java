package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Holder for two chars and two ints. */
public final class CharPair {
    public char first;
    public char second;
    public int firstIndex;
    public int secondIndex;
}

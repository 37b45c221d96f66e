package com.pelvinex.mobileEnablement.displayCard.codec;

/** Position and length of a string decoder's pairwise walk. */
public final class CharPairState {
    public int position;
    public int length;
}

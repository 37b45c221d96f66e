package com.pelvinex.mobileEnablement.displayCard.codec;

/** Position and length of a string decoder's walk. */
public final class CharIndexState {
    public int position;
    public int length;
}

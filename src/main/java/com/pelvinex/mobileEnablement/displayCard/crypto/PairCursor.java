package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Single mutable int cursor. */
public final class PairCursor {
    public int position;
}

package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Single mutable int cursor. */
public final class CharCursor {
    public int position;
    public int count;
    public int index;
}

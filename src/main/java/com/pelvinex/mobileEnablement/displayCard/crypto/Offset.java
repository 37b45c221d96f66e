package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Single mutable int value holder. */
public final class Offset {
    /** The stored value. */
    public int offset;
    public int index;
    public int off;
    public int position;
}

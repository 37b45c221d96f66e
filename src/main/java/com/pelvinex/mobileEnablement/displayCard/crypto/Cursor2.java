package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Single mutable int cursor. */
public final class Cursor2 {
    /** Current write position or read position. */
    public int position;
    public int index;
}

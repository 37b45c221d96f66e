package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Holder for an int and a char. */
public final class CharSlot {
    public int index;
    public char value;
    public int rootBounds;
    public char widgetBounds;
}

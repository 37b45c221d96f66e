package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Single mutable int value holder. */
public final class Counter {
    /** The counter value. */
    public int count;
    public int index;
    public int position;
}

package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Two int fields for min/max or low/high ranges. */
public final class Span {
    /** Lower bound of the span. */
    public int low;
    /** Upper bound of the span. */
    public int high;
    public int index;
    public int key;
    public char current;
    public int offset;
}

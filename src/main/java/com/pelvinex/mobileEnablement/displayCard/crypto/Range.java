package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Two-field container for start and end int values. */
public final class Range {
    public int begin;
    public int finish;
    public int limit;
    public int position;
    public int index;
    public int length;
}

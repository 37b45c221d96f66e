package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Holder for two chars and two ints. */
public final class CharPair {
    public char first;
    public char second;
    public int firstIndex;
    public int secondIndex;
    public int count;
    public char current;
    public char currentChar;
    public int index;
    public int position;
    public char previous;
    public char previousChar;
    public char last;
    public int cursor;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
}

package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter;

/** State that an in-class string decoder keeps while it runs. */
public final class CipherState {
    public int columnA;
    public int columnB;
    public int firstColumn;
    public int secondColumn;
    public int firstRow;
    public int secondRow;
    public int rowA;
    public int rowB;
    public int index;
    public int offset;
    public int position;
    public char current;
    public char previous;
    public char first;
    public char second;

    /** Hands on to the shared helper that permutes the encoded characters. */
    public static char[] prepare(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }
}

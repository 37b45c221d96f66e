package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter;

/** State that an in-class string decoder keeps while it runs. */
public final class XorState {
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int index;
    public int left;
    public int right;
    public int offset;
    public int seed;
    public char first;
    public char second;

    /** Hands on to the shared helper that permutes the encoded characters. */
    public static char[] prepare(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }
}

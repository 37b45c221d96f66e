package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Three int fields for grouped triple values. */
public final class Triple {
    /** First value. */
    public int first;
    /** Second value. */
    public int second;
    /** Third value. */
    public int third;
    public char current;
    public int index;
    public int position;
    public int rotation;
    public int shift;
    public int key;
    public int offset;

    /** The character permutation of {@link CharPermuter} under the name that some decoders use. */
    public static char[] decode(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }
}

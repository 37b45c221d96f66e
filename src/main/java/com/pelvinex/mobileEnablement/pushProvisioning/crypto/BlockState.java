package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords;

/** State that an in-class string decoder keeps while it runs. */
public final class BlockState {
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

    /** Hands on to the shared helper that mixes a word through the cipher tables. */
    public static int mix(int word) {
        return CipherWords.tableMix(word);
    }

    /** Hands on to the shared helper that reverses the key words in place. */
    public static void reverseKeys(int[] keys) {
        CipherWords.reverseWords(keys);
    }
}

package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords;

/** State that an in-class string decoder keeps while it runs. */
public final class BlockCipher {
    public int index;
    public int left;
    public int right;

    /** Hands on to the shared helper that mixes a word through the cipher tables. */
    public static int mix(int word) {
        return CipherWords.tableMix(word);
    }

    /** Hands on to the shared helper that reverses the key words in place. */
    public static void permuteKeys(int[] keys) {
        CipherWords.reverseWords(keys);
    }

    /** Hands on to the shared helper that reverses the key words in place. */
    public static void prepareKeys(int[] keys) {
        CipherWords.reverseWords(keys);
    }

    /** Hands on to the shared helper that mixes a word through the cipher tables. */
    public static int roundFunction(int word) {
        return CipherWords.tableMix(word);
    }

    /** Hands on to the shared helper that mixes a word through the cipher tables. */
    public static int scramble(int word) {
        return CipherWords.tableMix(word);
    }

    /** Hands on to the shared helper that reverses the key words in place. */
    public static void setKey(int[] keys) {
        CipherWords.reverseWords(keys);
    }
}

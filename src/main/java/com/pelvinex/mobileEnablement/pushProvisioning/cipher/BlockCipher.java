package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords;

/** State that an in-class string decoder keeps while it runs. */
public final class BlockCipher {
    public int index;
    public int left;
    public int right;

    /** Hands on to the shared helper that mixes a word through the cipher tables. */
    public static int feistel(int word) {
        return CipherWords.tableMix(word);
    }

    /** Hands on to the shared helper that reverses the key words in place. */
    public static void flipKeys(int[] keys) {
        CipherWords.reverseWords(keys);
    }
}

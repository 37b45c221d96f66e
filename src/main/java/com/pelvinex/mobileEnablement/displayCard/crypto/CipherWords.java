package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Three int words plus word helpers. */
public final class CipherWords {
    /** First word. */
    public int word0;
    /** Second word. */
    public int word1;
    /** Third word. */
    public int word2;

    /** Reverses words in place. */
    public static void reverseWords(int[] words) {
        for (int i = 0; i < words.length / 2; i++) {
            int tmp = words[i];
            words[i] = words[(words.length - i) - 1];
            words[(words.length - i) - 1] = tmp;
        }
    }

    /**
     * Mixes a word's four bytes through four 256-entry tables:
     * ((T0[b3] + T1[b2]) ^ T2[b1]) + T3[b0].
     */
    public static int tableMix(int i) {
        int[][] bArr = Analytics.ResultCallback.sBoxes;
        return (bArr[0][(i >>> 24) & 255] + bArr[1][(i >>> 16) & 255] ^ bArr[2][(i >>> 8) & 255]) + bArr[3][i & 255];
    }
    public int index;
    public int left;
    public int position;
    public int right;

    /** The table mix under the name that the block decoders use. */
    public static int roundFunction(int i) {
        return tableMix(i);
    }

    /** The word reversal under the names that the block decoders use. */
    public static void reverse(int[] words) {
        reverseWords(words);
    }

    public static void mixKey(int[] words) {
        reverseWords(words);
    }

    public static void swapKeyOrder(int[] words) {
        reverseWords(words);
    }
}

package com.pelvinex.mobileEnablement.displayCard.crypto;

/**
 * Character permutation.
 * Up to four characters whose mask bit equals the given value go to the front;
 * the others are placed from index 4 on, and at the front once that part is full.
 */
public final class CharPermuter {
    public int first;
    public int second;

    public static char[] permuteChars(long mask, char[] chars, int value) {
        int length = chars.length;
        char[] newArr = new char[length];
        int index = 0;
        int tail = 4;
        for (int pos = 0; pos < chars.length; pos++) {
            if (((mask >>> pos) & 1) == ((long) value) && index < 4) {
                newArr[index++] = chars[pos];
            } else if (tail < length) {
                newArr[tail++] = chars[pos];
            } else {
                newArr[index++] = chars[pos];
            }
        }
        return newArr;
    }
    public int index;
    public int length;
    public int offset;
    public int outputIndex;
    public int position;
    public int start;

    /** The same permutation under the name that most callers use. */
    public static char[] permute(long mask, char[] chars, int value) {
        return permuteChars(mask, chars, value);
    }
    public char current;
    public int round;
    public int shift;

    public static char[] prepare(long mask, char[] chars, int value) {
        return permuteChars(mask, chars, value);
    }
}

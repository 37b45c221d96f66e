package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter;

/** State that an in-class string decoder keeps while it runs. */
public final class CharDecoder {
    public int index;
    public int offset;

    /** Hands on to the shared helper that permutes the encoded characters. */
    public static char[] decode(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }

    /** Hands on to the shared helper that permutes the encoded characters. */
    public static char[] prepare(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }
}

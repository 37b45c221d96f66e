package com.pelvinex.mobileEnablement.pushProvisioning.codec;

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter;

/** State that an in-class string decoder keeps while it runs. */
public final class CharDecoder {
    public int offset;
    public int position;

    /** Hands on to the shared helper that permutes the encoded characters. */
    public static char[] decode(long mask, char[] chars, int value) {
        return CharPermuter.permuteChars(mask, chars, value);
    }
}

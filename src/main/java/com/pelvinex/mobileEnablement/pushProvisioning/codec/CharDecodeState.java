package com.pelvinex.mobileEnablement.pushProvisioning.codec;

/** State that an in-class string decoder keeps while it runs. */
public final class CharDecodeState {
    public int position;
    public char currentChar;
}

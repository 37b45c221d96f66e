package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

/** State that an in-class string decoder keeps while it runs. */
public final class ShuffleDecodeState {
    public int index;
    public int position;
    public char current;
    public char previous;
}

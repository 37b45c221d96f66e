package com.pelvinex.mobileEnablement.pushProvisioning.decoding;

/** State that an in-class string decoder keeps while it runs. */
public final class DecoderState {
    public int index;
    public int position;
    public char current;
    public char previous;
}

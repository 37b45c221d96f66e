package com.pelvinex.mobileEnablement.pushProvisioning.decoding;

/** State that an in-class string decoder keeps while it runs. */
public final class CipherState {
    public int index;
    public int offset;
    public char current;
    public char previous;
}

package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState5 {
    public int index;
    public int length;
    public char current;
    public char currentChar;
    public char resultChar;
}

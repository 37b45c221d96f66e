package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState4 {
    public int index;
    public int length;
    public int position;
    public int d;
    public int e;
    public char currentChar;
}

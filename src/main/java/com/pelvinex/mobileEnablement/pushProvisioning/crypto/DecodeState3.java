package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState3 {
    public int count;
    public int counter;
    public int index;
    public int position;
    public char current;
    public char currentChar;
    public char lastChar;
    public char previous;
}

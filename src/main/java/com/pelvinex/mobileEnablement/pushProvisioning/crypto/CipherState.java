package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class CipherState {
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int index;
    public int position;
    public char current;
    public char first;
    public char second;
    public char firstChar;
    public char secondChar;
}

package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class TableState {
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int index;
    public int left;
    public int right;
    public int offset;
    public int seed;
    public char first;
    public char second;
}

package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState6 {
    public int cursor;
    public int d;
    public int e;
    public int index;
    public int key;
    public int position;
    public int seed;
    public int seedOffset;
    public int shift;
    public int value;
}

package com.pelvinex.mobileEnablement.pushProvisioning.codec;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState5 {
    public int index;
    public char value;
}

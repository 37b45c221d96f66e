package com.pelvinex.mobileEnablement.pushProvisioning.codec;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState6 {
    public int index;
    public int seed;
}

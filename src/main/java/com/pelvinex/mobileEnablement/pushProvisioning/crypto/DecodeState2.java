package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState2 {
    public int index;
    public int position;
}

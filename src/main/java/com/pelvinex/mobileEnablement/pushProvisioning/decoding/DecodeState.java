package com.pelvinex.mobileEnablement.pushProvisioning.decoding;

/** State that an in-class string decoder keeps while it runs. */
public final class DecodeState {
    public int index;
    public int position;
}

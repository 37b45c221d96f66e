package com.pelvinex.mobileEnablement.pushProvisioning.decoding;

/** State that an in-class string decoder keeps while it runs. */
public final class IndexHolder {
    public int index;
}

package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

/** State that an in-class string decoder keeps while it runs. */
public final class CharCursor {
    public int index;
}

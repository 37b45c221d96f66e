/*
 * Declares one Feature with a decoded name and version 1, plus zab, a one-element array holding
 * that instance.
 */
package com.google.android.gms.internal.base;

import com.google.android.gms.common.Feature;

import app.strings.StringDecoder;

public final class zaf {
    public static final Feature zaa;
    public static final Feature[] zab;

    static {
        zaa = new Feature(StringDecoder.decodeStringSecure("8697"), 1L);
        zab = new Feature[]{zaf.zaa};
    }
}

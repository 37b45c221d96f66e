/*
 * Declares one Feature with a decoded name and version 7, plus zab, a one-element array holding
 * that instance.
 */
package com.google.android.gms.internal.base;

import com.google.android.gms.common.Feature;

import app.strings.StringDecoder;

public final class zav {
    public static final Feature zaa;
    public static final Feature[] zab;

    static {
        zaa = new Feature(StringDecoder.decodeStringSecure("8725"), 7L);
        zab = new Feature[]{zav.zaa};
    }
}

package com.dalsalio.internal.risk.profiling;

/**
 * One of the key values that the in-class string decoders mix into their key characters. It is a
 * plain holder: the value that the hidden strings were made with is not part of the project.
 */
public final class CharMaskSource {

    private static int value;

    private CharMaskSource() {
    }

    public static int value() {
        return value;
    }
}

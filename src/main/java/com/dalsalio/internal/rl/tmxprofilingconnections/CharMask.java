package com.dalsalio.internal.rl.tmxprofilingconnections;

/**
 * One of the key values that the in-class string decoders mix into their key characters. It is a
 * plain holder: the value that the hidden strings were made with is not part of the project.
 */
public final class CharMask {

    private static int value;

    private CharMask() {
    }

    public static int value() {
        return value;
    }
}

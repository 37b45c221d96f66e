package com.dalsalio.internal.rl.tmxprofilingconnections;

/**
 * One of the key values that the in-class string decoders mix into their key characters. It is a
 * plain holder: the value that the hidden strings were made with is not part of the project.
 */
public final class CharSeed {

    private static int value;

    private CharSeed() {
    }

    public static int value() {
        return value;
    }
}

package com.dalsalio.internal.rl.profiling;

/**
 * One of the key values that the in-class string decoders mix into their key characters (used by
 * both profiling packages). It is a plain holder: the value that the hidden strings were made with
 * is not part of the project.
 */
public final class XorKeysA {

    private static int value;

    private XorKeysA() {
    }

    public static int key() {
        return value;
    }

    public static int nextKey() {
        return value;
    }
}

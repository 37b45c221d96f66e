package com.pelvinex.mobileEnablement.displayCard.crypto;

/** Holder of the lookup tables that {@link CipherWords#tableMix} reads. The tables are hidden data that is not in the project. */
public final class Analytics {
    public static final class ResultCallback {
        public static int[][] sBoxes = new int[0][];
    }
}

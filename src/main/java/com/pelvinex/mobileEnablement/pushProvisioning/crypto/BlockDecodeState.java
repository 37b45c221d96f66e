/*
 * Holds one string decoder run's working values as public mutable fields with no methods; each int
 * starts at 0 and each char at the zero char.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.crypto;

/** State that an in-class string decoder keeps while it runs. */
public final class BlockDecodeState {
    public int index;
    public int left;
    public int right;
    public int offset;
    public int rotation;
    public int shift;
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int key;
    public int position;
    public int value;
    public char current;
    public char sourceChar;
    public char firstChar;
    public char secondChar;
}

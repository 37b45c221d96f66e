package com.pelvinex.mobileEnablement.displayCard.crypto;

/**
 * Bitmask-conditional byte array XOR.
 * XORs every byte whose bit is set in the mask with the given value, in place.
 */
public class MaskXor {
    public static void xorMasked(byte[] data, byte value, long mask) {
        for (int i = 0; i < data.length; i++) {
            if ((mask & (1L << i)) != 0) {
                data[i] = (byte) (data[i] ^ value);
            }
        }
    }
}

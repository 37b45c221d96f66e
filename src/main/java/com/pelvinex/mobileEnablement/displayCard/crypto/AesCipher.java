package com.pelvinex.mobileEnablement.displayCard.crypto;

/**
 * AES key schedule with precomputed S-box, inverse S-box and inverse MixColumns tables.
 * Builds the round keys of the equivalent inverse cipher.
 */
public final class AesCipher {
    private static byte sBox[] = new byte[256];
    static final byte inverseSBox[] = new byte[256];
    static final int table0[] = new int[256];
    static final int table1[] = new int[256];
    static final int table2[] = new int[256];
    static final int table3[] = new int[256];
    private static int roundConstants[] = new int[10];

    static {
        buildSBox();

        for (int i = 0; i < 256; i++) {
            int j = sBox[i] & 0xff;
            inverseSBox[j] = (byte) i;

            // GF(2^8) doubling (xtime) applied 3 times to index i
            int v1 = i << 1;
            if (v1 >= 256) v1 ^= 0x11b;
            int v2 = v1 << 1;
            if (v2 >= 256) v2 ^= 0x11b;
            int v3 = v2 << 1;
            if (v3 >= 256) v3 ^= 0x11b;

            // Inverse MixColumns column for i: {0e, 09, 0d, 0b} times i as a 32-bit word
            int l = v3 ^ i;
            int encWord = (v1 ^ (v2 ^ v3)) << 24
                        | l << 16
                        | (l ^ v2) << 8
                        | (l ^ v1);

            table0[j] = encWord;
            table1[j] = encWord >>> 8 | encWord << 24;    // rotated by one byte
            table2[j] = encWord >>> 16 | encWord << 16;
            table3[j] = encWord >>> 24 | encWord << 8;
        }

        buildRcon(283);
    }

    /**
     * Expands the key and returns the round keys for the equivalent inverse cipher.
     *
     * @param key 16-byte AES key
     * @param rounds number of AES rounds (10 for AES-128)
     * @return 4 × (rounds + 1) words of round keys in reverse round order
     */
    static int[] encryptWithKey(byte[] key, int rounds) throws IllegalArgumentException {
        return encryptBlock(key, expandKey(key, rounds), rounds);
    }

    /**
     * Builds the AES S-box via GF(2^8) inverse + affine transform.
     * Uses generator 3 (x+1): p = p * 0x03, q = q / 0x03.
     */
    private static void buildSBox() {
        byte p = 1;
        byte q = 1;
        int xa;  // index into sBox

        do {
            // Multiply p by generator (3): p = p ⊕ (p << 1) with reduction
            p = (byte) (((p & 0x80) != 0 ? 0x1b : 0) ^ (p << 1 ^ p));

            // Divide q by 3, i.e. multiply by its inverse 0xf6
            byte qs1 = (byte) (q ^ (q << 1));
            byte qs2 = (byte) (qs1 ^ (qs1 << 2));
            byte qs4 = (byte) (qs2 ^ (qs2 << 4));
            q = (byte) (qs4 ^ ((qs4 & 0x80) != 0 ? 0x09 : 0));

            xa = p & 0xff;

            // Affine transform: XOR with 0x63 and rotations of q
            sBox[xa] = (byte) (q ^ 0x63
                    ^ rotateByte(q, 1)
                    ^ rotateByte(q, 2)
                    ^ rotateByte(q, 3)
                    ^ rotateByte(q, 4));
        } while (xa != 1);

        sBox[0] = 99; // 0x63 — S-box(0) special case
    }

    /**
     * Builds round constants for key expansion.
     */
    private static void buildRcon(int poly) {
        roundConstants[0] = 1 << 24;
        int rc = 1;

        for (int i = 1; i < 10; i++) {
            rc <<= 1;
            if (rc >= 256) rc ^= poly;
            roundConstants[i] = rc << 24;
        }
    }

    /**
     * AES key expansion for a 16-byte key.
     * Generates 4 × (rounds + 1) 32-bit words.
     */
    static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        if (key.length != 16) {
            throw new IllegalArgumentException();
        }

        int[] w = new int[(rounds + 1) * 4];
        int ki = 0;
        int bi = 0;

        // First 4 words = raw key
        while (ki < 4) {
            w[ki++] = key[bi++] << 24
                       | (key[bi++] & 0xff) << 16
                       | (key[bi++] & 0xff) << 8
                       | key[bi++] & 0xff;
        }

        // Remaining words with key schedule transform
        int xorCount = 0;
        int decCount = 0;

        while (ki < w.length) {
            int temp = w[ki - 1];

            if (decCount == 0) {
                // Apply rotation + S-box + rcon at group boundary
                temp = sBox[temp >>> 16 & 0xff] << 24
                     | (sBox[temp >>> 8 & 0xff] & 0xff) << 16
                     | (sBox[temp & 0xff] & 0xff) << 8
                     | sBox[temp >>> 24] & 0xff;
                temp ^= roundConstants[xorCount];
                decCount = 4;
                xorCount++;
            }

            w[ki] = temp ^ w[ki - 4];
            ki++;
            decCount--;
        }

        return w;
    }

    /**
     * Returns four empty byte arrays; the shifted word values are computed but not used.
     */
    public static byte[][] splitWord(int word) {
        byte[][] result = new byte[4][];
        for (int i = 0; i < 4; i++) {
            int shift = i << 3;
            int value = word >>> shift;
            byte[] bytes = new byte[]{};
            result[i] = bytes;
        }
        return result;
    }

    /**
     * Rotates an unsigned byte left by n bits.
     */
    private static int rotateByte(byte value, int shift) {
        int unsigned = value & 0xff;
        return unsigned << shift | unsigned >> 8 - shift;
    }

    /**
     * Builds the decryption round keys: reverses the round order and applies
     * InvMixColumns to all round keys except the first and the last.
     */
    private static int[] encryptBlock(byte[] plaintext, int[] roundKeys, int rounds) throws IllegalArgumentException {
        if (plaintext.length != 16) {
            throw new IllegalArgumentException();
        }

        int[] result = new int[(rounds + 1) * 4];

        // Last round key goes first
        int rk = rounds * 4;
        result[0] = roundKeys[rk++];
        result[1] = roundKeys[rk++];
        result[2] = roundKeys[rk++];
        result[3] = roundKeys[rk++];

        // Lookup tables used in the loop
        int[] t0 = table0;
        byte[] sbox = sBox;
        int[] t1 = table1;
        int[] t2 = table2;
        int[] t3 = table3;

        int outIdx = 4; // first 4 words already filled
        int k = rk - 8; // start of the previous round key, walked backwards

        for (int round = 1; round < rounds; round++) {
            int s0 = roundKeys[k++];
            int s1 = roundKeys[k++];
            int s2 = roundKeys[k++];
            int s3 = roundKeys[k++];

            // InvMixColumns on each word of the round key
            result[outIdx++] = t0[sbox[s0 >>> 24] & 0xff]
                             ^ t1[sbox[s0 >>> 16 & 0xff] & 0xff]
                             ^ t2[sbox[s0 >>> 8 & 0xff] & 0xff]
                             ^ t3[sbox[s0 & 0xff] & 0xff];

            result[outIdx++] = t0[sbox[s1 >>> 24] & 0xff]
                             ^ t1[sbox[s1 >>> 16 & 0xff] & 0xff]
                             ^ t2[sbox[s1 >>> 8 & 0xff] & 0xff]
                             ^ t3[sbox[s1 & 0xff] & 0xff];

            result[outIdx++] = t0[sbox[s2 >>> 24] & 0xff]
                             ^ t1[sbox[s2 >>> 16 & 0xff] & 0xff]
                             ^ t2[sbox[s2 >>> 8 & 0xff] & 0xff]
                             ^ t3[sbox[s2 & 0xff] & 0xff];

            result[outIdx++] = t0[sbox[s3 >>> 24] & 0xff]
                             ^ t1[sbox[s3 >>> 16 & 0xff] & 0xff]
                             ^ t2[sbox[s3 >>> 8 & 0xff] & 0xff]
                             ^ t3[sbox[s3 & 0xff] & 0xff];

            k -= 8;
        }

        // First round key is copied unchanged
        result[outIdx++] = roundKeys[k++];
        result[outIdx++] = roundKeys[k++];
        result[outIdx++] = roundKeys[k++];
        result[outIdx++] = roundKeys[k++];

        return result;
    }
}

/*
 * Left-pads a byte array to a set length with a fill byte, and returns the same array unchanged
 * when it is already at least that long.
 */
package com.pelvinex.mobileEnablement.displayCard.k

object BytePadder {
    fun padLeft(src: ByteArray, size: Int, padByte: Byte): ByteArray {
        if (size > src.size) {
            val diff = size - src.size
            val result = ByteArray(size)

            for (i in 0 until diff) {
                result[i] = padByte
            }

            for (i in src.indices) {
                result[diff + i] = src[i]
            }

            return result
        }
        return src
    }

}

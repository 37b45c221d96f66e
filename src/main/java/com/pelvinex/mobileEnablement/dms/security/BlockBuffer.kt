/*
 * Packs byte arrays into one buffer during construction, each preceded by an intSize-byte field
 * whose first four bytes hold its length in big-endian order.
 */
package com.pelvinex.mobileEnablement.dms.security

import java.nio.ByteBuffer

/**
 * Serializes a list of byte arrays into a length-prefixed block buffer.
 *
 * Format explained: [Int][byte-array][Int][byte-array][Int][byte-array]....
 *
 */
internal class BlockBuffer(intSize: Int, vararg sources: ByteArray) {
    private val buffer: ByteBuffer

    init {
        val intSize: Int = intSize
        var bufSize = 0
        (sources).forEach { Src -> bufSize += intSize + Src.size }
        val bufInt = ByteBuffer.allocate(intSize)
        buffer = ByteBuffer.allocate(bufSize).also { buf ->
            (sources).forEach { Src ->
                bufInt.clear()
                // This absolute put leaves the position at zero, so the next put copies all
                // intSize bytes; an intSize below four throws.
                bufInt.putInt(0, Src.size)
                buf.put(bufInt)
                buf.put(Src)
            }
        }
    }

    fun toByteArray(): ByteArray {
        return buffer.array()
    }

}

package com.pelvinex.mobileEnablement.service.utils

import android.util.Base64

/**
 * Base64 coding of bytes; the flags are those of [android.util.Base64].
 */
object ByteUtils {
    fun decodeBase64(text: String?, flags: Int): ByteArray = Base64.decode(text, flags)

    fun decodeBytes(bytes: ByteArray, flags: Int): ByteArray = Base64.decode(bytes, flags)

    fun encodeBase64(bytes: ByteArray, flags: Int): String = Base64.encodeToString(bytes, flags)

    // The same coding under the names that the device-management crypto uses.
    fun pad(text: String?, flags: Int): ByteArray = decodeBase64(text, flags)

    fun encode(bytes: ByteArray, flags: Int): String = encodeBase64(bytes, flags)
}

/** Android's Base64 under the name that the digest helper uses. */
typealias ByteEncoder = Base64

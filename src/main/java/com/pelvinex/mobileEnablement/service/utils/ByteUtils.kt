package com.pelvinex.mobileEnablement.service.utils

import android.util.Base64

/**
 * Base64 coding of bytes; the flags are those of [android.util.Base64].
 */
object ByteUtils {
    fun decodeBase64(text: String?, flags: Int): ByteArray = Base64.decode(text, flags)

    fun decodeBytes(bytes: ByteArray, flags: Int): ByteArray = Base64.decode(bytes, flags)

    fun encodeBase64(bytes: ByteArray, flags: Int): String = Base64.encodeToString(bytes, flags)
}

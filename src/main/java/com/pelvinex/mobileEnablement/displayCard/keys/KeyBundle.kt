package com.pelvinex.mobileEnablement.displayCard.keys

/** The four session keys that a device authentication derives, kept beside the client's message cipher. */
class KeyBundle(
    val requestEncryptionKey: ByteArray,
    val requestMacKey: ByteArray,
    val responseEncryptionKey: ByteArray,
    val responseMacKey: ByteArray
)

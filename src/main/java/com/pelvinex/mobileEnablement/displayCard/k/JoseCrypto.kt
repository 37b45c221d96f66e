/*
 * Wraps Nimbus JOSE operations for exchanging protected payloads: Concat-KDF key derivation from a
 * pre-shared key and session data, AES key-wrap JWE decryption, JWE encryption in AES-GCM key-wrap
 * or direct mode, ES256 JWS header creation and signing, and export of an EC public point as
 * Base64url coordinates. Each public method builds its algorithm names, log text and exception
 * messages at runtime through private helpers (decodeChars, decodeText, xorChars). Those helpers
 * call static methods found by reflection on classes from ResourceLoader, caching each Method in
 * ResourceLoader.cache under a fixed int key. They read mutable state on the JoseCrypto object
 * that the init block sets, through initScratch and then initState, before any public method runs.
 * ParseException and JOSEException from the library are rethrown as DmsSecurityException with the
 * original attached as the cause.
 */
package com.pelvinex.mobileEnablement.displayCard.k

import android.text.TextUtils
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JOSEObjectType
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.AESDecrypter
import com.nimbusds.jose.crypto.AESEncrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.crypto.Triple
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.security.DmsSecurityException
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64Url
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringDecoder
import java.lang.reflect.Method
import java.security.KeyPair
import java.security.interfaces.ECPublicKey
import java.text.ParseException
import javax.crypto.spec.SecretKeySpec

// Rethrows the cause of a failed reflective call instead of the wrapper
private inline fun <T> unwrapInvocation(block: () -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        // A throwable with a non-null cause is replaced by that cause, which turns an
        // InvocationTargetException from Method.invoke into the target's own exception; a
        // throwable without a cause is rethrown unchanged.
        throw e.cause ?: e
    }

/**
 * Kotlin object, so a single instance holds the mutable fields below for every caller; they are
 * set once, when the object is first accessed.
 */
object JoseCrypto {
    /**
     * Reassigns the shared decode state. The init block calls this after every property
     * initializer in the body has run, so these values, not the declared defaults, are what the
     * decode helpers see; keySeed, for instance, goes from 0 to the value set here.
     */
    private fun initState() {
        keySeed = -870303188
        reverseFlag = true
        forwardFlag = true
        secretSeed = -1288881690
        keyChars = CharArray(0)
    }

    // Byte table and seed read by buildName
    private var scratchBytes: ByteArray? = null
    private var scratchSeed: Int = 0
    /**
     * Sets the table buildName reads to an empty array. buildName only indexes the table after
     * emitting its first byte, so a call that asks for a one-byte name never touches it.
     */
    private fun initScratch() { scratchBytes=ByteArray(0); scratchSeed=129 }

    /**
     * Selects decodeText's first branch, which reads the byte form of its s1 argument; this object
     * only ever assigns it true.
     */
    private var reverseFlag: Boolean = true
    /**
     * Selects decodeText's second branch, the chars of s, when reverseFlag is false.
     */
    private var forwardFlag: Boolean = true
    /**
     * Lookup table that decodeText maps char by char; its length bounds the indexes decodeText can
     * use.
     */
    private var keyChars: CharArray = CharArray(0)
    /**
     * Passed as the second argument to the reflected char transform in decodeChars.
     */
    private var keySeed: Int = 0


    /** Derive a key using Concat-KDF. */
    @kotlin.Throws(DmsSecurityException::class)
    fun deriveKey(psk: ByteArray, session: ByteArray): ByteArray {
        // Computed once and reused below as the source for the index and offset arguments of later
        // decode calls.
        val decodeStringSecure = StringDecoder.decodeStringSecure("")
        return try {
            val name1: String
            val name2: String

     val os = arrayOfNulls<Any>(1)
    decodeChars(
    7,
    false,
    "",
        226,
    6,
    os
)
    name1 = (os[0] as String?)!!.intern()

    // ConcatKDF takes a JCA message digest name, which decodeChars produces at runtime.
    val kdf = ConcatKDF(name1)

     val os2 = arrayOfNulls<Any>(1)
    decodeText(
    null,
    null,
    126 - TextUtils.indexOf(decodeStringSecure, '0', 0),
    StringDecoder.decodeStringSecure(""),
    os2
)
    name2 = (os2[0] as String?)!!.intern()

// Derives 1280 bits (160 bytes) from the pre-shared key, with session passed as the Concat-KDF
// OtherInfo. The null check turns an absent result into the same exception type as a library
// failure.
val key = kdf.deriveKey(SecretKeySpec(psk, name2), 1280, session) ?: throw DmsSecurityException(
    run {
        val os3 = arrayOfNulls<Any>(1)
        decodeChars(21, false, "", 253, 7, os3)
        (os3[0] as String).intern()
    }
)

            // Returns the raw encoded bytes of the derived key, so callers get a plain array
            // rather than a SecretKey.
            key.encoded
        } catch (e: JOSEException) {
            val os = arrayOfNulls<Any>(1)
            // The length and offset arguments here are computed from decodeStringSecure through
            // TextUtils and Process.getGidForName, so the message text depends on that string.
            decodeChars(
                23 - TextUtils.getOffsetAfter(decodeStringSecure, 0),
                false,
                StringDecoder.decodeStringSecure(""),
                android.os.Process.getGidForName(decodeStringSecure) + 252,
                12,
                os
            )
            val name2 = os[0] as String
            throw DmsSecurityException(name2.intern(), e)
        }
    }

    /** Decrypt incoming JWE with an AES key-wrap key. */
    @kotlin.Throws(DmsSecurityException::class)
    fun decrypt(encrypted: String, psk: ByteArray): String {
        var payloadString: String
        return try {
            // Parses the compact JWE serialization; malformed input raises ParseException, which
            // is handled below. From here on the local name shadows the parameter.
            val encrypted = JWEObject.parse(encrypted)
            // Builds the key-wrap key from psk; its algorithm name comes from decodeText with the
            // same index base of 127 that encryptAes uses for its wrapping key.
            val aes128Key = SecretKeySpec(
                psk,
     run {
    val os = arrayOfNulls<Any>(1)
    decodeText(null, null, 127, StringDecoder.decodeStringSecure(""), os)
    (os[0] as String).intern()
}
            )

            // AESDecrypter unwraps the content key with psk and then decrypts. A wrong key, a key
            // length that does not match the header's key-wrap algorithm, or failed authentication
            // all surface as JOSEException.
            encrypted.decrypt(AESDecrypter(aes128Key))
            payloadString = encrypted.payload.toString()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(28, true, "", 252, 16, os)
                (os[0] as String).intern()
            })

            payloadString

        } catch (e: ParseException) {
            val os = arrayOfNulls<Any>(1)
            // Both catch branches build the message from identical decodeChars arguments, so parse
            // and crypto failures carry the same text and differ only in the attached cause.
            decodeChars(56, false, "", 253, 22, os)
            val name1 = os[0] as String
            throw DmsSecurityException(
    name1.intern(),
    e
)
        } catch (e: JOSEException) {
            val os = arrayOfNulls<Any>(1)
            decodeChars(56, false, StringDecoder.decodeStringSecure(""), 253, 22, os)
            val name2 = os[0] as String
            throw DmsSecurityException(
    name2.intern(),
    e
)
        }
    }

    /** Extract public point (X,Y). */
    fun extractPublicPoint(key: ECPublicKey): EcPoint {
        // BigInteger.toByteArray gives the minimal big-endian two's-complement form, so a
        // coordinate can come back shorter than 32 bytes, or as 33 bytes with a leading zero sign
        // byte.
        var x = key.w.affineX.toByteArray()
        var y = key.w.affineY.toByteArray()
        // Logs the raw byte count of each coordinate before normalisation.
        Logger.log(run {
            val os = arrayOfNulls<Any>(1)
            decodeChars(19, true, "", 256, 18, os)
            (os[0] as String).intern()
        } + x.size)
        Logger.log(run {
            val os = arrayOfNulls<Any>(1)
            decodeChars(19, true, StringDecoder.decodeStringSecure(""), 256, 11, os)
            (os[0] as String).intern()
        } + y.size)
        // Short coordinates are left-padded with zeros to 32 bytes; for example, a 31-byte X gains
        // one leading 0x00.
        if (x.size < 32) {
            x = BytePadder.padLeft(x, 32, 0.toByte())
        }
        if (y.size < 32) {
            y = BytePadder.padLeft(y, 32, 0.toByte())
        }
        // A coordinate with its top bit set carries a leading sign byte, which is dropped.
        x = x.copyOfRange(x.size - 32, x.size)
        // After padding every array is at least 32 bytes, so taking the last 32 keeps the
        // low-order bytes; a 33-byte Y keeps its bytes 1 to 32.
        y = y.copyOfRange(y.size - 32, y.size)
        // Both coordinates are exactly 32 bytes at this point, the fixed width of P-256 affine
        // coordinates, before Base64url encoding.
        return EcPoint(encodeToBase64Url(x), encodeToBase64Url(y))
    }

    /**
     * Holds the Base64url-encoded X and Y coordinates of an EC public key.
     */
    class EcPoint(
        val coordX: String,
        val coordY: String
    ) {

        /**
         * Joins two labels computed by xorChars with offset 0 around the two coordinates.
         */
        override fun toString(): String {
            return run {
    val os = arrayOfNulls<Any>(1)
    xorChars(StringDecoder.decodeStringSecure(""), 0, os)
    (os[0] as String).intern()
} + coordX + run {
    val os = arrayOfNulls<Any>(1)
    xorChars("", 0, os)
    (os[0] as String).intern()
} + coordY + ""
        }

        /**
         * Combines both coordinate hashes with the 31 multiplier, consistent with equals, so
         * points that are equal also hash alike.
         */
        override fun hashCode(): Int {
            var result = this.coordX.hashCode()
            result = 31 * result + this.coordY.hashCode()
            return result
        }

        /**
         * Value equality: two points are equal when both encoded coordinates match, whatever the
         * instances.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EcPoint) return false
            if (this.coordX != other.coordX) return false
            if (this.coordY != other.coordY) return false
            return true
        }

        companion object {
            // Byte table and seed read by buildPointName
            private var pointBytes: ByteArray? = ByteArray(0)
            private var pointSeed: Int = 68
            /**
             * Passed to Triple.decode after being xored with a second constant, and passed
             * unchanged as the third argument to the reflected char transform.
             */
            private const val CIPHER_KEY = 8278223475348048650L

            /**
             * Triple.decode turns the input into a char array whose first four chars act as a
             * repeating key. Each char from index 4 onward is xored with key char index % 4, then
             * passed through a reflected static method together with its position past the key and
             * CIPHER_KEY, and the result replaces it. For a 10-char array, indexes 4 to 9 are
             * rewritten using key chars 0, 1, 2, 3, 0, 1, and the output holds the last 6 chars.
             */
            private fun xorChars(s: String?, i1: Int, os: Array<Any?>) {
                val cs = s?.toCharArray()
                val cursor = Triple()
                val cs1 = Triple.decode(CIPHER_KEY xor 0x6b51156d169905f2L, cs, i1)
                cursor.position = 4
                while (cursor.position < cs1.size) {
                    val index = cursor.position
                    cursor.offset = index - 4
                    // Key chars 0 to 3 are never overwritten, because writes start at index 4, so
                    // the mix always uses the original key.
                    val mixed = (cs1[index].code xor cs1[index % 4].code).toLong()
                    val offset = cursor.offset.toLong()
                    cs1[index] = unwrapInvocation {
                        val cache = ResourceLoader.cache
                        // The Method is looked up once per cache key and reused on later calls;
                        // buildPointName builds its name only on that first lookup.
                        var method = cache.get(-1509144643)
                        if (method == null) {
                            val loaded = ResourceLoader.load(35543.toChar(), 47, 946) as Class<*>
                            val first = (pointBytes!![1] - 1).toByte().toInt()
                            val names = arrayOfNulls<Any>(1)
                            buildPointName(first, first, first, names)
                            val longType = Long::class.javaPrimitiveType
                            // It is invoked with a null receiver, so the target must be a static
                            // method taking three long values.
                            method = loaded.getMethod(names[0] as String, longType, longType, longType)
                            cache.put(-1509144643, method)
                        }
                        (method as Method).invoke(null, mixed, offset, CIPHER_KEY) as Char
                    }
                    // The loop has no increment of its own. This reflected call on the cursor is
                    // what moves cursor.position forward, so the loop ends only if that call
                    // advances it.
                    unwrapInvocation {
                        val cache = ResourceLoader.cache
                        var method = cache.get(2055012183)
                        if (method == null) {
                            val loaded = ResourceLoader.load(20159.toChar(), 46, 1461) as Class<*>
                            val second = pointBytes!![1]
                            val names = arrayOfNulls<Any>(1)
                            buildPointName(
                                (second - 1).toByte().toInt(),
                                second.toInt(),
                                (second - 1).toByte().toInt(),
                                names
                            )
                            method = loaded.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache.put(2055012183, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // Drops the four key chars from the result.
                os[0] = String(cs1, 4, cs1.size - 4)
            }

            /**
             * Emits length = 1 - 2*first bytes. The first byte is second*3 + 117, and each later
             * byte subtracts the table byte at pos, which starts at third*4 + 4 and moves right.
             * With first = -1 three bytes come out, using two table bytes. Each byte is widened
             * with 0xFF, so it maps to a char from 0 to 255.
             */
            private fun buildPointName(first: Int, second: Int, third: Int, os: Array<Any?>) {
                val length = 1 - first * 2
                var value = second * 3 + 117
                val bs = pointBytes
                var pos = third * 4 + 4
                val out = ByteArray(length)
                var index = -1
                val last = length - 1
                if (bs == null) {
                    pos++
                    index = -1
                    value = -last + value
                }
                while (true) {
                    index++
                    out[index] = value.toByte()
                    if (index == last) {
                        os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    val next = bs!![pos]
                    pos++
                    value = -next + value
                }
            }
        }

    }

    /** Create JWS header. */
    fun createHeader(macId: String): String {
        // ES256 JWS header that carries macId as kid and a typ value built at runtime.
        val header: JWSHeader = JWSHeader.Builder(JWSAlgorithm.ES256)
            .keyID(macId)
            .type(
    JOSEObjectType(
        run {
    val os = arrayOfNulls<Any>(1)
    decodeChars(26, false, StringDecoder.decodeStringSecure(""), 264, 22, os)
    (os[0] as String).intern()
}
    )
).build()
        Logger.log(run {
            val os = arrayOfNulls<Any>(1)
            decodeChars(33, true, "", 250, 13, os)
            (os[0] as String).intern()
        } + header)
        // JWSHeader.toString yields the header's JSON object text, which is the form sign parses
        // back.
        return header.toString()

    }

    /** Sign JWE string using ES256. */
    @kotlin.Throws(DmsSecurityException::class)
    fun sign(keyPair: KeyPair, encryptedHeader: String, encrypted: String): String {
        // The cast requires an EC key pair; any other key type fails here with ClassCastException,
        // outside the try.
        val publicKey = keyPair.public as ECPublicKey

        // Builds a P-256 JWK from both halves of the pair so that ECDSASigner can sign with the
        // private key.
        val jwkTemp = ECKey.Builder(
            Curve.P_256,
            publicKey
        ).privateKey(keyPair.private).build()

        try {
            // Parses JSON header text such as the output of createHeader. A header whose alg is
            // not ES256 makes ECDSASigner throw JOSEException.
            val header = JWSHeader.parse(encryptedHeader)
            val jwsObject = JWSObject(
                header,
                Payload(encrypted)
            )
            jwsObject.sign(ECDSASigner(jwkTemp))

            // Compact serialization: the Base64url header, payload and signature joined by dots.
            val string = jwsObject.serialize()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeText(null, null, 127, StringDecoder.decodeStringSecure(""), os)
                (os[0] as String).intern()
            } + encryptedHeader)
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(30, true, "", 251, 17, os)
                (os[0] as String).intern()
            } + encrypted)
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(33, true, StringDecoder.decodeStringSecure(""), 246, 26, os)
                (os[0] as String).intern()
            } + string)

            return string
        } catch (e: ParseException) {
            val os = arrayOfNulls<Any>(1)
            // Parse failures and signing failures both get a message from decodeText with index
            // base 127, and differ only in the attached cause.
            decodeText(null, null, 127, StringDecoder.decodeStringSecure(""), os)
            val name1 = os[0] as String
            throw DmsSecurityException(
    name1.intern(),
    e
)
        } catch (e: JOSEException) {
            val os = arrayOfNulls<Any>(1)
            decodeText(null, null, 127, "", os)
            val name2 = os[0] as String
            throw DmsSecurityException(
    name2.intern(),
    e
)
        }
    }

    /**
     * Reads length chars of text, adds offset to each (wrapping at 16 bits) and maps the result
     * with keySeed through a reflected static method; it then optionally rotates and reverses.
     * text must hold at least length chars, and a null text with length above zero stops at the !!
     * check.
     */
    private fun decodeChars(
        length: Int, reverse: Boolean, text: String?,
        offset: Int, rotation: Int, os: Array<Any?>
    ) {
        val cs = text?.toCharArray()
        val state = CharPermuter()
        var result = CharArray(length)
        val methodName = StringDecoder.decodeStringSecure("")
        state.index = 0
        // The loop advances only because stepPermuter moves state.index; nothing else here
        // increments it.
        while (state.index < length) {
            val index = state.index
            state.current = cs!![index]
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            result[index] = unwrapInvocation {
                val cache = ResourceLoader.cache
                var method = cache.get(-1507955355)
                if (method == null) {
                    val loaded = ResourceLoader.load(0.toChar(), 47, 2257) as Class<*>
                    method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1507955355, method)
                }
                (method as Method).invoke(null, shifted.code, keySeed) as Char
            }
            stepPermuter(state, methodName)
        }
        // rotate the decoded chars by the given amount
        if (rotation > 0) {
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // Fills from the end: for length 3, reversed[0] takes result[2].
                reversed[state.index] = result[length - state.index - 1]
                stepPermuter(state, methodName)
            }
            result = reversed
        }
        os[0] = String(result)
    }

    // Runs the loaded step method on the permuter state
    private fun stepPermuter(state: CharPermuter, methodName: String) {
        // methodName is used only for the first lookup; after that the Method cached under this
        // key is reused whatever name is passed. It comes from the same loaded class that
        // decodeChars uses for its char transform.
        unwrapInvocation {
            val cache = ResourceLoader.cache
            var method = cache.get(-113518548)
            if (method == null) {
                method = (ResourceLoader.load(0.toChar(), 47, 2257) as Class<*>)
                    .getMethod(methodName, Any::class.java, Any::class.java)
                cache.put(-113518548, method)
            }
            (method as Method).invoke(null, state, state)
        }
    }

    // Runs the loaded step method on the range state
    private fun stepRange(range: Range) {
        // Same caching scheme; the name comes from buildName(0, 1, 0), a one-byte name, so the
        // empty scratch table is never read.
        unwrapInvocation {
            val cache = ResourceLoader.cache
            var method = cache.get(655888946)
            if (method == null) {
                val loaded = ResourceLoader.load(0.toChar(), 47, 1836) as Class<*>
                val names = arrayOfNulls<Any>(1)
                buildName(0, 1, 0, names)
                method = loaded.getMethod(names[0] as String, Any::class.java, Any::class.java)
                cache.put(655888946, method)
            }
            (method as Method).invoke(null, range, range)
        }
    }

    /**
     * Mirrors buildPointName, but starts from second*3 + 108, begins reading at 4 - third*2 and
     * adds each table byte instead of subtracting it. A one-byte name (first = 0) returns before
     * the table is read.
     */
    private fun buildName(first: Int, second: Int, third: Int, os: Array<Any?>) {
        val length = 1 - first * 2
        var value = second * 3 + 108
        val bs = scratchBytes
        var pos = 4 - third * 2
        val out = ByteArray(length)
        val last = length - 1
        var index = 0
        if (bs == null) {
            pos++
            value = last + value
        }
        while (true) {
            out[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                return
            }
            val b = bs!![pos]
            pos++
            index = next
            value = b + value
        }
    }

    /**
     * Builds a string by walking one of three inputs from its last element to its first. Each
     * element, plus or minus i, indexes the mapped keyChars table, and a value derived from
     * secretSeed is subtracted. reverseFlag selects the bytes of s1, forwardFlag the chars of s,
     * and otherwise the int array is used; each result has the same length as its input.
     */
    private fun decodeText(
        `is`: IntArray?, s: String?, i: Int,
        s1: String?, os: Array<Any?>
    ) {
        val bs = s1?.toByteArray(charset(""))
        val cs = s?.toCharArray()

        val q1 = Range()

        // map each key char through the loaded transform
        val keys = keyChars
        // Maps every keyChars entry through a reflected static method that takes one int; the
        // method name comes from buildName(0, 0, 0).
        val b1 = CharArray(keys.size)
        for (index in keys.indices) {
            b1[index] = unwrapInvocation {
                val cache = ResourceLoader.cache
                var method = cache.get(-1346984520)
                if (method == null) {
                    val loaded = ResourceLoader.load(37807.toChar(), 47, 610) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, names)
                    method = loaded.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1346984520, method)
                }
                (method as Method).invoke(null, keys[index].code) as Char
            }
        }
        // Transformed seed that is subtracted from every output char.
        val intValue = unwrapInvocation {
            val cache = ResourceLoader.cache
            var method = cache.get(-790019004)
            if (method == null) {
                method = (ResourceLoader.load(25003.toChar(), 47, 2070) as Class<*>)
                    .getMethod("", Int::class.javaPrimitiveType)
                cache.put(-790019004, method)
            }
            (method as Method).invoke(null, secretSeed) as Int
        }
        val length: Int
        val chars: CharArray

        if (reverseFlag) {
            chars = CharArray(bs!!.size)
            // begin holds the input size and finish the output position; the loop relies on
            // stepRange to advance finish.
            q1.begin = bs.size

            q1.finish = 0

            while (q1.finish < q1.begin) {
                val last = q1.begin - 1
                // Output position finish reads input position begin - 1 - finish. Bytes are
                // signed, so with i = 127 a byte of -127 indexes b1[0] and a byte of 127 indexes
                // b1[254].
                chars[q1.finish] = (b1[bs[last - q1.finish] + i].code - intValue).toChar()
                stepRange(q1)
            }

            os[0] = String(chars)
            return

        }

        if (forwardFlag) {
            chars = CharArray(cs!!.size)
            q1.begin = cs.size

            q1.finish = 0

            while (q1.finish < q1.begin) {
                val last = q1.begin - 1
                // Here i is subtracted from the char code, so the table index is the code minus i.
                chars[q1.finish] = (b1[cs[last - q1.finish].code - i].code - intValue).toChar()
                stepRange(q1)
            }

            os[0] = String(chars)
            return

        }

        length = `is`!!.size
        chars = CharArray(length)
        q1.begin = chars.size

        q1.finish = 0

        while (q1.finish < q1.begin) {
            val last = q1.begin - 1
            chars[q1.finish] = (b1[`is`[last - q1.finish] - i].code - intValue).toChar()
            // This branch advances finish directly instead of through stepRange.
            q1.finish++
        }

        os[0] = String(chars)

    }

    /**
     * Initialised here and then reassigned to the same value by initState; decodeText passes it
     * through a reflected method before using it.
     */
    private var secretSeed: Int = -1288881690

    /**
     * Runs after every property initializer above it, in textual order, so the assignments in
     * initState win; moving this block above the field declarations would let their initializers
     * overwrite it.
     */
    init {
        initScratch()
        initState()
    }

    /** Build JWE with AES GCM key wrap. */
    @kotlin.Throws(DmsSecurityException::class)
    fun encryptAes(
        payload: String,
        sharedKey: ByteArray
    ): String {

        val decodeStringSecure = StringDecoder.decodeStringSecure("")
         // SecretKeySpec throws IllegalArgumentException for an empty sharedKey; this happens
         // outside the try, so that case is not wrapped in DmsSecurityException.
         val secretKeySpecificAes = SecretKeySpec(
    sharedKey,
     run {
    val os = arrayOfNulls<Any>(1)
    decodeText(null, null, 127, decodeStringSecure, os)
    (os[0] as String).intern()
}
)

        // The content encryption method follows the key length: 16 bytes gives A128GCM, and any
        // other length gives A256GCM.
        val encryptionMethod: EncryptionMethod = if (sharedKey.size == 16) {
            EncryptionMethod.A128GCM
        } else {
            EncryptionMethod.A256GCM
        }
        Logger.log(run {
            val os = arrayOfNulls<Any>(1)
            decodeText(null, null, 127, "", os)
            (os[0] as String).intern()
        } + encryptionMethod)

        // The key-wrap algorithm is paired with the content method, so a 32-byte key gives A256GCM
        // with A256GCMKW. A key of another length, such as 24 bytes, still picks the 256-bit pair,
        // and the encrypter then rejects it with JOSEException.
        val algorithm: JWEAlgorithm = if (EncryptionMethod.A128GCM == encryptionMethod) {
            JWEAlgorithm.A128GCMKW
        } else {
            JWEAlgorithm.A256GCMKW

        }

        try {
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeText(null, null, 127, StringDecoder.decodeStringSecure(""), os)
                (os[0] as String).intern()
            } + algorithm)
            val header: JWEHeader = JWEHeader.Builder(algorithm, encryptionMethod)
           .type(JOSEObjectType.JOSE)
                .build()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeText(null, null, 127, "", os)
                (os[0] as String).intern()
            } + header)
                val object1 = Payload(payload)
                val jweObject = JWEObject(header, object1)

            // AESEncrypter generates a random content key, encrypts the payload with it and wraps
            // it with sharedKey using AES-GCM key wrap, adding iv and tag parameters to the
            // header.
            jweObject.encrypt(AESEncrypter(secretKeySpecificAes))
            // Compact JWE serialization with five dot-separated parts, the second being the
            // wrapped content key; this is the form decrypt parses.
            val encodedString = jweObject.serialize()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(31, true, StringDecoder.decodeStringSecure(""), 254, 28, os)
                (os[0] as String).intern()
            } + encodedString)

            return encodedString
        } catch (e: JOSEException) {
            val os = arrayOfNulls<Any>(1)
            decodeText(null, null, 127, "", os)
            val name1 = os[0] as String
            throw DmsSecurityException(
    name1.intern(),
    e
)
        }
    }

    /** Encrypt in direct key mode, A128GCM for 16-byte keys and A256GCM otherwise. */
    @kotlin.Throws(DmsSecurityException::class)
    fun encryptDirect(payload: String, sharedKey: ByteArray): String {

        val decodeStringSecure = StringDecoder.decodeStringSecure("")
        // As in encryptAes, SecretKeySpec throws on an empty key before the try is reached.
        val secretKeySpecificAes = SecretKeySpec(sharedKey,
             run {
    val os = arrayOfNulls<Any>(1)
    decodeText(null, null, 127, "", os)
    (os[0] as String).intern()
})

        // With dir the shared key is itself the content key, so it must be 16 bytes for A128GCM or
        // 32 bytes for A256GCM; DirectEncrypter raises JOSEException when the length does not
        // match the method.
        val encryptionMethod: EncryptionMethod = if (sharedKey.size == 16) {
            EncryptionMethod.A128GCM
        } else {
            EncryptionMethod.A256GCM
        }

        try {
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(51, false, StringDecoder.decodeStringSecure(""), 259, 34, os)
                (os[0] as String).intern()
            } + encryptionMethod)
            val header: JWEHeader = JWEHeader.Builder(JWEAlgorithm.DIR, encryptionMethod)
               .type(JOSEObjectType.JOSE)
                .build()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeText(null, null, 127, "", os)
                (os[0] as String).intern()
            } + header)
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(39, false, StringDecoder.decodeStringSecure(""), 255, 34, os)
                (os[0] as String).intern()
            })
            val object1 = Payload(payload)
            val jweObject = JWEObject(header, object1)

            jweObject.encrypt(DirectEncrypter(secretKeySpecificAes))
            // In direct mode the encrypted-key part of the compact form is empty, since no key is
            // wrapped.
            val set = jweObject.serialize()
            Logger.log(run {
                val os = arrayOfNulls<Any>(1)
                decodeChars(38, false, "", 255, 34, os)
                (os[0] as String).intern()
            } + set)
            return set
        } catch (e: JOSEException) {
            val os = arrayOfNulls<Any>(1)
            decodeText(null, null, 127, decodeStringSecure, os)
            val name1 = os[0] as String
            throw DmsSecurityException(
    name1.intern(),
    e
)
        }
    }
}

/*
 * Provides the client side of a device-management key exchange. It creates or restores key pairs,
 * derives a raw shared secret through KeyAgreement, and turns that secret into a KeyBlob with
 * JoseCrypto.deriveKey. It also signs payloads through JoseCrypto and checks a MAC over
 * DmsAuthData. Every algorithm name, label and log text is produced at run time by the companion's
 * decodePairs and decodeIndexed, which call helpers looked up reflectively and cached through
 * invokeCached. The five labels are decoded once per instance in init and then read by
 * decryptWithKey and verifyAuthData.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.codec.CharIndexState
import com.pelvinex.mobileEnablement.displayCard.codec.CharPairState
import com.pelvinex.mobileEnablement.displayCard.k.JoseCrypto
import com.pelvinex.mobileEnablement.displayCard.loader.ReflectLoader
import com.pelvinex.mobileEnablement.dms.model.DmsAuthData
import com.pelvinex.mobileEnablement.service.utils.ByteUtils
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Implementation of the DMS crypto operations.
 *
 * Handles key generation, key agreement, key derivation, payload signing and
 * MAC verification of auth data using the primitives provided by JoseCrypto.
 */
public class DmsCryptoHelper : CryptoService {

    /**
     * Used both for Mac.getInstance and for the SecretKeySpec in verifyAuthData, so the engine and
     * the key always name the same algorithm.
     */
    private val macAlgorithm: String
    /**
     * Its bytes form the first block of the MAC input in verifyAuthData, so any change to it
     * changes every computed MAC.
     */
    private val clientIdLabel: String
    /**
     * Second block of the MAC input in verifyAuthData.
     */
    private val sessionIdLabel: String
    /**
     * Third block of the key-derivation input built in decryptWithKey.
     */
    private val deviceId: String
    /**
     * First block of the key-derivation input built in decryptWithKey.
     */
    private val appKey: String

    /**
     * Runs once per instance. Each length or offset adds a signum result of -1, 0 or 1 to a base
     * value, so 11 - signum(x) yields 10, 11 or 12. intern() makes equal results share one pooled
     * String.
     */
    init {
        macAlgorithm = decodePairs(
            StringUtil2.decodeStringSecure(""),
            11 - signum(Process.getElapsedCpuTime()),
        ).intern()
        clientIdLabel = decodeIndexed(
            null,
            null,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127,
            "",
        ).intern()
        // Decoded once and shared by sessionIdLabel and deviceId. decodePairs cuts its output to
        // the requested length, so those two labels are prefixes of the same decoded text.
        val encodedLabel = StringUtil2.decodeStringSecure("")
        sessionIdLabel = decodePairs(
            encodedLabel,
            signum(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 20,
        ).intern()
        deviceId = decodePairs(encodedLabel, 20 - signum(AudioTrack.getMinVolume())).intern()
        appKey = decodeIndexed(null, null, Color.blue(0) + 127, "").intern()
    }

    /**
     * Logs a decoded message and then delegates to generateKeyPair, so each call returns a new
     * pair that is independent of earlier ones.
     */
    override fun createKeyPair(): KeyPair {
        Logger.log(
            decodePairs("", 76 - TextUtils.lastIndexOf(StringUtil2.decodeStringSecure(""), '0', 0)).intern(),
        )
        return generateKeyPair()
    }

    /**
     * Same path as createKeyPair apart from the log text; the session pair uses the same algorithm
     * and size.
     */
    override fun createSessionKeyPair(): KeyPair {
        Logger.log(
            decodePairs(StringUtil2.decodeStringSecure(""), 70 - (Process.myTid() shr 22)).intern(),
        )
        return generateKeyPair()
    }

    /**
     * Creates a fresh pair with a decoded algorithm name. A missing algorithm is logged and
     * rethrown as DmsSecurityException with the original exception as its cause.
     */
    fun generateKeyPair(): KeyPair {
        return try {
            val algorithm = decodePairs(
                "",
                2 - signum(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
            ).intern()
            val generator = KeyPairGenerator.getInstance(algorithm)
            // A 256-bit key size; an InvalidParameterException thrown here is not caught and
            // reaches the caller unwrapped.
            generator.initialize(256)
            generator.generateKeyPair()
        } catch (e: NoSuchAlgorithmException) {
            val errorLabel = decodeIndexed(
                null,
                null,
                127 - (Process.myTid() shr 22),
                StringUtil2.decodeStringSecure(""),
            ).intern()
            Logger.log(errorLabel + e)
            throw DmsSecurityException(
                decodePairs("", 23 - signum(AudioTrack.getMinVolume())).intern(),
                e,
            )
        }
    }

    /**
     * Rebuilds keys from their encoded forms: serverPublic must be X.509 SubjectPublicKeyInfo and
     * clientPrivate must be PKCS#8. Malformed bytes raise InvalidKeySpecException, which is
     * wrapped in DmsSecurityException.
     */
    override fun restoreKeyPair(serverPublic: ByteArray, clientPrivate: ByteArray): KeyPair {
        return try {
            val factory = KeyFactory.getInstance(
                decodePairs(
                    StringUtil2.decodeStringSecure(""),
                    2 - TextUtils.indexOf("", "", 0, 0),
                ).intern(),
            )
            val publicKey = factory.generatePublic(X509EncodedKeySpec(serverPublic))
            val privateKey = factory.generatePrivate(PKCS8EncodedKeySpec(clientPrivate))
            Logger.log(decodePairs("", TextUtils.lastIndexOf("", '0', 0) + 44).intern() + publicKey)
            Logger.log(
                decodeIndexed(
                    null,
                    null,
                    Color.rgb(0, 0, 0) + 16777343,
                    StringUtil2.decodeStringSecure(""),
                ).intern() + privateKey.algorithm,
            )
            // The returned pair holds the server's public key next to the client's private key,
            // not two halves of one generated pair.
            KeyPair(publicKey, privateKey)
        } catch (e: NoSuchAlgorithmException) {
            throw DmsSecurityException(
                decodePairs(StringUtil2.decodeStringSecure(""), ImageFormat.getBitsPerPixel(0) + 24).intern(),
                e,
            )
        } catch (e: InvalidKeySpecException) {
            throw DmsSecurityException(
                decodeIndexed(
                    null,
                    null,
                    signum(ViewConfiguration.getZoomControlsTimeout()) + 126,
                    "",
                ).intern(),
                e,
            )
        }
    }

    /**
     * The result comes straight from JoseCrypto.sign over the pair, the client nonce and the
     * payload; nothing is added or checked here.
     */
    override fun encryptPayload(
        keyPair: KeyPair,
        clientNonce: String,
        payload: String,
    ): String {
        return JoseCrypto.sign(keyPair, clientNonce, payload)
    }

    /**
     * Returns the raw agreed secret for the local private key and the peer public key. A missing
     * algorithm or an unsuitable key is logged and wrapped in DmsSecurityException.
     */
    override fun deriveSharedSecret(
        publicKey: PrivateKey,
        serverPublic: PublicKey,
    ): ByteArray {
        // Decoded before the try block so that both catch paths can reuse it.
        val logLabel = StringUtil2.decodeStringSecure("")
        return try {
            val algo = decodePairs(StringUtil2.decodeStringSecure(""), 3 - TextUtils.indexOf("", '0')).intern()
            val agreement = KeyAgreement.getInstance(algo)
            // init must come before doPhase, and the single doPhase is marked as the last phase.
            // Calling generateSecret without that phase throws IllegalStateException, which is not
            // caught here.
            agreement.init(publicKey)
            agreement.doPhase(serverPublic, true)
            agreement.generateSecret()
        } catch (cause: NoSuchAlgorithmException) {
            Logger.log(decodePairs(logLabel, 32 - ((Process.getThreadPriority(0) + 20) shr 6)).intern())
            throw DmsSecurityException(
                decodePairs("", (ViewConfiguration.getPressedStateDuration() shr 16) + 56).intern(),
                cause,
            )
        } catch (cause: InvalidKeyException) {
            Logger.log(decodePairs(logLabel, 32 - KeyEvent.keyCodeFromString("")).intern())
            throw DmsSecurityException(
                decodePairs("", Process.getGidForName("") + 57).intern(),
                cause,
            )
        }
    }

    /**
     * Derives a KeyBlob from the shared secret and a context built from the instance labels and
     * the given payload. Any failure along the way comes out as DmsSecurityException.
     */
    override fun decryptWithKey(
        sharedSecret: ByteArray,
        encryptedPayload: String,
    ): KeyBlob {
        Logger.log(
            decodePairs(StringUtil2.decodeStringSecure(""), 33 - signum(PointF.length(0.0f, 0.0f))).intern() +
                sharedSecret +
                decodeIndexed(null, null, KeyEvent.normalizeMetaState(0) + 127, "").intern() +
                encryptedPayload,
        )

        try {
            val deviceBytes = deviceId.toByteArray(StandardCharsets.UTF_8)
            val userKeyBytes = appKey.toByteArray(StandardCharsets.UTF_8)
            val secretBytes = encryptedPayload.toByteArray(StandardCharsets.UTF_8)
            // ByteBuffer writes big-endian, so 1280 becomes the four bytes 00 00 05 00.
            val keyLenBytes = ByteBuffer.allocate(4).putInt(KDF_KEY_LENGTH_BITS).array()

            // The blocks go in a fixed order: appKey, the payload text, deviceId, then the key
            // length. The derived key depends on this sequence, so keep the order when changing
            // anything here.
            val zed = BlockBuffer(4, userKeyBytes, secretBytes, deviceBytes, keyLenBytes)
                .toByteArray()

            val decryptionKey = JoseCrypto.deriveKey(sharedSecret, zed)

            Logger.log(
                decodePairs(StringUtil2.decodeStringSecure(""), signum(TypedValue.complexToFloat(0)) + 32).intern() +
                    decryptionKey.size,
            )
            return KeyBlob(decryptionKey)
        } catch (e: Exception) {
            Logger.log(decodePairs("", AndroidCharacter.getMirror('0').code + 11).intern() + e)
            throw DmsSecurityException(
                decodeIndexed(null, null, 127 - View.resolveSize(0, 0), StringUtil2.decodeStringSecure("")).intern(),
                e,
            )
        }
    }

    /**
     * Recomputes a MAC over labels, the salt, nonces and the client public point, then compares
     * its encoded form with authData.macTag. Returns false both on a mismatch and on any
     * exception.
     */
    override fun verifyAuthData(
        authData: DmsAuthData,
        salt: String,
        macKey: ByteArray,
        clientKeyPair: KeyPair,
    ): Boolean {
        return try {
            // Both nonces are passed through ByteUtils.pad with 8 before use. The padded server
            // nonce appears twice: inside clientInfo and as its own block.
            val paddedNonce = ByteUtils.pad(authData.nonce, 8)
            val paddedServerNonce = ByteUtils.pad(authData.serverNonce, 8)
            val keyLengthBytes = ByteBuffer.allocate(4).putInt(KDF_KEY_LENGTH_BITS).array()

            val clientInfo = BlockBuffer(4, paddedNonce, paddedServerNonce, keyLengthBytes)
                .toByteArray()

            // The cast throws ClassCastException if the public key is not EC. The catch below
            // turns that into a false result.
            val clientPublicKey = clientKeyPair.public as ECPublicKey
            val publicKeyPoint = JoseCrypto.extractPublicPoint(clientPublicKey)
            // The client id joins the point's x and y coordinates in that order before being
            // turned into bytes.
            val clientId = publicKeyPoint.coordX + publicKeyPoint.coordY

            // Block order: client label, session label, salt, padded server nonce, client id, then
            // clientInfo. Changing the order changes the MAC input.
            val verificationData = BlockBuffer(
                4,
                clientIdLabel.toByteArray(),
                sessionIdLabel.toByteArray(),
                salt.toByteArray(),
                paddedServerNonce,
                clientId.toByteArray(),
                clientInfo,
            ).toByteArray()

            val mac = Mac.getInstance(macAlgorithm)
            mac.init(SecretKeySpec(macKey, macAlgorithm))

            val computed = mac.doFinal(verificationData)
            // The comparison below is byte-exact against this encoding, so the server tag must use
            // the same form, including letter case.
            val computedHex = toHexString(computed)
            val expectedMac = authData.macTag

            Logger.log(
                decodePairs(StringUtil2.decodeStringSecure(""), signum(SystemClock.uptimeMillis()) + 15).intern() +
                    computedHex,
            )
            Logger.log(
                decodeIndexed(null, null, 126 - TextUtils.lastIndexOf("", '0', 0), "").intern() +
                    expectedMac,
            )

            // A null tag yields false without a comparison. MessageDigest.isEqual checks the whole
            // arrays and returns false when their lengths differ.
            expectedMac != null && MessageDigest.isEqual(
                computedHex.toByteArray(StandardCharsets.UTF_8),
                expectedMac.toByteArray(StandardCharsets.UTF_8),
            )

        } catch (e: Exception) {
            // Only a fixed message is logged; the exception itself is dropped, so callers see the
            // same false as for a MAC mismatch.
            Logger.log(
                decodePairs(StringUtil2.decodeStringSecure(""), 30 - (ViewConfiguration.getTapTimeout() shr 16)).intern(),
            )
            false
        }
    }

    /**
     * Returns whatever ByteUtils.encode produces with 11 as its second argument; verifyAuthData
     * compares MACs in this form.
     */
    fun toHexString(data: ByteArray): String {
        return ByteUtils.encode(data, 11)
    }

    private companion object {
        /**
         * Written as a 4-byte big-endian int into both the key-derivation and the MAC inputs.
         */
        const val KDF_KEY_LENGTH_BITS = 1280

        // Key material of the obfuscated string decoders below.
        val firstMixKey = '\u55d5'
        val firstRoundKey = '\u0395'
        val secondMixKey = '\u80ee'
        val secondRoundKey = '\u533e'
        val mixMask = 0xeb6b8ba17368abcbUL.toLong()
        val decodeFromBytes = true
        val decodeFromChars = true
        /**
         * Passed to a reflective call in decodeIndexed; that call's Int result is subtracted from
         * every output character.
         */
        val indexSeed = -1288881993
        val alphabet = charArrayOf()
        val methodNameTable = byteArrayOf()

        /**
         * Compares value with pivot instead of zero: signum(5L, -1L) is 1, signum(-1L, -1L) is 0
         * and signum(-3L, -1L) is -1.
         */
        fun signum(value: Long, pivot: Long = 0L): Int =
            if (value < pivot) -1 else if (value == pivot) 0 else 1

        /**
         * NaN is neither above nor equal to 0.0, so it falls through to -1.
         */
        fun signum(value: Double): Int =
            if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /**
         * Same rule for Float: NaN gives -1.
         */
        fun signum(value: Float): Int =
            if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Looks up a method once through [ReflectLoader], caches it under [key] and invokes it
         * statically; failures are rethrown as their underlying cause.
         */
        inline fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
            try {
                // Keyed by an Int, so each distinct key is looked up once per process. Later calls
                // with that key reuse the cached Method and skip the lookup lambda.
                var method = ReflectLoader.methodCache[key]
                if (method == null) {
                    method = lookup()
                    ReflectLoader.methodCache[key] = method
                }
                // invoke with a null receiver, so every cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps one level, so exceptions thrown inside the target surface directly
                // instead of as InvocationTargetException.
                throw e.cause ?: e
            }
        }

        /** Decodes an obfuscated string by running 16 mixing rounds over each pair of chars. */
        fun decodePairs(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val state = CharPairState()
            val output = CharArray(input.size)
            state.position = 0
            val pair = CharArray(2)
            // Input is read two chars at a time, so its length must be even. An odd length makes
            // the read of position + 1 throw ArrayIndexOutOfBoundsException.
            while (state.position < input.size) {
                pair[0] = input[state.position]
                pair[1] = input[state.position + 1]
                // sum starts at 58224 and drops by 40503 after each round: 17721 after the first
                // round and -22782 after the second, continuing for all 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    val mixedLow = (low.code + sum) xor
                        ((low.code shl 4) + (firstMixKey.code.toLong() xor mixMask).toInt().toChar().code)
                    val lookupText = StringUtil2.decodeStringSecure("")
                    // Each half-round mixes one char with the other, shifted left by 4 and right
                    // by 5. The reflective helper combines the parts into the new char, and
                    // pair[0] is then updated from the new pair[1].
                    pair[1] = invokeCached(-220918014, high.code, mixedLow, low.code ushr 5, firstRoundKey.code) {
                        (ReflectLoader.loadClass(
                            (1 - signum(ViewConfiguration.getScrollFriction())).toChar(),
                            TextUtils.indexOf(lookupText, '0', 0, 0) + 48,
                            1320 - KeyEvent.getModifierMetaStateMask().toByte(),
                        ) as Class<*>).getMethod(
                            decodeMethodName(0, -1, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                    } as Char
                    val updated = pair[1]
                    val current = pair[0]
                    val mixedHigh = (updated.code + sum) xor
                        ((updated.code shl 4) + (secondMixKey.code.toLong() xor mixMask).toInt().toChar().code)
                    pair[0] = invokeCached(-220918014, current.code, mixedHigh, updated.code ushr 5, secondRoundKey.code) {
                        (ReflectLoader.loadClass(
                            TextUtils.indexOf(lookupText, lookupText, 0).toChar(),
                            KeyEvent.normalizeMetaState(0) + 47,
                            1321 - TextUtils.getOffsetAfter(lookupText, 0),
                        ) as Class<*>).getMethod(
                            decodeMethodName(0, -1, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                    } as Char
                    sum -= 40503
                }
                output[state.position] = pair[0]
                output[state.position + 1] = pair[1]
                // Nothing in this loop moves state.position. The loop ends only because this call
                // advances it, so output is written at each pair's own offset.
                invokeCached(-657481503, state, state) {
                    val uptime = SystemClock.uptimeMillis()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    (ReflectLoader.loadClass(
                        (signum(uptime) + 60249).toChar(),
                        46 - signum(packedPosition),
                        1228 - Color.blue(0),
                    ) as Class<*>).getMethod(decodeMethodName(0, -1, 8), Any::class.java, Any::class.java)
                }
            }
            // Keeps the first length chars, so length must lie between 0 and the input size, or
            // the String constructor throws.
            return String(output, 0, length)
        }

        /** Decodes an obfuscated string by reading a mapped alphabet in reverse index order. */
        fun decodeIndexed(indices: IntArray?, chars: String?, offset: Int, encoded: String?): String {
            val bytes = encoded?.toByteArray(charset(""))
            val charArray = chars?.toCharArray()
            val state = CharIndexState()
            var table = alphabet
            val mappedTable = CharArray(table.size)
            // Each alphabet char is first passed through a cached reflective mapping, and later
            // lookups index this mapped copy.
            for (index in table.indices) {
                mappedTable[index] = invokeCached(-1346984520, table[index].code) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    (ReflectLoader.loadClass(
                        (37808 - signum(threadTime, -1L)).toChar(),
                        View.resolveSize(0, 0) + 47,
                        610 - Color.blue(0),
                    ) as Class<*>).getMethod(decodeMethodName(0, -1, 11), Int::class.javaPrimitiveType)
                } as Char
            }
            table = mappedTable

            // A single shift is computed per call and subtracted from every output char.
            val shift = invokeCached(-790019004, indexSeed) {
                (ReflectLoader.loadClass(
                    (25003 - KeyEvent.normalizeMetaState(0)).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 47,
                    View.combineMeasuredStates(0, 0) + 2070,
                ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Int::class.javaPrimitiveType)
            } as Int

            // The flags are checked in order and the first branch that is taken returns. The byte
            // path needs a non-null encoded value because of the !!.
            if (decodeFromBytes) {
                state.length = bytes!!.size
                val output = CharArray(state.length)
                state.position = 0
                while (state.position < state.length) {
                    val last = state.length - 1
                    // Output is filled back to front from the input. Byte values are signed, -128
                    // to 127, and the offset is added before the table index, so the sum must fall
                    // within the table.
                    output[state.position] = (table[bytes[last - state.position] + offset].code - shift).toChar()
                    invokeCached(655888946, state, state) {
                        (ReflectLoader.loadClass(
                            signum(CdmaCellLocation.convertQuartSecToDecDegrees(0)).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 48,
                            TextUtils.indexOf("", '0', 0, 0) + 1837,
                        ) as Class<*>).getMethod(decodeMethodName(0, -1, 14), Any::class.java, Any::class.java)
                    }
                }
                return String(output)
            }

            if (decodeFromChars) {
                state.length = charArray!!.size
                val output = CharArray(state.length)
                state.position = 0
                while (state.position < state.length) {
                    val last = state.length - 1
                    // Same reverse walk over chars, except that offset is subtracted from the char
                    // code rather than added.
                    output[state.position] = (table[charArray[last - state.position].code - offset].code - shift).toChar()
                    invokeCached(655888946, state, state) {
                        (ReflectLoader.loadClass(
                            Color.alpha(0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 48,
                            ((Process.getThreadPriority(0) + 20) shr 6) + 1836,
                        ) as Class<*>).getMethod(decodeMethodName(0, -1, 14), Any::class.java, Any::class.java)
                    }
                }
                return String(output)
            }

            state.length = indices!!.size
            val output = CharArray(state.length)
            state.position = 0
            while (state.position < state.length) {
                val last = state.length - 1
                // This path advances position itself instead of going through a reflective call.
                output[state.position] = (table[indices[last - state.position] - offset].code - shift).toChar()
                state.position++
            }
            return String(output)
        }

        /** Decodes the name of a reflectively looked-up method from [methodNameTable]. */
        fun decodeMethodName(count: Int, start: Int, seed: Int): String {
            // index starts three past start and is bumped before each read, so the first table
            // byte read is at start + 5.
            var index = start + 4
            var value = seed + 97
            // Output length is count * 3 + 1. With count 0, only the seed-derived first value is
            // written before returning.
            val size = count * 3 + 1
            val out = ByteArray(size)
            var position = 0
            while (true) {
                // Each value is stored as a byte and later widened with and 0xff, so chars stay in
                // 0 to 255.
                out[position++] = value.toByte()
                if (position == size) {
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                // Each following value is the previous value minus the next table byte, so every
                // char depends on all the bytes read before it.
                index++
                value -= methodNameTable[index]
            }
        }
    }
}

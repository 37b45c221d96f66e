/*
 * Builds and processes the messages of a device enrollment and authentication exchange, keeping
 * the keys and identifiers it learns in one mutable EnrollmentState. createEnrollRequest generates
 * the enrollment key pair. handleEnrollResponse or saveEnrollmentData then supplies the subject
 * id, key id and client id. createAuthenticationRequest adds a per-authentication key pair and
 * builds an encrypted claim set, and authenticateDevice checks the server's answer against that
 * pair and, on success, has storeSecurityResult register a request encryptor; each of these later
 * steps throws while the state fields an earlier step fills are still null, so the calls must
 * follow this order. Message texts and protocol literals are produced at run time by decoded,
 * which reads slices of a shared char table through reflectively resolved helper methods.
 */
package com.pelvinex.mobileEnablement.displayCard.enrollment

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.Gson
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.KeyUse
import com.nimbusds.jose.util.Base64URL
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.k.JoseCrypto
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.model.StringDecoder as CredentialStore
import com.pelvinex.mobileEnablement.displayCard.model.TaggedValue
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.keys.KeyBundle
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.displayCard.keys.AuthorizationType
import com.pelvinex.mobileEnablement.dms.model.AgreementPartyKey
import com.pelvinex.mobileEnablement.dms.model.CryptoClaimSet
import com.pelvinex.mobileEnablement.dms.model.DerivationKeyMethod
import com.pelvinex.mobileEnablement.dms.model.DerivationKeyMethodParts
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollResponse
import com.pelvinex.mobileEnablement.dms.model.Jwk
import com.pelvinex.mobileEnablement.dms.model.KeyEstablishmentParameters
import com.pelvinex.mobileEnablement.dms.model.ServiceProviderKeys
import com.pelvinex.mobileEnablement.dms.model.SoftwareStatementClaimset
import com.pelvinex.mobileEnablement.dms.model.SubjectKey
import com.pelvinex.mobileEnablement.dms.model.TenancyContext
import com.pelvinex.mobileEnablement.dms.model.Ueba
import com.pelvinex.mobileEnablement.dms.model.UebaSource
import com.pelvinex.mobileEnablement.dms.security.AuthenticatedMessageSigner
import com.pelvinex.mobileEnablement.dms.security.CryptoService
import com.pelvinex.mobileEnablement.dms.security.DmsSecurityException
import com.pelvinex.mobileEnablement.dms.security.RequestEncryptor
import com.pelvinex.mobileEnablement.dms.security.TokenCredentials
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.utils.decodeFromBase64String
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64String
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64Url
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.text.ParseException
import java.util.UUID

// Runs a reflective call and rethrows the cause of a failure when there is one
private inline fun <T> unwrapping(block: () -> T): T =
    try {
        // block() runs inside the try so that failures from the method lookup, as well as from the
        // invoked method itself, pass through the catch.
        block()
    } catch (e: Throwable) {
        // Method.invoke wraps whatever the target throws in an InvocationTargetException, so
        // rethrowing its cause surfaces the target's own exception; a throwable without a cause,
        // such as a NoSuchMethodException from getMethod, is rethrown unchanged.
        throw e.cause ?: e
    }

/**
 * Compares value with reference and returns -1, 0 or 1; with the default reference of 0 it is the
 * sign of value, so signOf(-5L) is -1 and signOf(3L, 3L) is 0.
 */
private fun signOf(value: Long, reference: Long = 0L): Int =
    if (value < reference) -1 else if (value == reference) 0 else 1

/**
 * NaN fails both tests and yields -1, while -0.0f equals 0.0f and yields 0.
 */
private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

/**
 * Same rules as the Float overload: NaN gives -1 and both signed zeros give 0.
 */
private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

// Builds a string whose chars are the unsigned byte values
private fun latin1String(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

/**
 * One instance carries a whole enrollment: the configuration's two service JWKs are parsed once at
 * construction, and state is updated field by field as the exchange proceeds, so separate
 * instances keep separate EnrollmentState even though the credential store and registry they write
 * to are shared.
 */
class DeviceEnrollment(private val config: EnvironmentConfiguration) {

    // Parsed from configuration JSON when the object is built; its kid names the service key in
    // both requests, and its x and y coordinates become the public key that authenticateDevice
    // uses to derive the shared secret. Malformed JSON makes Gson throw here, so the constructor
    // fails.
    private val keyAgreementJwk = Gson().fromJson(
        config.keyAgreementJson,
        com.pelvinex.mobileEnablement.dms.model.Jwk::class.java
    )

    // Parsed the same way; its use and kid go into the enroll request's service keys, and its
    // P-256 coordinates form the key that checks ES256 signatures in verifyJwsSignature.
    private val keyAuthenticityJwk = Gson().fromJson(
        config.keyAuthenticityJson,
        com.pelvinex.mobileEnablement.dms.model.Jwk::class.java
    )

    // The property is never reassigned in this class, only its fields are, so each method sees the
    // values the other methods stored earlier on the same instance.
    private var state = EnrollmentState()

    // Keys are held as base64 Strings so they can be handed to the credential store and later
    // turned back into key pairs with restoreKeyPair; all fields start null, and the steps that
    // need a field throw while it is still null.
    private data class EnrollmentState(
        var subjectId: String? = null,
        var keyId: String? = null,
        var publicKey: String? = null,       // Enrollment key pair
        var privateKey: String? = null,      // Enrollment key pair
        var devicePublicKey: String? = null, // Key pair generated for authentication
        var devicePrivateKey: String? = null,
        var securityData: AuthenticatedMessageSigner? = null,
        var clientId: String? = null
    ) {

        // Concatenates a decoded label with the matching field for each of the eight fields in
        // declaration order; null fields print as "null", and securityData.toString() also yields
        // "null" for a null value because Kotlin's Any?.toString handles null receivers.
        override fun toString(): String {
            // Each label length mixes a constant with a platform call whose result is fixed for
            // these zero arguments; View.getDefaultSize(0, 0) returns the size 0 for a spec of 0,
            // so this label is 37 chars long.
            val subjectIdLabel = decodedLabel("", 37 - View.getDefaultSize(0, 0))
            val keyIdLabel = decodedLabel(
                StringDecoder.decodeStringSecure(""),
                21 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))
            )
            val publicKeyLabel = decodedLabel("", KeyEvent.getDeadChar(0, 0) + 25)
            val privateKeyLabel = decodedLabel(
                StringDecoder.decodeStringSecure(""),
                26 - View.resolveSizeAndState(0, 0, 0)
            )
            val devicePublicKeyLabel =
                decodedLabel("", 35 - signOf(ViewConfiguration.getGlobalActionKeyTimeout()))
            val devicePrivateKeyLabel = decodedLabel(
                "",
                35 - TextUtils.getOffsetBefore(StringDecoder.decodeStringSecure(""), 0)
            )
            val securityDataLabel = decodedLabel(
                StringDecoder.decodeStringSecure(""),
                13 - signOf(TypedValue.complexToFloat(0))
            )
            val security = securityData.toString()
            // ExpandableListView.getPackedPositionChild(0L) is -1 because packed position 0 is a
            // group position, so this label length works out to 11.
            val clientIdLabel = decodedLabel("", 10 - ExpandableListView.getPackedPositionChild(0L))
            return subjectIdLabel + subjectId + keyIdLabel + keyId + publicKeyLabel + publicKey +
                privateKeyLabel + privateKey + devicePublicKeyLabel + devicePublicKey +
                devicePrivateKeyLabel + devicePrivateKey + securityDataLabel + security +
                clientIdLabel + clientId + ""
        }

        companion object {
            @JvmField
            val nameTable: ByteArray = byteArrayOf()

            /**
             * Only its low two bits are used: decodeLabel takes 205 and 3, which is 1, as the seed
             * passed to decodeName.
             */
            @JvmField
            val nameSeed: Int = 205

            // Key words of the label cipher
            private const val keyWord0 = '\u2e15'
            private const val keyWord1 = '\ua073'
            private const val keyWord2 = '\u355d'
            private const val keyWord3 = '\u3708'

            /**
             * Each key word is XORed with this mask and then cut to a Char, so only the low 16
             * bits of the mask affect the tweak added in each half-round.
             */
            private val keyMask = 0xeb6b8ba17368abcbUL.toLong()

            /**
             * Wraps decodeLabel's one-slot out array and interns the result, so labels with equal
             * text share a single String instance.
             */
            private fun decodedLabel(encoded: String, length: Int): String {
                val out = arrayOfNulls<Any>(1)
                decodeLabel(encoded, length, out)
                return (out[0] as String).intern()
            }

            // Deciphers an encoded label two chars at a time in 16 rounds
            private fun decodeLabel(encoded: String, length: Int, out: Array<Any?>) {
                // The encoded text is processed in two-char blocks, so its length must be even or
                // reading source[start + 1] for the last block throws; result has the full encoded
                // length and only its first length chars are returned.
                val source = encoded.toCharArray()
                val cursor = Cursor2()
                val result = CharArray(source.size)
                cursor.position = 0
                val block = CharArray(2)
                // The loop ends only when cursor.position reaches the source size, and nothing in
                // this method advances it; the reflective call at the bottom of the loop, which
                // receives the cursor as both arguments, is what has to move it forward by a
                // block.
                while (cursor.position < source.size) {
                    val start = cursor.position
                    block[0] = source[start]
                    block[1] = source[start + 1]
                    // sum is a plain Int that starts at 58224 and drops by 40503 after each round,
                    // so it is 17721 in the second round and -589824 after the sixteenth.
                    var sum = 58224
                    var round = 0
                    var probe = StringDecoder.decodeStringSecure("")
                    // Sixteen rounds per block; probe is refreshed each round and only feeds the
                    // class-load arguments of the second helper lookup and of the cursor helper.
                    while (round < 16) {
                        val low = block[1]
                        val high = block[0]
                        // The term added to high shl 4 is the key word XORed with the mask and cut
                        // to its low 16 bits, while the sum term changes every round, so each
                        // round feeds the helper different inputs for the same char pair.
                        val mixed = (high.code + sum) xor
                            ((high.code shl 4) + (keyWord0.code.toLong() xor keyMask).toInt().toChar().code)
                        val shifted = high.code ushr 5
                        // The mixing helper is found once by reflection and cached under a fixed
                        // int key in ResourceLoader.methodCache; later rounds, blocks and labels
                        // reuse the cached Method instead of calling getMethod again.
                        val cache = ResourceLoader.methodCache
                        val first = unwrapping {
                            // If the lookup fails, getMethod's NoSuchMethodException has no cause
                            // and unwrapping rethrows it unchanged, so decoding stops at the first
                            // helper that cannot be resolved.
                            var method = cache[-220918014]
                            if (method == null) {
                                val type = ResourceLoader.load(
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    47 - Color.argb(0, 0, 0, 0),
                                    Gravity.getAbsoluteGravity(0, 0) + 1321
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                                cache[-220918014] = method
                            }
                            (method as Method).invoke(null, low.code, mixed, shifted, keyWord1.code) as Char
                        }
                        // The new low half is stored before the second half-round because
                        // mixedNext and shiftedNext are computed from it, which chains the two
                        // halves inside one round.
                        block[1] = first
                        val next = block[0]
                        val mixedNext = (first.code + sum) xor
                            ((first.code shl 4) + (keyWord2.code.toLong() xor keyMask).toInt().toChar().code)
                        val shiftedNext = first.code ushr 5
                        // Uses the same cache key as the first half-round, so once that call has
                        // filled the slot this branch only invokes the cached Method with the
                        // third key word; its own class-load arguments matter only when the slot
                        // is empty.
                        val second = unwrapping {
                            var method = cache[-220918014]
                            if (method == null) {
                                val type = ResourceLoader.load(
                                    Color.alpha(0).toChar(),
                                    Color.green(0) + 47,
                                    TextUtils.indexOf(probe, probe) + 1321
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                                cache[-220918014] = method
                            }
                            (method as Method).invoke(null, next.code, mixedNext, shiftedNext, keyWord3.code) as Char
                        }
                        block[0] = second
                        // sum changes only after both halves are done, so the two half-rounds of
                        // one round see the same sum value.
                        sum -= 40503
                        round++
                        probe = StringDecoder.decodeStringSecure("")
                    }
                    // Each finished block is written back at the position it was read from, so
                    // output chars i and i + 1 always come from input chars i and i + 1.
                    val position = cursor.position
                    result[position] = block[0]
                    result[position + 1] = block[1]
                    unwrapping {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-657481503]
                        if (method == null) {
                            val type = ResourceLoader.load(
                                (TextUtils.indexOf(probe, probe, 0) + 60250).toChar(),
                                TextUtils.indexOf(probe, probe, 0, 0) + 47,
                                1228 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            // nameSeed is 205, and 205 and 3 is 1, so seed is 1 and previous is 0;
                            // decodeName then receives second = 0 and produces a one-byte name
                            // without reading the table.
                            val seed = (nameSeed and 3).toByte()
                            val previous = (seed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, previous.toInt(), previous.toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-657481503] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // String(result, 0, length) throws if length exceeds the encoded length, so
                // callers must pass a length no larger than encoded.length; a smaller length drops
                // the trailing decoded chars.
                out[0] = String(result, 0, length)
            }

            // Decodes a reflective method name from nameTable
            private fun decodeName(first: Byte, second: Int, third: Short, out: Array<Any?>) {
                // The first byte is first * 8 + 97, and each later byte subtracts the next table
                // byte from the previous value; values are cut to a byte, so results outside
                // -128..127 wrap around.
                var value = first * 8 + 97
                val table = nameTable
                // size is 1 - second * 4, so second must be 0 or negative for a positive size;
                // second = 0 gives one byte and never reads the table, while second = -1 with
                // third = 0 gives five bytes and reads table indices 4 to 7.
                var cursor = 3 - third * 4
                val size = 1 - second * 4
                val bytes = ByteArray(size)
                val last = size - 1
                var index = 0
                if (table == null) {
                    value = -value + last
                }
                while (true) {
                    bytes[index] = value.toByte()
                    cursor++
                    if (index == last) {
                        // latin1String maps each byte to the char with its unsigned value, so
                        // negative bytes become chars 128 to 255 rather than negative codes.
                        out[0] = latin1String(bytes)
                        return
                    }
                    index++
                    value = -table[cursor] + value
                }
            }
        }
    }

    // Shared by all DeviceEnrollment instances: the char table is filled once when the companion
    // is initialized, and decoded only reads slices of it by offset and length.
    companion object {
        @JvmField
        val nameTable: ByteArray = byteArrayOf()

        @JvmField
        val nameSeed: Int = 48

        // Encoded characters read by decodeString
        private val charTable: CharArray

        /**
         * Passed unchanged to the second reflective helper for every char, together with the
         * char's position and the caller's key char.
         */
        private const val decodeKey = 5040354172512798716L

        init {
            // ByteBuffer.asCharBuffer reads two bytes per char in big-endian order by default, so
            // the source must supply at least 2348 bytes; otherwise get throws
            // BufferUnderflowException during class initialization, and every later use of
            // DeviceEnrollment fails.
            val table = CharArray(1174)
            ByteBuffer.wrap(StringDecoder.decodeStringSecure("").toByteArray(charset("")))
                .asCharBuffer().get(table, 0, 1174)
            // An offset plus length passed to decoded must stay within these 1174 chars; the
            // request in createKeyEstablishmentParameters, offset 1167 and seven chars when its
            // shifted platform terms are 0, ends exactly at index 1173.
            charTable = table
        }

        /**
         * Decodes length chars starting at charTable[offset] with the given key char and interns
         * the result. For example, the first derivation part in createAuthenticationRequest passes
         * -16777193 - Color.rgb(0, 0, 0), and Color.rgb(0, 0, 0) is -16777216, so its length is
         * 23.
         */
        private fun decoded(length: Int, key: Char, offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(length, key, offset, out)
            return (out[0] as String).intern()
        }

        // Decodes a reflective method name from nameTable
        private fun decodeBytes(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
            // size is 1 - first * 2, cursor starts at second * 2 + 4 and the first byte is third *
            // 3 + 112; each following byte adds the next table byte to the running value, so first
            // must be 0 or negative for a non-empty result.
            var accumulator = third * 3 + 112
            val buffer = nameTable
            val size = 1 - first * 2
            var cursor = second * 2 + 4
            val resultBytes = ByteArray(size)
            var index = -1
            val last = size - 1
            if (buffer == null) {
                accumulator = cursor++ + accumulator
            }
            while (true) {
                index++
                resultBytes[index] = accumulator.toByte()
                if (index == last) {
                    out[0] = latin1String(resultBytes)
                    return
                }
                val step = buffer[cursor]
                cursor++
                accumulator += step
            }
        }

        // Decodes length chars of charTable starting at offset
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each table char into a Long through two
            // reflective helpers, and the second narrows each Long to a Char, keeping only its low
            // 16 bits.
            val counter = Counter()
            val values = LongArray(length)
            counter.count = 0
            var probe = StringDecoder.decodeStringSecure("")
            while (counter.count < length) {
                // Both loops move forward only through the reflective call that receives counter
                // twice; the index is read before that call so the value lands at the position
                // being processed.
                val index = counter.count
                val encoded = charTable[offset + index]
                val cache = ResourceLoader.methodCache
                // The first helper takes the char's code and returns a Long; it has its own cache
                // key, so its getMethod lookup runs at most once while the cache keeps it.
                val widened = unwrapping {
                    var method = cache[-199819749]
                    if (method == null) {
                        method = (ResourceLoader.load(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 47,
                            (KeyEvent.getMaxKeyCode() shr 16) + 1977
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                }
                // The position, the shared decodeKey and the caller's key char are all passed to
                // the second helper along with the first helper's result.
                val position = counter.count.toLong()
                values[index] = unwrapping {
                    var method = cache[-1469327076]
                    if (method == null) {
                        val type = ResourceLoader.load(
                            (TextUtils.indexOf(probe, probe) + 18398).toChar(),
                            48 - signOf(SystemClock.currentThreadTimeMillis(), -1L),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 2210
                        ) as Class<*>
                        val name = StringDecoder.decodeStringSecure("")
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1469327076] = method
                    }
                    (method as Method).invoke(null, widened, position, decodeKey, key.code) as Long
                }
                // Shares cache key -2015086892 with the second loop, so whichever loop runs first
                // resolves the Method and the other reuses it.
                unwrapping {
                    var method = cache[-2015086892]
                    if (method == null) {
                        val type = ResourceLoader.load(
                            (1 - signOf(SystemClock.elapsedRealtimeNanos())).toChar(),
                            47 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 1600
                        ) as Class<*>
                        val seed = (nameTable[0] - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(seed, seed, seed.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                }
                probe = StringDecoder.decodeStringSecure("")
            }

            // counter is reset before the second pass because the first pass left it at or beyond
            // length.
            val resultArr = CharArray(length)
            counter.count = 0
            while (counter.count < length) {
                val index = counter.count
                resultArr[index] = values[index].toInt().toChar()
                unwrapping {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-2015086892]
                    if (method == null) {
                        val type = ResourceLoader.load(
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            48 - signOf(SystemClock.elapsedRealtimeNanos()),
                            KeyEvent.keyCodeFromString(probe) + 1600
                        ) as Class<*>
                        val seed = (nameTable[0] - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(seed, seed, seed.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                }
            }

            // The chars become a new String here; decoded interns it before handing it to the
            // caller.
            out[0] = String(resultArr)
        }
    }


    // Builds the authentication request that follows enrollment: it needs subjectId and keyId from
    // handleEnrollResponse or saveEnrollmentData, and the enrollment key pair from
    // createEnrollRequest or saveEnrollmentData. valid selects which of two decoded mode strings
    // is sent, and timestamp is a millisecond clock value that sets the token times and jti.
    // Missing state throws a plain Exception that is not caught here; only DmsSecurityException is
    // converted into IllegalArgumentException.
    fun createAuthenticationRequest(valid: Boolean, timestamp: Long): DeviceAuthenticationRequest {
        try {
            // Validate required authentication data
            val subjectId = state.subjectId ?: throw Exception(
                decoded(
                    32 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                    TextUtils.indexOf("", "", 0) + 73
                )
            )
            // Checked after subjectId, so when both are missing the subjectId message is the one
            // thrown.
            val keyId = state.keyId ?: throw Exception(
                decoded(
                    36 - signOf(SystemClock.currentThreadTimeMillis(), -1L),
                    (20021 - View.MeasureSpec.getMode(0)).toChar(),
                    105 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                )
            )
            // clientId may stay null; it only reaches the tenancy context, so a missing client id
            // does not stop the request from being built.
            val clientId = state.clientId
            // The header built from keyId is passed to encryptPayload and is also appended to the
            // log message further down.
            val keyReference = JoseCrypto.createHeader(keyId)
            val provider = CryptoService.PROVIDER
            // Generate the key pair used for this authentication
            val jwkKey = provider.implementation.createSessionKeyPair()
            // The new session key pair replaces any earlier one in state before the rest of the
            // request is built, so authenticateDevice can only check a response to this latest
            // request; the earlier keys are gone even if this call throws later.
            state.devicePublicKey = encodeToBase64String(jwkKey.public.encoded)
            state.devicePrivateKey = encodeToBase64String(jwkKey.private.encoded)

            // Create JOSE JWK
            val publicJwk = JoseCrypto.extractPublicPoint(jwkKey.public as ECPublicKey)

            // x and y are the session public point's coordinates as returned by
            // extractPublicPoint, copied into the JWK that goes into the key establishment
            // parameters.
            val x = publicJwk.coordX
            val y = publicJwk.coordY

            // Same JWK shape as buildSubjectKey produces, but filled with the session key's
            // coordinates rather than the enrollment key's.
            val enrollmentPublicJwk = Jwk(
                kty = decoded(
                    3 - signOf(Process.getElapsedCpuTime()),
                    (TextUtils.indexOf("", '0') + 57300).toChar(),
                    140 - View.getDefaultSize(0, 0)
                ),
                crv = decoded(
                    5 - KeyEvent.getDeadChar(0, 0),
                    View.combineMeasuredStates(0, 0).toChar(),
                    AndroidCharacter.getMirror('0').code + 94
                ),
                x = x,
                y = y
            )

            // The device's party entry, carrying the session public JWK, becomes the first list of
            // the key establishment parameters.
            val partyKey = AgreementPartyKey(
                decoded(
                    9 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (21826 - signOf(ExpandableListView.getPackedPositionForGroup(0))).toChar(),
                    147 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                ),
                jwk = enrollmentPublicJwk
            )

            // Build service key
            val serviceJwk = Jwk(kid = keyAgreementJwk.kid)

            // The service's party entry names the agreement key only by kid; its coordinates are
            // not put into the request.
            val serviceKey = AgreementPartyKey(
                decoded(
                    signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 6,
                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46440).toChar(),
                    156 - TextUtils.getOffsetAfter("", 0)
                ),
                decoded(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 5,
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    TextUtils.indexOf("", '0', 0) + 163
                ),
                jwk = serviceJwk
            )

            // Wraps the two party entries into single-element lists; see
            // createKeyEstablishmentParameters.
            val keyParams = createKeyEstablishmentParameters(partyKey, serviceKey)

            // Build the four derivation key parts
            val derivationMethods = arrayListOf(
                DerivationKeyMethodParts(
                    decoded(
                        -16777193 - Color.rgb(0, 0, 0),
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 167
                    ),
                    decoded(
                        -TextUtils.lastIndexOf("", '0'),
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        190 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ),
                    256
                ),
                DerivationKeyMethodParts(
                    decoded(
                        11 - TextUtils.indexOf("", '0'),
                        TextUtils.indexOf("", "", 0).toChar(),
                        191 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ),
                    decoded(
                        -TextUtils.lastIndexOf("", '0', 0, 0),
                        (signOf(ViewConfiguration.getZoomControlsTimeout()) + 39788).toChar(),
                        204 - signOf(SystemClock.currentThreadTimeMillis(), -1L)
                    ),
                    256
                ),
                DerivationKeyMethodParts(
                    decoded(
                        TextUtils.indexOf("", "") + 21,
                        (33680 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 204
                    ),
                    decoded(
                        ExpandableListView.getPackedPositionGroup(0L) + 1,
                        (AndroidCharacter.getMirror('0').code - 48).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 225
                    ),
                    256
                ),
                DerivationKeyMethodParts(
                    decoded(
                        23 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (23054 - Color.red(0)).toChar(),
                        226 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ),
                    decoded(
                        1 - ExpandableListView.getPackedPositionType(0L),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        (Process.myPid() shr 22) + 250
                    ),
                    256
                )
            )

            // Generate salt, tenancy context, UEBA, and software claims
            val salt =
                encodeToBase64Url(ByteArray(16).apply { SecureRandom().nextBytes(this) })

            // Groups the four parts, each given the value 256, with the 16-byte random salt; a new
            // salt is drawn on every call, so two requests built from the same state still differ.
            val derivationKeyMethod = DerivationKeyMethod(
                decoded(
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15,
                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    250 - TextUtils.indexOf("", '0')
                ),
                decoded(
                    58 - signOf(AudioTrack.getMaxVolume()),
                    (signOf(ViewConfiguration.getZoomControlsTimeout()) - 1).toChar(),
                    266 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                ),
                salt,
                derivationMethods,
                algorithm = decoded(
                    signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 5,
                    (View.getDefaultSize(0, 0) + 52515).toChar(),
                    TextUtils.indexOf("", "", 0, 0) + 323
                )
            )

            // clientId may be null here, in which case the tenancy context carries null for it.
            val tenancyContext = TenancyContext(config.productCode, clientId, config.appId)

            // The UEBA list is null rather than an empty list when no DFP session id is
            // configured.
            val uebaList = if (config.isDfpSessionIdNotDefined) null else listOf(
                Ueba(UebaSource.THREAT_METRIX, config.dfpSessionId)
            )

            val software = SoftwareStatementClaimset(
                config.softwareId,
                config.softwareVersion,
                tenancyContext = tenancyContext,
                uebas = uebaList
            )

            // A single-entry audience array holding one decoded string.
            val audience = arrayOf(
                decoded(
                    20 - ExpandableListView.getPackedPositionGroup(0L),
                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                    signOf(SystemClock.elapsedRealtime()) + 327
                )
            )
            // timestamp is in milliseconds and the claims use whole seconds: for timestamp
            // 5000999, iat and nbf are 5000, exp is 5059 and jti is "5000999", so the claim set
            // expires 59 seconds after its issue second.
            val issuedAt = timestamp / 1000

            // Create the final CryptoClaimSet payload
            val payload = CryptoClaimSet(
                decoded(
                    15 - ExpandableListView.getPackedPositionGroup(0L),
                    (17683 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    TextUtils.getOffsetBefore("", 0) + 348
                ),
                aud = audience,
                iat = issuedAt,
                exp = timestamp / 1000 + 59,
                nbf = issuedAt,
                jti = "$timestamp",
                iss = subjectId,
                sub = subjectId,
                keyEstablishmentParameters = keyParams,
                derivationKeyMethod = derivationKeyMethod,
                softwareStatementClaimset = software
            )

            // Convert to JSON string
            val json = JsonUtil.convertObjectToJson(payload)

            // The enrollment keys are checked only after the whole claim set is built, so a
            // missing key fails late, after the session key pair has already been written to
            // state.
            val publicKey = state.publicKey ?: throw Exception(
                decoded(
                    signOf(SystemClock.currentThreadTimeMillis(), -1L) + 24,
                    (1371 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                    signOf(AudioTrack.getMaxVolume()) + 362
                )
            )
            // Same check for the private half, with its own decoded message.
            val privateKey = state.privateKey ?: throw Exception(
                decoded(
                    26 - Color.alpha(0),
                    (TextUtils.indexOf("", "", 0, 0) + 30170).toChar(),
                    388 - TextUtils.getOffsetAfter("", 0)
                )
            )

            // Restore the enrollment key pair
            val enrollmentKeys = provider.implementation.restoreKeyPair(
                publicKey.decodeFromBase64String(),
                privateKey.decodeFromBase64String()
            )

            // Logs a decoded prefix followed by the key reference header.
            Logger.log(
                decoded(
                    View.combineMeasuredStates(0, 0) + 11,
                    signOf(AudioTrack.getMinVolume()).toChar(),
                    TextUtils.indexOf("", "", 0, 0) + 414
                ) + keyReference
            )

            // The claim JSON is encrypted with the restored enrollment key pair and the key
            // reference header; a DmsSecurityException thrown anywhere in the try block lands in
            // the catch below.
            val clientAuthData =
                provider.implementation.encryptPayload(enrollmentKeys, keyReference, json)

            // valid only picks this mode string; the payload above is built the same way whichever
            // value it has.
            val mode = when (valid) {
                true -> decoded(
                    21 - signOf(ExpandableListView.getPackedPositionForGroup(0)),
                    (signOf(SystemClock.uptimeMillis()) + 62249).toChar(),
                    467 - ImageFormat.getBitsPerPixel(0)
                )
                false -> decoded(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 43,
                    (31205 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                    425 - (Process.myTid() shr 22)
                )
            }
            // skipNonce is a decoded constant and does not depend on state or arguments.
            return DeviceAuthenticationRequest(
                mode,
                clientAuthData,
                skipNonce = decoded(
                    View.combineMeasuredStates(0, 0) + 5,
                    (6156 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                    489 - TextUtils.getOffsetBefore("", 0)
                )
            )
        } catch (e: DmsSecurityException) {
            // The exception is appended to the log text through its toString.
            Logger.log(
                decoded(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 48,
                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                    signOf(SystemClock.uptimeMillis()) + 493
                ) + e
            )
            // The caught DmsSecurityException stays attached as the cause of the new exception.
            throw IllegalArgumentException(
                decoded(
                    46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    (53647 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                    542 - signOf(AudioTrack.getMinVolume())
                ),
                e
            )
        }
    }

    // Starts enrollment by generating a new enrollment key pair and overwriting the stored one, so
    // the stored keys always belong to the latest request built. enrollmentData is sent unchanged
    // as the JWS signature field, and deviceAttestData, which may be null, as the crypto cookie.
    fun createEnrollRequest(
        enrollmentData: String,
        deviceAttestData: String?
    ): DeviceEnrollRequest {
        val probe = StringDecoder.decodeStringSecure("")
        // Generate the enrollment key pair
        val enrollmentKeys = CryptoService.PROVIDER.implementation.createKeyPair()

        // Keys are stored as base64 so handleEnrollResponse can hand them to the credential store
        // and createAuthenticationRequest can restore them with restoreKeyPair.
        state.publicKey = encodeToBase64String(enrollmentKeys.public.encoded)
        state.privateKey = encodeToBase64String(enrollmentKeys.private.encoded)

        // Generate nonce
        val nonce = generateRandomId()

        // Build request components
        val productCode = config.productCode
        val appId = config.appId
        // Only the hash of the nonce is sent; the nonce itself is neither returned nor stored, and
        // because the hash input also includes the current time, the same nonce gives a different
        // hash on each call.
        val nonceHash = generateNonceHash(nonce)
        // One subject key built from the new enrollment public key; serviceKeys lists the
        // agreement entry before the authenticity entry.
        val keyResources = listOf(buildSubjectKey(enrollmentKeys))
        val serviceKeys = listOf(
            buildAgreementServiceKeys(),
            buildAuthenticityServiceKeys()
        )

        // Return final enrollment request
        return DeviceEnrollRequest(
            productCode,
            appId,
            nonceHash,
            requestType = decoded(
                11 - MotionEvent.axisFromString(probe),
                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 47976).toChar(),
                (Process.myPid() shr 22) + 61
            ),
            jwsSignature = enrollmentData,
            keyResources = keyResources,
            serviceKeys = serviceKeys,
            cryptoCookie = deviceAttestData
        )
    }

    // Wraps the device's party key and the service's party key into single-element lists under one
    // decoded first value, read from the end of charTable: offset 1167 and seven chars when the
    // shifted platform terms are 0.
    private fun createKeyEstablishmentParameters(
        partyKey: AgreementPartyKey, serviceKey: AgreementPartyKey
    ): KeyEstablishmentParameters {
        val probe = StringDecoder.decodeStringSecure("")
        val establishment = decoded(
            7 - (ViewConfiguration.getScrollBarSize() shr 8),
            TextUtils.indexOf(probe, probe, 0).toChar(),
            1167 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        )
        val patterns = listOf(partyKey)
        val output = listOf(serviceKey)
        return KeyEstablishmentParameters(establishment, patterns, output)
    }

    // Produces a random UUID string and replaces each literal occurrence of one decoded string
    // with another; String.replace with String arguments does not treat its first argument as a
    // regular expression.
    private fun generateRandomId(): String {
        val uuid = UUID.randomUUID().toString()
        val pattern = decoded(
            -KeyEvent.getModifierMetaStateMask().toByte(),
            (signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 15937).toChar(),
            60 - KeyEvent.normalizeMetaState(0)
        )
        return uuid.replace(pattern, StringDecoder.decodeStringSecure(""))
    }

    // Returns an empty string for a null nonce without hashing; generateRandomId never returns
    // null, so createEnrollRequest always gets a real hash.
    private fun generateNonceHash(nonce: String?): String {
        if (nonce == null) return ""
        return try {
            val digest = MessageDigest.getInstance(
                decoded(
                    Color.red(0) + 7,
                    View.getDefaultSize(0, 0).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1128
                )
            )
            // The hash input is externalAppId, nonce and the current millisecond clock joined
            // without separators and encoded with the platform default charset, so identical ids
            // and nonce still hash differently from one millisecond to the next.
            val input = "${config.externalAppId}$nonce${System.currentTimeMillis()}"
            val hashBytes = digest.digest(input.toByteArray(Charset.defaultCharset()))
            // The digest bytes are base64url encoded for the request.
            encodeToBase64Url(hashBytes)
        } catch (e: NoSuchAlgorithmException) {
            // A digest algorithm that the device lacks is reported as IllegalArgumentException
            // with the NoSuchAlgorithmException as cause.
            throw IllegalArgumentException(
                decoded(
                    32 - KeyEvent.normalizeMetaState(0),
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    1134 - MotionEvent.axisFromString("")
                ),
                e
            )
        }
    }

    // Applies the enroll response to state. clientId is only overwritten when the response carries
    // a non-empty one, so an earlier value survives a response without it. Only the first subject
    // key is used, and its kid becomes keyId; an empty key list or a null kid throws before
    // subjectId and keyId change, though clientId may already be updated. Credentials are stored
    // only when both enrollment keys from createEnrollRequest are present.
    fun handleEnrollResponse(response: DeviceEnrollResponse) {
        val subjectId = response.subjectId
        val rawClientId = response.clientId
        if (!rawClientId.isNullOrEmpty()) {
            state.clientId = response.clientId
        }
        if (response.subjectKeys.isEmpty()) {
            throw Exception(
                decoded(
                    TextUtils.indexOf("", '0', 0, 0) + 28,
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    635 - Process.getGidForName("")
                )
            )
        }
        // Only index 0 is read; further subject keys in the response are ignored.
        val kid = (response.subjectKeys[0]).jwk.kid
            ?: throw Exception(
                decoded(
                    Process.getGidForName("") + 53,
                    (KeyEvent.getDeadChar(0, 0) + 45793).toChar(),
                    690 - View.MeasureSpec.getMode(0)
                )
            )

        // Persist subject and key id
        state.subjectId = subjectId
        state.keyId = kid

        // Logs the new subject id and key id separated by a space.
        Logger.log(
            decoded(
                Color.blue(0) + 27,
                (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 20817).toChar(),
                711 - AndroidCharacter.getMirror('0').code
            ) + subjectId + " " + kid
        )

        // The enrollment keys come from state rather than the response, so they must have been set
        // by an earlier createEnrollRequest or saveEnrollmentData.
        val publicKey = state.publicKey
        val privateKey = state.privateKey
        val clientId = state.clientId

        // Store crypto credentials
        if (publicKey != null && privateKey != null) {
            // TaggedValue groups subjectId, kid and the possibly null clientId for the credential
            // store.
            CredentialStore.setHandler(
                TokenCredentials(TaggedValue(subjectId, kid, clientId), publicKey, privateKey)
            )
        }
    }

    // Extracts a compact JWS from a wrapped string and checks it against the authenticity key: the
    // input is split on one decoded delimiter, the first section is split on another, and the
    // second piece is parsed. It returns the verification result for ES256 and false for any other
    // algorithm. Parse and JOSE errors become a plain Exception with the cause attached; a first
    // section with fewer than two pieces fails with ArrayIndexOutOfBoundsException, which neither
    // catch handles.
    @Throws(DmsSecurityException::class)
    fun verifyJwsSignature(jws: String): Boolean {
        val probe = StringDecoder.decodeStringSecure("")
        try {
            // The whole input string is logged before any parsing.
            Logger.log(
                decoded(
                    50 - TextUtils.indexOf(probe, probe, 0, 0),
                    signOf(AudioTrack.getMinVolume()).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 956
                ) + jws
            )
            val outerDelimiter = decoded(
                -MotionEvent.axisFromString(probe),
                (signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toChar(),
                1005 - TextUtils.indexOf(probe, probe)
            )
            // Both delimiters are used as regular expressions, so regex metacharacters in them
            // take effect; dropLastWhile removes trailing empty pieces, so an empty input gives
            // one empty piece that is dropped and hits the check below.
            val sections = Regex(outerDelimiter).split(jws, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (sections.isEmpty()) {
                throw Exception(
                    decoded(
                        44 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        Color.green(0).toChar(),
                        Color.blue(0) + 1006
                    )
                )
            }
            val innerDelimiter = decoded(
                1 - Gravity.getAbsoluteGravity(0, 0),
                (TextUtils.lastIndexOf(probe, '0', 0) + 7017).toChar(),
                TextUtils.lastIndexOf(probe, '0') + 1051
            )
            val parts = Regex(innerDelimiter).split(sections[0], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            val signedObject = JWSObject.parse(parts[1])
            // Only ES256 headers are verified; any other algorithm returns false without building
            // the key.
            if (signedObject.header.algorithm == JWSAlgorithm.ES256) {
                // Build the verification key
                val verifyKey = buildAuthenticityEcKey()
                val verifier = ECDSAVerifier(verifyKey)
                // verify returns false for a signature that does not match and throws
                // JOSEException when verification cannot be carried out, which the catch below
                // wraps.
                val result = signedObject.verify(verifier)
                Logger.log(
                    decoded(
                        29 - Color.red(0),
                        (61201 - (Process.myPid() shr 22)).toChar(),
                        TextUtils.indexOf(probe, probe, 0, 0) + 1051
                    ) + result
                )
                return result
            } else {
                return false
            }
        } catch (e: JOSEException) {
            // The JOSEException is kept as the cause of the new Exception.
            throw Exception(
                decoded(
                    Color.alpha(0) + 48,
                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 1080
                ),
                e
            )
        } catch (e: ParseException) {
            // Parse failures from JWSObject.parse are wrapped the same way with a different
            // decoded message.
            throw Exception(
                decoded(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 48,
                    (-1 - TextUtils.lastIndexOf(probe, '0', 0, 0)).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 1080
                ),
                e
            )
        }
    }

    // Describes the authenticity key to the service by use and kid only; its coordinates are not
    // sent.
    private fun buildAuthenticityServiceKeys(): ServiceProviderKeys {
        val jwk = Jwk(keyAuthenticityJwk.use, keyAuthenticityJwk.kid)
        return ServiceProviderKeys(
            decoded(
                View.combineMeasuredStates(0, 0) + 12,
                (signOf(SystemClock.elapsedRealtime()) - 1).toChar(),
                Process.getGidForName(StringDecoder.decodeStringSecure("")) + 192
            ),
            decoded(
                Color.alpha(0) + 5,
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                162 - (ViewConfiguration.getTapTimeout() shr 16)
            ),
            jwk
        )
    }

    // Builds a P-256 ECKey from the configured base64url x and y, marked for signatures and tagged
    // with the configured kid, for ECDSAVerifier.
    private fun buildAuthenticityEcKey(): com.nimbusds.jose.jwk.ECKey = ECKey.Builder(
        Curve.P_256,
        Base64URL(keyAuthenticityJwk.x),
        Base64URL(keyAuthenticityJwk.y)
    ).keyID(keyAuthenticityJwk.kid).keyUse(KeyUse.SIGNATURE).build()

    // Turns the enrollment public key into the enroll request's subject key; the cast requires an
    // EC public key, so a pair of another type throws ClassCastException.
    private fun buildSubjectKey(keyPair: KeyPair): SubjectKey {
        val publicJwk = JoseCrypto.extractPublicPoint(keyPair.public as ECPublicKey)
        val x = publicJwk.coordX
        val y = publicJwk.coordY
        val probe = StringDecoder.decodeStringSecure("")
        val jwk = Jwk(
            kty = decoded(
                2 - (ViewConfiguration.getPressedStateDuration() shr 16),
                (TextUtils.getOffsetBefore(probe, 0) + 57299).toChar(),
                -16777076 - Color.rgb(0, 0, 0)
            ),
            crv = decoded(
                KeyEvent.getModifierMetaStateMask().toByte() + 6,
                (1 - signOf(SystemClock.uptimeMillis())).toChar(),
                142 - View.MeasureSpec.getMode(0)
            ),
            x = x,
            y = y
        )
        return SubjectKey(
            decoded(
                12 - TextUtils.indexOf(probe, probe, 0, 0),
                (-1 - TextUtils.indexOf(probe, '0', 0, 0)).toChar(),
                TextUtils.indexOf(probe, '0') + 192
            ),
            jwk = jwk
        )
    }

    // Turns the configured agreement JWK into a Java PublicKey on the P-256 curve for
    // deriveSharedSecret; JOSE failures are rethrown as a plain Exception with the cause kept.
    private fun buildAgreementPublicKey(): PublicKey {
        try {
            val x = keyAgreementJwk.x
            val y = keyAgreementJwk.y

            return ECKey.Builder(
                Curve.P_256, Base64URL(x), Base64URL(y)
            ).keyID(keyAgreementJwk.kid).keyUse(KeyUse.ENCRYPTION).build().toPublicKey()
        } catch (e: JOSEException) {
            // The offset is ExpandableListView.getPackedPositionType(0L), which is 0 for a group
            // position, so this message is read from the start of charTable.
            throw Exception(
                decoded(
                    60 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                    ExpandableListView.getPackedPositionType(0L)
                ),
                e
            )
        }
    }

    // Same shape as buildAuthenticityServiceKeys but for the agreement key: use and kid only.
    private fun buildAgreementServiceKeys(): ServiceProviderKeys {
        val jwk = Jwk(keyAgreementJwk.use, keyAgreementJwk.kid)
        return ServiceProviderKeys(
            decoded(
                (ViewConfiguration.getScrollBarSize() shr 8) + 13,
                (27249 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 942
            ),
            decoded(
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5,
                signOf(ExpandableListView.getPackedPositionForGroup(0)).toChar(),
                162 - TextUtils.getCapsMode("", 0, 0)
            ),
            jwk
        )
    }

    // Restores an enrollment from values saved earlier, in place of createEnrollRequest and
    // handleEnrollResponse. All five fields are overwritten, clientId even when it is null, while
    // the authentication key pair and securityData keep their values; the same values are handed
    // to the credential store again.
    fun saveEnrollmentData(
        subjectId: String,
        keyId: String,
        publicKey: String,
        privateKey: String,
        clientId: String?
    ) {
        val probe = StringDecoder.decodeStringSecure("")
        val prefix = decoded(
            (ViewConfiguration.getTapTimeout() shr 16) + 35,
            (KeyEvent.keyCodeFromString(probe) + 63595).toChar(),
            KeyEvent.keyCodeFromString(probe) + 588
        )
        val separator = decoded(
            14 - signOf(Process.getElapsedCpuTime()),
            (12004 - KeyEvent.keyCodeFromString(probe)).toChar(),
            623 - View.resolveSize(0, 0)
        )
        // Logs the public key between a decoded prefix and a decoded separator.
        Logger.log(prefix + publicKey + separator)

        // Persist IDs and keys
        state.subjectId = subjectId
        state.keyId = keyId
        state.publicKey = publicKey
        state.privateKey = privateKey
        state.clientId = clientId

        // Persist credentials
        CredentialStore.setHandler(
            TokenCredentials(TaggedValue(subjectId, keyId, clientId), publicKey, privateKey)
        )
    }

    // Keeps the signer in state and registers a RequestEncryptor for config.cryptoClientId, built
    // from the signer and a KeyBundle; keyBlob() is called once per part, and the parts are passed
    // to KeyBundle in the order key A, tag, key B, IV.
    fun storeSecurityResult(securityJwk: AuthenticatedMessageSigner) {
        // Keep the security context in the enrollment state
        state.securityData = securityJwk

        // Session key material for the message cipher
        val keyBlob = KeyBundle(
            securityJwk.keyBlob().getKeyA(),
            securityJwk.keyBlob().getTag(),
            securityJwk.keyBlob().getKeyB(),
            securityJwk.keyBlob().getIv()
        )

        // Register the message cipher for the crypto client
        Registry.register(
            RequestEncryptor(keyBlob, securityJwk),
            config.cryptoClientId
        )
    }

    // Completes authentication for the request built by createAuthenticationRequest: it checks the
    // stored enrollment data, verifies authData as a JWS, restores the session key pair, derives a
    // shared secret with the configured agreement key and asks the crypto implementation to verify
    // response.authData. Only on success are the token, derived keys and credentials stored; a
    // failed check throws a plain Exception.
    fun authenticateDevice(
        authData: String?, response: DeviceAuthenticationDetails
    ) {
        // Validate stored enrollment data
        val subjectId = state.subjectId ?: throw Exception(
            decoded(
                32 - ((Process.getThreadPriority(0) + 20) shr 6),
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                View.MeasureSpec.getMode(0) + 73
            )
        )
        // The state checks run in a fixed order, subjectId, keyId, publicKey, privateKey, so the
        // first missing field decides which message is thrown.
        val keyId = state.keyId ?: throw Exception(
            decoded(
                View.MeasureSpec.getSize(0) + 35,
                (20021 - KeyEvent.getDeadChar(0, 0)).toChar(),
                105 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            )
        )
        val publicKey = state.publicKey ?: throw Exception(
            decoded(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 25,
                (1371 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                363 - (Process.myPid() shr 22)
            )
        )
        val privateKey = state.privateKey ?: throw Exception(
            decoded(
                26 - Color.red(0),
                (30170 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                388 - (ViewConfiguration.getLongPressTimeout() shr 16)
            )
        )
        val clientId = state.clientId

        // authData is the JWS checked by verifyJwsSignature, separate from response.authData
        // checked later; a null value throws before any verification.
        val subjectData = authData ?: throw Exception(
            decoded(
                39 - (ViewConfiguration.getTapTimeout() shr 16),
                (61704 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))).toChar(),
                View.combineMeasuredStates(0, 0) + 742
            )
        )
        // A signature that does not match and an algorithm other than ES256 both return false and
        // end here; parse errors inside verifyJwsSignature propagate as its own Exception.
        if (!verifyJwsSignature(subjectData)) {
            throw Exception(
                decoded(
                    26 - TextUtils.lastIndexOf("", '0'),
                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                    781 - (ViewConfiguration.getLongPressTimeout() shr 16)
                )
            )
        }
        // The session keys are checked only after the signature, so a bad signature is reported
        // first even when createAuthenticationRequest was never called.
        val devicePublicKey = state.devicePublicKey ?: throw Exception(
            decoded(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 34,
                (Color.rgb(0, 0, 0) + 16778352).toChar(),
                MotionEvent.axisFromString("") + 809
            )
        )
        val devicePrivateKey = state.devicePrivateKey ?: throw Exception(
            decoded(
                Color.blue(0) + 35,
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                (ViewConfiguration.getScrollBarSize() shr 8) + 842
            )
        )

        val provider = CryptoService.PROVIDER
        // Restore the key pair generated for authentication
        val deviceKeys = provider.implementation.restoreKeyPair(
            devicePublicKey.decodeFromBase64String(),
            devicePrivateKey.decodeFromBase64String()
        )

        // The app instance id is logged and then used both to derive the keys and to verify the
        // auth data.
        val appInstanceId = response.getAppInstanceId()

        // Log app instance id
        Logger.log(
            decoded(
                signOf(SystemClock.uptimeMillis()) + 13,
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                View.resolveSize(0, 0) + 877
            ) + appInstanceId
        )

        // Derive the shared secret from the device key and the agreement key
        val sharedSecret = provider.implementation.deriveSharedSecret(
            deviceKeys.private,
            buildAgreementPublicKey()
        )

        // decryptWithKey turns the shared secret and app instance id into the derived keys; only
        // getHead() is passed to verification, while the whole object goes into the stored signer.
        val derivedKeys = provider.implementation.decryptWithKey(sharedSecret, appInstanceId)

        val result = provider.implementation.verifyAuthData(
            response.authData, appInstanceId, derivedKeys.getHead(), deviceKeys
        )

        // Logs the verification result.
        Logger.log(
            decoded(
                24 - View.MeasureSpec.makeMeasureSpec(0, 0),
                Color.argb(0, 0, 0, 0).toChar(),
                (ViewConfiguration.getLongPressTimeout() shr 16) + 891
            ) + result
        )

        // A false result throws before anything is stored, so state.securityData and the registry
        // keep whatever an earlier successful run left there.
        if (result) {
            // Store credentials and session keys
            val token = ExpiringToken(
                response.accessToken,
                response.expiresIn,
                AuthorizationType.DEVICE
            )

            // storeSecurityResult runs before the credentials are persisted, so an exception
            // during registration leaves the credential store untouched by this call.
            storeSecurityResult(AuthenticatedMessageSigner(derivedKeys, subjectId, keyId, token))

            // Persist credentials locally
            CredentialStore.setHandler(
                TokenCredentials(TaggedValue(subjectId, keyId, clientId), publicKey, privateKey)
            )
        } else {
            throw Exception(
                decoded(
                    ExpandableListView.getPackedPositionGroup(0L) + 27,
                    (20632 - KeyEvent.normalizeMetaState(0)).toChar(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 915
                )
            )
        }
    }
}

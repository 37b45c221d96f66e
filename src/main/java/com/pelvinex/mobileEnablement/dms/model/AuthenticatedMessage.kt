/*
 * Builds a signed authorization header for an HTTP request. The Builder collects the app instance,
 * device subject, tokens, authenticity key and request fields. toAuthorizationHeader turns them
 * into a JWS header and an AMClaimSet payload, signs both with HMAC-SHA256 under the authenticity
 * key, and prefixes the compact form with the scheme. AuthenticatedMessage itself only holds a
 * snapshot of the builder's fields behind getters. Fixed strings such as the audience, header
 * type, key ID, separators and log text are produced at run time by decoders in the two companion
 * objects, which resolve helper methods by reflection once and keep them in
 * ResourceLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nimbusds.jose.JOSEObjectType
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.MACSigner
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.k.DigestHelper
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Logger
import protection.strings.StringCipher
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Locale

// Runs a reflective call and rethrows the cause of a failure instead of its wrapper.
private inline fun <T> unwrapped(block: () -> T): T {
    try {
        return block()
    } catch (e: Throwable) {
        // Method.invoke wraps a failure of the called method in InvocationTargetException, so
        // rethrowing the cause surfaces the real exception; a throwable without a cause is
        // rethrown as is.
        throw e.cause ?: e
    }
}

/**
 * Returns the sign of a Long as -1, 0 or 1, for example -5 gives -1, 0 gives 0 and 7 gives 1.
 */
private fun compareToZero(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

/**
 * For NaN both comparisons are false, so NaN gives -1, the same as a negative value.
 */
private fun compareToZero(value: Float): Int = if (value > 0.0F) 1 else if (value == 0.0F) 0 else -1

/**
 * Read-only snapshot of a Builder: each field is read once in the constructor, so reassigning a
 * builder field afterwards does not change an existing message.
 */
class AuthenticatedMessage(builder: Builder) {

    private val deviceSubjectId: String = builder.deviceSubjectId
    private val appInstanceId: String = builder.appInstanceId
    /**
     * This is the same array instance the builder holds, so changes to its contents after build
     * are visible here; it is null when setAuthenticityKey was never called.
     */
    private val authenticityKey: ByteArray? = builder.authenticityKey
    private val accessToken: String? = builder.accessToken
    private val refreshToken: String? = builder.refreshToken
    private val requestMethod: String = builder.requestMethod
    private val requestUrl: String = builder.requestUrl
    private val requestQueryUrl: String? = builder.requestQueryUrl
    private val requestBody: String? = builder.requestBody
    private val scheme: String = builder.scheme

    fun getAppInstanceId(): String {
        return appInstanceId
    }

    fun getAuthenticityKey(): ByteArray? {
        return authenticityKey
    }

    fun getDeviceSubjectId(): String {
        return deviceSubjectId
    }

    fun getAccessToken(): String? {
        return accessToken
    }

    fun getRefreshToken(): String? {
        return refreshToken
    }

    fun getRequestMethod(): String {
        return requestMethod
    }

    fun getRequestUrl(): String {
        return requestUrl
    }

    fun getRequestQueryUrl(): String? {
        return requestQueryUrl
    }

    fun getRequestBody(): String? {
        return requestBody
    }

    fun getScheme(): String {
        return scheme
    }


    /**
     * Its constants are decoded once, when the companion is first initialised, and interned so
     * equal strings share one instance.
     */
    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * Because this flag is true, decodeWithTable always returns from its byte branch; the char
         * and int branches run only when it is false.
         */
        private val useByteInput = true
        private val useCharInput = true
        /**
         * Passed to a reflectively found method whose result becomes the shift subtracted from
         * every decoded character.
         */
        private val tableKey = -1288881723
        /**
         * Never modified; decodeWithTable remaps a local copy of it on each call.
         */
        private val charTable: CharArray? = charArrayOf()

        val SERVICE_PROVIDER_AUD: String = decodeWithTable(
            null, null, MotionEvent.axisFromString("") + 128, StringCipher.decrypt("")
        ).intern()
        val CREDENTIAL_TYPE: String = decodeWithTable(
            null, null, 127 - TextUtils.getTrimmedLength(""), ""
        ).intern()
        val AUTHENTICATED_MESSAGE: String = decodeWithTable(
            null, null, compareToZero(ExpandableListView.getPackedPositionForChild(0, 0)) + 128,
            StringCipher.decrypt("")
        ).intern()
        val SCHEME_POP: String = decodeWithTable(
            null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), ""
        ).intern()
        val JOSE_AUTHENTICATED_MESSAGE: String = decodeWithTable(
            null, null, 127 - compareToZero(AudioTrack.getMinVolume()), StringCipher.decrypt("")
        ).intern()

        // Decodes a string through the remapped character table, reading its input backwards.
        private fun decodeWithTable(ints: IntArray?, chars: String?, offset: Int, bytesSource: String?): String {
            // Used only as both search arguments of TextUtils.indexOf when the char branch
            // resolves its class.
            val probe = StringCipher.decrypt("")
            // A null bytesSource gives null here, and the byte branch then throws
            // NullPointerException at bytes!!.
            val bytes = bytesSource?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            val range = Range()
            var table = charTable
            // Each table entry is passed through a static method that takes an int, and the
            // results fill a new array that replaces only the local table reference; an empty
            // table yields an empty mapped table.
            if (table != null) {
                val source: CharArray = table
                val mapped = CharArray(source.size)
                for (index in source.indices) {
                    val original = source[index]
                    mapped[index] = unwrapped {
                        // The Method is resolved on the first call only and then cached under this
                        // fixed key, so later calls skip class loading and lookup; the cache is
                        // shared with every decoder that uses the same key.
                        var method = ResourceLoader.methodCache[-1346984520]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                (37807 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                47 - (ViewConfiguration.getEdgeSlop() shr 16),
                                610 - compareToZero(PointF.length(0.0F, 0.0F))
                            ) as Class<*>
                            method = type.getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                            ResourceLoader.methodCache[-1346984520] = method
                        }
                        (method as Method).invoke(null, original.code) as Char
                    }
                }
                table = mapped
            }
            // Computed once per call from tableKey and then subtracted from each output character.
            val shift = unwrapped {
                var method = ResourceLoader.methodCache[-790019004]
                if (method == null) {
                    method = (ResourceLoader.loadClass(
                        (25003 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                        47 - View.MeasureSpec.getMode(0),
                        2070 - compareToZero(TypedValue.complexToFraction(0, 0.0F, 0.0F))
                    ) as Class<*>).getMethod(StringCipher.decrypt(""), Int::class.javaPrimitiveType)
                    ResourceLoader.methodCache[-790019004] = method
                }
                (method as Method).invoke(null, tableKey) as Int
            }
            if (useByteInput) {
                // The output has one character per input byte, so an empty input gives an empty
                // string.
                range.length = bytes!!.size
                val out = CharArray(range.length)
                range.index = 0
                while (range.index < range.length) {
                    val position = range.index
                    // The output is filled front to back while the input is read back to front;
                    // for 3 bytes, position 0 reads bytes[2] and position 2 reads bytes[0]. Bytes
                    // are signed, so a byte of -5 with an offset of 128 selects table[123], and
                    // the shift is then subtracted from that entry's code.
                    out[position] = (table!![bytes[range.length - 1 - position] + offset].code - shift).toChar()
                    // The loop body never changes range.index itself, so the loop can only end
                    // because this call, which receives range twice, moves the index on.
                    unwrapped {
                        var method = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                Color.blue(0).toChar(),
                                AndroidCharacter.getMirror('0').code - 1,
                                1837 - compareToZero(android.os.Process.getElapsedCpuTime())
                            ) as Class<*>
                            method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    }
                }
                return String(out)
            }
            if (useCharInput) {
                // Requires non-null chars, since charInput!! throws when chars was null.
                range.length = charInput!!.size
                val out = CharArray(range.length)
                range.index = 0
                while (range.index < range.length) {
                    val position = range.index
                    // As in the byte branch the input is read in reverse, but here the offset is
                    // subtracted from the char code rather than added.
                    out[position] = (table!![charInput[range.length - 1 - position].code - offset].code - shift).toChar()
                    // The same cache key as in the byte branch, so whichever branch runs first
                    // stores the Method the other reuses.
                    unwrapped {
                        var method = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                TextUtils.indexOf(probe, probe, 0) + 47,
                                compareToZero(ExpandableListView.getPackedPositionForGroup(0)) + 1836
                            ) as Class<*>
                            method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    }
                }
                return String(out)
            }
            // Requires non-null ints; position is advanced locally, and range.index is kept equal
            // to it before each check.
            range.length = ints!!.size
            val out = CharArray(range.length)
            var position = 0
            while (true) {
                range.index = position
                if (position >= range.length) {
                    return String(out)
                }
                // Reads ints in reverse and subtracts the offset before the table lookup, like the
                // char branch.
                out[position] = (table!![ints[range.length - 1 - position] - offset].code - shift).toChar()
                position++
            }
        }

        // Builds a member name from the running sums of the name table.
        private fun decodeName(start: Int, count: Int, base: Int): String {
            // The name is size = count * 4 + 1 bytes long; every call in this file passes count 0,
            // so size is 1, the loop writes the initial value once and returns before the table is
            // read.
            var index = 3 - start * 3
            var value = 111 - base * 3
            val table = nameTable
            val size = count * 4 + 1
            val out = ByteArray(size)
            var written = 0
            if (table == null) {
                value = index + value
            }
            while (true) {
                // The index is incremented before any table read, so the first entry read would be
                // at the start index plus one.
                index++
                val next = written + 1
                out[written] = value.toByte()
                if (next == size) {
                    // This String constructor takes a high byte of 0, so each byte becomes the
                    // char with the same low 8 bits and no charset is involved.
                    return java.lang.String(out, 0).toString()
                }
                val step = table!![index]
                written = next
                value = step + value
            }
        }
    }

    /**
     * Mutable collector for the request fields; every setter returns this for chaining.
     * appInstanceId, deviceSubjectId, requestMethod, requestUrl and scheme are lateinit, so
     * reading one that was never set throws UninitializedPropertyAccessException.
     */
    class Builder {
        internal lateinit var appInstanceId: String
        internal lateinit var deviceSubjectId: String
        internal var accessToken: String? = null
        internal var authenticityKey: ByteArray? = null
        internal var refreshToken: String? = null
        internal lateinit var requestMethod: String
        internal lateinit var requestUrl: String
        internal var requestQueryUrl: String? = null
        internal var requestBody: String? = null
        internal lateinit var scheme: String

        fun setAppInstanceId(appInstanceId: String): Builder {
            this.appInstanceId = appInstanceId
            return this
        }

        /**
         * Stores its argument in deviceSubjectId.
         */
        fun setSubjectId(deviceSubjectId: String): Builder {
            this.deviceSubjectId = deviceSubjectId
            return this
        }

        fun setAuthenticityKey(authenticityKey: ByteArray): Builder {
            this.authenticityKey = authenticityKey
            return this
        }

        fun setRequestMethod(requestMethod: String): Builder {
            this.requestMethod = requestMethod
            return this
        }

        fun setAccessToken(accessToken: String?): Builder {
            this.accessToken = accessToken
            return this
        }

        fun setRequestUrl(requestUrl: String): Builder {
            this.requestUrl = requestUrl
            return this
        }

        fun setScheme(scheme: String): Builder {
            this.scheme = scheme
            return this
        }

        fun setRequestQueryUrl(requestQueryUrl: String?): Builder {
            this.requestQueryUrl = requestQueryUrl
            return this
        }

        fun setRequestBody(requestBody: String?): Builder {
            this.requestBody = requestBody
            return this
        }

        /**
         * Takes a non-null value, so once a refresh token is set it cannot be cleared through this
         * setter.
         */
        fun setRefreshToken(refreshToken: String): Builder {
            this.refreshToken = refreshToken
            return this
        }

        /**
         * Reads all five lateinit fields through the constructor, so it throws if any of them was
         * never set.
         */
        fun build(): AuthenticatedMessage {
            return AuthenticatedMessage(this)
        }

        /**
         * Needs appInstanceId, requestMethod, requestUrl and scheme set; it does not read
         * deviceSubjectId, so it works without setSubjectId.
         */
        fun toAuthorizationHeader(): String {
            try {

                val header = createAMHeader()
                // Logs a decoded prefix followed by the header's text form.
                Logger.log(
                    decryptWithKey("", compareToZero(TypedValue.complexToFraction(0, 0.0F, 0.0F))).intern() + header
                )

                val claimSet = createAMClaimSet(
                    appInstanceId,
                    requestMethod,
                    requestUrl,
                    requestQueryUrl, requestBody, accessToken, refreshToken
                )
                Logger.log(
                    decryptBlocks(
                        StringCipher.decrypt(""),
                        compareToZero(ViewConfiguration.getGlobalActionKeyTimeout()) + 11
                    ).intern()
                )

                // The payload text is whatever claimSet.toString returns.
                val payload = Payload(claimSet.toString())

                val jwsObject = JWSObject(header, payload)
                // With a null authenticityKey no signing is attempted and the Exception below is
                // thrown. MACSigner rejects a secret shorter than 256 bits with
                // KeyLengthException, which the catch below passes on.
                authenticityKey?.let {
                    val signer = MACSigner(it)

                    // Apply the HMAC to the JWS object
                    jwsObject.sign(signer)
                    // Serialise the JWS to compact form
                    val amJws: String = jwsObject.serialize()

                    Logger.log(decryptWithKey("", -16777216 - Color.rgb(0, 0, 0)).intern())

                    // The value is the scheme, one space, the compact JWS and then a decoded
                    // suffix.
                    val authorizationHeader = "$scheme $amJws" + decryptWithKey(
                        StringCipher.decrypt(""),
                        ViewConfiguration.getMaximumDrawingCacheSize() shr 24
                    ).intern()

                    Logger.log(
                        decryptBlocks("", 21 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern()
                    )

                    // Because let is inline, this return leaves toAuthorizationHeader directly
                    // rather than only the lambda.
                    return authorizationHeader
                } ?: throw Exception(
                    decryptWithKey(StringCipher.decrypt(""), TextUtils.getTrimmedLength("")).intern()
                )
            } catch (e: Exception) {
                // Every exception is rethrown unchanged, so callers see the original type and
                // message.
                throw e
            }
        }

        private fun createAMHeader(): JWSHeader {
            // HS256 matches the HMAC signer used in toAuthorizationHeader; the type comes from
            // JOSE_AUTHENTICATED_MESSAGE and the key ID is a decoded constant.
            return JWSHeader.Builder(JWSAlgorithm.HS256)
                .type(JOSEObjectType(JOSE_AUTHENTICATED_MESSAGE))
                .keyID(decryptWithKey(StringCipher.decrypt(""), -1 - TextUtils.lastIndexOf("", '0', 0)).intern())
                .build()
        }

        private fun createAMClaimSet(
            appInstanceId: String,
            httpMethod: String,
            serviceURL: String,
            qs: String?,
            body: String?,
            at: String?,
            rt: String?
        ): AMClaimSet {
            // iat, exp and nbf all come from this one Calendar reading, so they share one instant;
            // for 1000500 ms, iat is 1000, exp is 1059 and nbf is "1000".
            val calendar = Calendar.getInstance()
            val amClaimSetBuilder = AMClaimSet.Builder()
            // The audience is a one-element array holding SERVICE_PROVIDER_AUD.
            amClaimSetBuilder.setAud(arrayOf(SERVICE_PROVIDER_AUD))
            // When rt is non-null the claim carries the refresh token, otherwise the access token.
            amClaimSetBuilder.setConfirmationClaim(createConfirmationClaim(appInstanceId, at, rt))
            amClaimSetBuilder.setAuthorization(createAuthorizationParams())
            getQueryStringParams(qs)?.let { amClaimSetBuilder.setQueryParamList(it) }
            // A null or empty body leaves out both the body and its hash.
            if (!body.isNullOrEmpty()) {
                amClaimSetBuilder
                    .setBody(body)
                    .setBodyHash(DigestHelper.hashString(body))
            }
            // iss, issKnd and sub are all set to the app instance ID. jti reads the clock
            // separately in milliseconds, so two messages built in the same millisecond share it.
            amClaimSetBuilder
                .addMethod(httpMethod)
                .addPath(serviceURL)
                .setIss(appInstanceId)
                .setIssKnd(appInstanceId)
                .setSub(appInstanceId)
                .setIssuedAt(calendar.timeInMillis / 1000)
                .setExpiry((calendar.timeInMillis / 1000) + 59L)
                .setNbf((calendar.timeInMillis / 1000).toString())
                .setJti(System.currentTimeMillis().toString())
            return amClaimSetBuilder.build()
        }

        private fun createConfirmationClaim(
            appInstanceId: String,
            token: String?,
            rt: String?,
        ): ConfirmationClaim {
            // The hint is the lowercased enum name, using the device's default locale.
            val tokenType = if (rt != null)
                ConfirmationClaim.TokenTypeHint.R.toString().lowercase(Locale.getDefault())
            else
                ConfirmationClaim.TokenTypeHint.A.toString().lowercase(Locale.getDefault())
            // rt ?: token picks the refresh token first; when both are null the claim is built
            // with a null token.
            return ConfirmationClaim.Builder(appInstanceId, tokenType, rt ?: token).build()
        }

        private fun createAuthorizationParams(): Auth {
            val authBuilder = Auth.Builder()
            // Each call builds a new Auth with the POP scheme and one name-value parameter mapping
            // CREDENTIAL_TYPE to AUTHENTICATED_MESSAGE, and logs it before returning.
            authBuilder.scheme = SCHEME_POP
            val paramsBuilder = Params.Builder(
                Params.Type.AUTH,
                Params.IncludeType.NAME_VALUE
            )
            paramsBuilder.putKeyAndValue(CREDENTIAL_TYPE, AUTHENTICATED_MESSAGE)
            val auth = authBuilder.setParams(paramsBuilder.build()).build()
            Logger.log(decryptBlocks("", 11 - Color.red(0)).intern() + auth)
            return auth
        }

        private fun getQueryStringParams(qs: String?): Params? {
            // Returns null for a null or empty query, so createAMClaimSet then sets no query
            // parameters.
            return if (qs != null && qs.isNotEmpty()) {
                val params =
                    Params.Builder(Params.Type.QUERY_STRING, Params.IncludeType.NAME_VALUE)
                val separator = decryptWithKey("", Color.alpha(0)).intern()
                // The separator is compiled as a regular expression, so any regex metacharacters
                // in it keep their regex meaning. Only trailing empty pieces are dropped; an empty
                // piece in the middle becomes a key "" with value "".
                val values = qs.split(separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (nv in values) {
                    val index = nv.indexOf(
                        decryptBlocks(StringCipher.decrypt(""), View.getDefaultSize(0, 0) + 1).intern()
                    )
                    // A parameter without a separator is a name with an empty value.
                    val key = if (index < 0) nv else nv.substring(0, index)
                    // The value starts one character after the first separator found, so it keeps
                    // any later separators; with the separator at index 1, "ab" plus the separator
                    // plus "c" gives key "ab" and value "c".
                    val value = if (index < 0) "" else nv.substring(index + 1)
                    params.putKeyAndValue(key, value)
                }
                // Logged with a decoded prefix, then returned as the query parameter list.
                val map = params.build()
                Logger.log(
                    decryptWithKey(StringCipher.decrypt(""), compareToZero(TypedValue.complexToFloat(0))).intern() + map
                )
                map
            } else {
                null
            }
        }

        private companion object {
            /**
             * Never modified; decodeMemberName reads it through a local reference.
             */
            private val memberNameTable: ByteArray? = byteArrayOf()
            /**
             * XORed with a fixed constant for CharPermuter.prepare and also passed unchanged to
             * the per-character decode method.
             */
            private val cipherKey = -239762484394061710L
            private val secondRoundKey = '\u70a9'
            private val firstMixKey = '\u328a'
            private val firstRoundKey = '\ube29'
            private val secondMixKey = '\u0342'

            // Decodes a string keyed by the cipher key; the first four characters only seed the rest.
            private fun decryptWithKey(source: String?, offset: Int): String {
                val chars = source?.toCharArray()
                val permuter = CharPermuter()
                val buffer: CharArray = CharPermuter.prepare(cipherKey xor 0x6b51156d169905f2L, chars, offset)
                permuter.index = 4
                while (permuter.index < buffer.size) {
                    val index = permuter.index
                    permuter.position = index - 4
                    // Each char is XORed with one of the first four, repeating; index 4 uses
                    // buffer[0] and index 5 uses buffer[1].
                    val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                    val position = permuter.position.toLong()
                    val key = cipherKey
                    // The decoded char is written back in place, so after the loop everything from
                    // index 4 onward holds plain text.
                    buffer[index] = unwrapped {
                        var method = ResourceLoader.methodCache[-1509144643]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                (35543 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                                compareToZero(SystemClock.elapsedRealtime()) + 945
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod(decodeMemberName(0, 3, 0), longType, longType, longType)
                            ResourceLoader.methodCache[-1509144643] = method
                        }
                        (method as Method).invoke(null, mixed, position, key) as Char
                    }
                    // The loop body never advances permuter.index, so the loop relies on this
                    // call, which receives permuter twice, to move it on.
                    unwrapped {
                        var method = ResourceLoader.methodCache[2055012183]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 20159).toChar(),
                                46 - View.MeasureSpec.getMode(0),
                                1460 - compareToZero(ExpandableListView.getPackedPositionForChild(0, 0))
                            ) as Class<*>
                            method = type.getMethod(decodeMemberName(0, 0, 0), Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[2055012183] = method
                        }
                        (method as Method).invoke(null, permuter, permuter)
                    }
                }
                return String(buffer, 4, buffer.size - 4)
            }

            // Decodes a string two characters at a time in 16 Feistel rounds.
            private fun decryptBlocks(source: String?, length: Int): String {
                val chars = source?.toCharArray()
                val cursor = Cursor2()
                // Requires non-null source text, and its length must be even, because each step
                // reads chars[start] and chars[start + 1].
                val out = CharArray(chars!!.size)
                cursor.index = 0
                val block = CharArray(2)
                while (cursor.index < chars.size) {
                    val start = cursor.index
                    block[0] = chars[start]
                    block[1] = chars[start + 1]
                    // The round value starts fresh for each pair and drops by a fixed amount after
                    // each of the 16 rounds, so every round mixes differently.
                    var sum = 58224
                    repeat(16) {
                        val right = block[1]
                        val left = block[0]
                        val leftMix = (left.code + sum) xor ((left.code shl 4) +
                            (firstMixKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
                        val leftShift = left.code ushr 5
                        val leftKey = firstRoundKey
                        // The new second half is computed from the old second half, the mixed
                        // first half, its shift and the first round key.
                        block[1] = unwrapped {
                            var method = ResourceLoader.methodCache[-220918014]
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    (1 - compareToZero(ViewConfiguration.getScrollFriction())).toChar(),
                                    47 - Color.alpha(0),
                                    MotionEvent.axisFromString("") + 1322
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(decodeMemberName(0, 0x17, 0), intType, intType, intType, intType)
                                ResourceLoader.methodCache[-220918014] = method
                            }
                            (method as Method).invoke(null, right.code, leftMix, leftShift, leftKey.code) as Char
                        }
                        // The order matters: the new first half is derived from the already
                        // updated second half, so swapping the two steps changes the result.
                        val other = block[0]
                        val updated = block[1]
                        val rightMix = (updated.code + sum) xor ((updated.code shl 4) +
                            (secondMixKey.code.toLong() xor 0xeb6b8ba17368abcbuL.toLong()).toInt().toChar().code)
                        val rightShift = updated.code ushr 5
                        val rightKey = secondRoundKey
                        block[0] = unwrapped {
                            var method = ResourceLoader.methodCache[-220918014]
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    (compareToZero(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toChar(),
                                    Color.rgb(0, 0, 0) + 16777263,
                                    TextUtils.indexOf("", '0') + 1322
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(decodeMemberName(0, 0x17, 0), intType, intType, intType, intType)
                                ResourceLoader.methodCache[-220918014] = method
                            }
                            (method as Method).invoke(null, other.code, rightMix, rightShift, rightKey.code) as Char
                        }
                        sum -= 40503
                    }
                    val position = cursor.index
                    out[position] = block[0]
                    out[position + 1] = block[1]
                    // Advances cursor.index; the loop depends on it because the body only reads
                    // the index.
                    unwrapped {
                        var method = ResourceLoader.methodCache[-657481503]
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                (60249 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                47 - (ViewConfiguration.getTapTimeout() shr 16),
                                1228 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ) as Class<*>
                            method = type.getMethod(decodeMemberName(0, 0xf, 0), Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[-657481503] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // Only the first length characters are returned; for 12 source chars and a length
                // of 11 the last decoded char is dropped, and a length above the source size makes
                // String throw IndexOutOfBoundsException.
                return String(out, 0, length)
            }

            // Builds a member name from the running differences of the member name table.
            private fun decodeMemberName(start: Int, base: Int, count: Int): String {
                // The name has size = 1 - count * 4 bytes; every call passes count 0, so size is
                // 1, the single byte is the initial value and the table is never read.
                var index = start * 4 + 4
                var value = 120 - base
                val table = memberNameTable
                val size = 1 - count * 4
                val out = ByteArray(size)
                var written = 0
                if (table == null) {
                    value = index + -size
                    index++
                }
                while (true) {
                    val next = written + 1
                    out[written] = value.toByte()
                    if (next == size) {
                        return java.lang.String(out, 0).toString()
                    }
                    // Each step subtracts the next table entry, so the bytes are running
                    // differences from the initial value.
                    value += -table!![index]
                    index++
                    written = next
                }
            }
        }

    }

}

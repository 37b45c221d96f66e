package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.JsonUtil

import app.strings.StringDecoder

import java.lang.reflect.Method

class AMClaimSet(
    builder: Builder,
) {
    private val iss: String? = builder.iss

    @SerializedName(value = "iss_knd")
    private val issKnd: String? = builder.issKnd

    private val sub: String? = builder.sub
    private val aud: Array<String>? = builder.aud
    private val azp: String? = builder.azp
    private val iat: Long = builder.iat
    private val exp: Long = builder.exp
    private val nbf: String? = builder.nbf
    private val jti: String? = builder.jti

    @SerializedName(value = "cnf")
    private val confirmationClaim: ConfirmationClaim? = builder.confirmationClaim
    private val host: String? = builder.host
    private val method: String? = builder.method
    private val path: String? = builder.path

    @SerializedName(value = "query")
    private val queryParams: Params? = builder.queryParams

    @SerializedName(value = "headers")
    private val headerParams: Params? = builder.headerParams

    @SerializedName(value = "body")
    private val bodyParams: Params? = builder.bodyParams

    @SerializedName(value = "auth")
    private val authorization: Auth? = builder.authorization

    @SerializedName(value = "body_hash")
    private val bodyHash: String? = builder.bodyHash

    /**
     * method to convert POJO ot JSON String
     * @return JSON format
     */
    override fun toString(): String {
        val tick = jsonTock + 99
        jsonTick = tick % 128
        if (tick % 2 == 0) {
            return JsonUtil.convertObjectToJson(this)
        }
        JsonUtil.convertObjectToJson(this)
        throw NullPointerException()
    }

    /**
     * Builder class to be used to construct AMClaimSet class object.
     */
    class Builder {
        internal var iss: String? = null
        internal var issKnd: String? = null
        internal var sub: String? = null
        internal var aud: Array<String>? = null
        internal var azp: String? = null
        internal var iat: Long = 0
        internal var exp: Long = 0
        internal var nbf: String? = null
        internal var jti: String? = null
        internal var confirmationClaim: ConfirmationClaim? = null
        internal var host: String? = null
        internal var method: String? = null
        internal var path: String? = null
        internal var queryParams: Params? = null
        internal var headerParams: Params? = null
        internal var bodyParams: Params? = null
        internal var authorization: Auth? = null
        internal var bodyHash: String? = null
        internal var body: String? = null

        /**
         * adds iss to Builder params
         * @param iss String
         * @return Builder
         */
        fun setIss(iss: String): Builder {
            this.iss = iss
            return this
        }

        /**
         * adds iss_knd
         * @param issKnd String
         * @return Builder
         */
        fun setIssKnd(issKnd: String): Builder {
            this.issKnd = issKnd
            return this
        }

        /**
         * Sets the subject of the claim.
         *
         * @param sub the subject
         * @return the [Builder] for method chaining
         */
        fun setSub(sub: String): Builder {
            this.sub = sub
            return this
        }

        /**
         * Sets the intended audience of the claim.
         *
         * @param aud the audience
         * @return the [Builder] for method chaining
         */
        fun setAud(aud: Array<String>): Builder {
            this.aud = aud
            return this
        }

        /**
         * Sets the time at which the claim was issued.
         *
         * @param iat the issuing time
         * @return the [Builder] for method chaining
         */
        fun setIssuedAt(iat: Long): Builder {
            this.iat = iat
            return this
        }

        /**
         * Sets the time at which the claim expires.
         *
         * @param exp the expiration time
         * @return the [Builder] for method chaining
         */
        fun setExpiry(exp: Long): Builder {
            this.exp = exp
            return this
        }

        /**
         * Sets the time at which the claim is not valid before.
         *
         * @param nbf the not before time
         * @return the [Builder] for method chaining
         */
        fun setNbf(nbf: String): Builder {
            this.nbf = nbf
            return this
        }

        /**
         * Sets the JWT ID for the claim.
         *
         * @param jti the JWT ID
         * @return the [Builder] for method chaining
         */
        fun setJti(jti: String): Builder {
            this.jti = jti
            return this
        }

        /**
         * Sets the confirmation claim for the token.
         *
         * @param confirmationClaim the confirmation claim
         * @return the current builder instance
         */
        fun setConfirmationClaim(confirmationClaim: ConfirmationClaim): Builder {
            this.confirmationClaim = confirmationClaim
            return this
        }

        /**
         * Sets the host for the token.
         *
         * @param host the host of the token
         * @return the current builder instance
         */
        fun addHost(host: String): Builder {
            this.host = host
            return this
        }

        /**
         * Sets the method to be used for the request.
         *
         * @param method the HTTP method to be used
         * @return the current builder instance
         */
        fun addMethod(method: String): Builder {
            this.method = method
            return this
        }

        /**
         * Adds a path to the builder.
         *
         * @param path The path to add.
         * @return The updated builder.
         */
        fun addPath(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * Sets the list of query parameters for the object being built.
         *
         * @param queryParams The list of query parameters.
         * @return The Builder instance with the query parameters set.
         */
        fun setQueryParamList(queryParams: Params): Builder {
            this.queryParams = queryParams
            return this
        }

        /**
         * Sets the header parameters for the builder.
         *
         * @param headerParams The header parameters to be set.
         * @return The updated builder object.
         */
        fun setHeaderParamList(headerParams: Params): Builder {
            this.headerParams = headerParams
            return this
        }

        /**
         * Sets the list of body parameters.
         *
         * @param bodyParams The list of body parameters to be set.
         * @return The builder instance.
         */
        fun setBodyParamList(bodyParams: Params): Builder {
            this.bodyParams = bodyParams
            return this
        }

        /**
         * Sets the authorization for the builder.
         *
         * @param authorization The [Auth] object to set as the authorization.
         * @return The updated [Builder] instance.
         */
        fun setAuthorization(authorization: Auth): Builder {
            this.authorization = authorization
            return this
        }

        /**
         * Sets the body hash of the request.
         *
         * @param bodyHash The hash of the request body.
         * @return The [Builder] instance.
         */
        fun setBodyHash(bodyHash: String): Builder {
            this.bodyHash = bodyHash
            return this
        }

        /**
         * Sets the body of the [Builder].
         *
         * @param body A [String] representing the body.
         * @return The [Builder] instance.
         */
        fun setBody(body: String): Builder {
            this.body = body
            return this
        }

        /**
         * method to build the Builder object
         * @return AMClaimSet
         */
        fun build(): AMClaimSet {
            return AMClaimSet(this)
        }
    }

    companion object {
        @JvmField
        var keyBytes: ByteArray? = null
        const val seedValue: Int = 53

        private var useCharInput = false
        private var alphabet: CharArray? = null
        private var useByteInput = false
        private var rawOffset = 0
        private var decodeTick = 0
        private var decodeTock = 0
        private var jsonTick = 0
        private var jsonTock = 0

        private val DEFAULT_MEDIA_TYPE: String
        private val DEFAULT_ALGORITHM: String

        init {
            initKeyData()
            decodeTick = 0
            decodeTock = 1
            jsonTick = 0
            jsonTock = 1
            initState()
            val mediaOffset = 126 - TextUtils.indexOf("", '0', 0)
            val mediaType = arrayOfNulls<Any>(1)
            decodeString(null, null, mediaOffset, StringDecoder.decode("19625"), mediaType)
            DEFAULT_MEDIA_TYPE = (mediaType[0] as String).intern()
            val algorithmOffset = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 127
            val algorithm = arrayOfNulls<Any>(1)
            decodeString(null, null, algorithmOffset, "", algorithm)
            DEFAULT_ALGORITHM = (algorithm[0] as String).intern()
            val tick = jsonTick + 69
            jsonTock = tick % 128
        }

        private fun initState() {
            useByteInput = true
            useCharInput = true
            rawOffset = -1288881929
            alphabet = charArrayOf()
        }

        private fun initKeyData() {
            keyBytes = byteArrayOf()
        }

        /**
         * Decodes an obfuscated string through the alphabet table, read in reverse,
         * and stores it in result[0].
         */
        private fun decodeString(
            codes: IntArray?,
            chars: String?,
            offset: Int,
            encoded: String?,
            result: Array<Any?>,
        ) {
            var bytes: ByteArray? = null
            if (encoded != null) {
                val tick = decodeTock + 69
                decodeTick = tick % 128
                if (tick % 2 != 0) {
                    bytes = encoded.toByteArray(Charsets.ISO_8859_1)
                    throw ArithmeticException("/ by zero")
                } else {
                    bytes = encoded.toByteArray(Charsets.ISO_8859_1)
                }
            }
            val charInput = chars?.toCharArray()
            val range = Range()
            var table = alphabet
            val placeholder = StringDecoder.decode("19627")
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val source = table[index]
                    val converted = try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1346984520]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ResourceLoader.loadClass(
                                (37807 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                47 - (android.os.Process.myPid() shr 22),
                                609 - TextUtils.lastIndexOf(placeholder, '0', 0),
                            ) as Class<*>
                            val zero = 0.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), zero.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1346984520] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mapped[index] = converted
                    index++
                }
                val tick = decodeTick + 121
                decodeTock = tick % 128
                table = mapped
            }
            val offsetKey = rawOffset
            val shift = try {
                val args = arrayOf<Any?>(offsetKey)
                val cache = ResourceLoader.methodCache
                var method = cache[-790019004]
                if (method == null) {
                    method = (
                        ResourceLoader.loadClass(
                            (25003 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            47 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 2070,
                        ) as Class<*>
                    ).getMethod("", Int::class.javaPrimitiveType)
                    cache[-790019004] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            if (useByteInput) {
                range.limit = bytes!!.size
                val output = CharArray(range.limit)
                range.index = 0
                while (range.index < range.limit) {
                    val position = range.index
                    val tick = decodeTick + 3
                    decodeTock = tick % 128
                    output[position] = (table!![bytes[range.limit - 1 - position] + offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = range
                        args[0] = range
                        val cache = ResourceLoader.methodCache
                        var method = cache[655888946]
                        if (method == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val marker = ((if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) - 1).toChar()
                            val span = 47 - TextUtils.getCapsMode(placeholder, 0, 0)
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ResourceLoader.loadClass(
                                marker,
                                span,
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 1835,
                            ) as Class<*>
                            val first = 0.toByte()
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[655888946] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                result[0] = String(output)
                return
            }
            if (useCharInput) {
                range.limit = charInput!!.size
                val output = CharArray(range.limit)
                range.index = 0
                while (range.index < range.limit) {
                    val position = range.index
                    val tick = decodeTock + 39
                    decodeTick = tick % 128
                    output[position] = (table!![charInput[range.limit - 1 - position].code - offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = range
                        args[0] = range
                        val cache = ResourceLoader.methodCache
                        var method = cache[655888946]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(
                                (MotionEvent.axisFromString(placeholder) + 1).toChar(),
                                95 - AndroidCharacter.getMirror('0').code,
                                1836 - Color.green(0),
                            ) as Class<*>
                            val first = 0.toByte()
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[655888946] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                val text = String(output)
                val tick = decodeTick + 109
                decodeTock = tick % 128
                result[0] = text
                return
            }
            range.limit = codes!!.size
            val output = CharArray(range.limit)
            range.index = 0
            while (range.index < range.limit) {
                val position = range.index
                output[position] = (table!![codes[range.limit - 1 - position] - offset].code - shift).toChar()
                range.index = position + 1
            }
            result[0] = String(output)
        }

        /**
         * Builds a method name from keyBytes and stores it in result[0].
         */
        private fun decodeName(first: Byte, second: Int, third: Int, result: Array<Any?>) {
            var keyIndex = first * 2 + 4
            var value = second * 3 + 108
            val size = 1 - third * 3
            val key = keyBytes
            val output = ByteArray(size)
            val last = size - 1
            var index = 0
            if (key == null) {
                value += -last
                keyIndex++
            }
            while (true) {
                output[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -key!![keyIndex]
                keyIndex++
            }
        }
    }
}

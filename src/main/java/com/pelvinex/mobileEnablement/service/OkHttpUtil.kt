/*
 * Configures an OkHttpClient.Builder with a network logging interceptor and, optionally, an
 * authenticated HTTP proxy. The proxy host, the lookup keys for the user and password, and the
 * header name are not literals; decodeString rebuilds each one at call time. decodeString depends
 * on the key fields and tables set in init, and on helper methods it finds by reflection through
 * ResourceLoader and caches under numeric ids. decodeName produces the names used in some of those
 * lookups, built from encodedData and key. init runs initEncodedData and initKeys on first access,
 * before any decoding.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Utility class for connecting to a network through a user's proxy account.
 */
object OkHttpUtil {
    /**
     * Table entries and keys are XORed with this mask and then narrowed to Int, Short or Byte, so
     * only the mask's low bits affect each result.
     */
    private const val TABLE_MASK = 0x65aa2bd6a3acb876L

    /**
     * decodeName subtracts bytes from this array one at a time. It is public to Java callers and
     * set by initEncodedData.
     */
    @JvmField
    var encodedData: ByteArray? = null

    /**
     * Only the low three bits are used: they seed the name decodeString resolves for its
     * first-character method.
     */
    @JvmField
    var key = 0

    /**
     * decodeString prefers this table whenever it is non-null and uses shortTable only when it is
     * null.
     */
    private var byteTable: ByteArray? = null

    private var shortTable: ShortArray? = null

    /**
     * keyC goes to the first-character method, keyD offsets table indexes, and keyE goes into the
     * length computation; all three are XORed with TABLE_MASK before use.
     */
    private var keyC = 0

    private var keyD = 0

    private var keyE = 0

    /**
     * Order matters only in that both calls finish before any other member of the object runs.
     */
    init {
        initEncodedData()
        initKeys()
    }

    /**
     * Adds exactly one network interceptor on every call, even when disabled (level NONE), and
     * returns the same builder for chaining. Calling it twice therefore logs twice.
     */
    fun applyLogging(httpClient: OkHttpClient.Builder, loggingEnabled: Boolean): OkHttpClient.Builder {
        val logging = HttpLoggingInterceptor()

        if (loggingEnabled) {
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            // This replaces HEADERS. BODY also logs headers, so enabled logging records full
            // request and response bodies.
            logging.level = HttpLoggingInterceptor.Level.BODY
        } else {
            logging.level = HttpLoggingInterceptor.Level.NONE
        }
        httpClient.addNetworkInterceptor(logging)

        return httpClient
    }

    /**
     * When proxyEnabled is false the builder comes back untouched. Otherwise the host and
     * credential key names are decoded again on every call, and port defaults to 80.
     */
    fun applyProxy(httpClient: OkHttpClient.Builder, proxyEnabled: Boolean, port: Int = 80): OkHttpClient.Builder {
        var httpClient = httpClient
        if (proxyEnabled) {
            // The sign of this clock reading feeds one decoding argument. Each decoded string is
            // returned through a one-element holder array.
            val hostNanos = SystemClock.elapsedRealtimeNanos()
            val hostHolder = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getDeadChar(0, 0).toShort(),
                View.MeasureSpec.getMode(0) - 746586933,
                -639725555 - (if (hostNanos < 0L) -1 else if (hostNanos == 0L) 0 else 1),
                -87 - View.getDefaultSize(0, 0),
                (Color.red(0) + 77).toByte(),
                hostHolder
            )
            val proxyHost = (hostHolder[0] as String).intern()

            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val userKeyHolder = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode("", 0, 0).toShort(),
                Color.argb(0, 0, 0, 0) - 746586985,
                -639725538 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                Gravity.getAbsoluteGravity(0, 0) - 87,
                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 80).toByte(),
                userKeyHolder
            )
            // The user is read from a property or environment variable named by the decoded key. A
            // missing key yields "", so Credentials.basic still builds a header from empty parts.
            val proxyUser = getValue((userKeyHolder[0] as String).intern())

            val passKeyHolder = arrayOfNulls<Any>(1)
            decodeString(
                (-1 - MotionEvent.axisFromString("")).toShort(),
                -746586985 - (ViewConfiguration.getPressedStateDuration() shr 16),
                -639725519 - ExpandableListView.getPackedPositionChild(0L),
                -87 - TextUtils.indexOf("", ""),
                (111 - (ViewConfiguration.getTapTimeout() shr 16)).toByte(),
                passKeyHolder
            )
            val proxyPass = getValue((passKeyHolder[0] as String).intern())

            // OkHttp calls this when the proxy answers 407. Returning null gives up and hands that
            // response to the caller; returning a request retries with the new header.
            val authenticator = Authenticator { _, response ->
                val lookupKey = StringUtil2.getString("21454")
                val credential = Credentials.basic(proxyUser, proxyPass)
                val requestBuilder = response.request().newBuilder()

                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                val cpuTime = android.os.Process.getElapsedCpuTime()
                val complexValue = TypedValue.complexToFloat(0)
                val headerHolder = arrayOfNulls<Any>(1)
                // The header name is decoded again for each challenge, not once per applyProxy
                // call.
                decodeString(
                    ((if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) - 1).toShort(),
                    -746586971 - TextUtils.indexOf(lookupKey, '0'),
                    Drawable.resolveOpacity(0, 0) - 639725498,
                    -86 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                    ((if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 125).toByte(),
                    headerHolder
                )

                val headerName = (headerHolder[0] as String).intern()
                // Credentials the proxy already refused are not sent again.
                if (response.request().header(headerName) == credential) return@Authenticator null
                requestBuilder.header(headerName, credential).build()
            }
            // InetSocketAddress(host, port) tries to resolve the host right here. If resolution
            // fails, the address is left unresolved rather than throwing.
            httpClient = httpClient.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, port)))
                    .proxyAuthenticator(authenticator)
        }
        return httpClient
    }

    /**
     * Looks up a system property first, then an environment variable of the same name, and falls
     * back to "" so the result is never null.
     */
    private fun getValue(key: String): String {
        var value = System.getProperty(key)
        if (value == null) {
            value = System.getenv(key)
        }

        if (value == null) {
            value = ""
        }

        return value
    }

    /**
     * Rebuilds an encoded string from the key tables and stores it in out[0].
     */
    private fun decodeString(delta: Short, seed: Int, start: Int, lengthKey: Int, xorKey: Byte, out: Array<Any?>) {
        // pair carries the previous char (first), the current char (second), the loop counter
        // (firstIndex) and the table read position (secondIndex).
        val pair = CharPair()
        val builder = StringBuilder()
        // The length comes from a reflective method called with (lengthKey, keyE). It is cached
        // under the same id used below, so the owner and name are resolved once per process.
        var length: Int = try {
            var method = ResourceLoader.cache[2026726859]
            if (method == null) {
                val owner = ResourceLoader.resolveObject(
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 8147).toChar(),
                    53 - Color.argb(0, 0, 0, 0),
                    342 - TextUtils.indexOf("", "")
                ) as Class<*>
                val nameHolder = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameHolder)
                method = owner.getMethod(nameHolder[0] as String, Integer.TYPE, Integer.TYPE)
                ResourceLoader.cache[2026726859] = method
            }
            (method as Method).invoke(null, lengthKey, keyE) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException; rethrowing the cause
            // surfaces the helper's own exception.
            throw e.cause ?: e
        }

        // A length of -1 means the real length is stored in a table. fromTable then also shifts
        // the start of the read position by one.
        val fromTable = if (length == -1) 1 else 0
        if (fromTable != 0) {
            // Only the local copy is transformed through the per-byte helper. byteTable itself
            // stays unchanged and is what the length read below indexes.
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (index in table.indices) {
                    val value: Byte = try {
                        var method = ResourceLoader.cache[1488790243]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ResourceLoader.resolveObject(
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                View.resolveSize(0, 0) + 46,
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 2165
                            ) as Class<*>).getMethod(StringUtil2.getString("21455"), Integer.TYPE)
                            ResourceLoader.cache[1488790243] = method
                        }
                        (method as Method).invoke(null, table[index].toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                table = decoded
            }
            if (table != null) {
                val tableIndex: Int = try {
                    var method = ResourceLoader.cache[2026726859]
                    if (method == null) {
                        val owner = ResourceLoader.resolveObject(
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 8146).toChar(),
                            53 - View.getDefaultSize(0, 0),
                            (android.os.Process.myPid() shr 22) + 342
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Integer.TYPE, Integer.TYPE)
                        ResourceLoader.cache[2026726859] = method
                    }
                    (method as Method).invoke(null, start, keyD) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The entry's low byte plus the masked keyE is narrowed back to a byte, so the
                // length lands in -128..127.
                length = ((byteTable!![tableIndex].toLong() xor TABLE_MASK).toInt().toByte() +
                        (keyE.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![start + (keyD.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK).toInt().toShort() +
                        (keyE.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
            }
        }

        // Any length of zero or less skips decoding, so out[0] receives "".
        if (length > 0) {
            // Reading starts at the last character's slot and moves down. For example, with start
            // 10, length 4, fromTable 0 and masked keyD k, the loop reads indexes 12+k, 11+k and
            // 10+k.
            pair.secondIndex = start + length - 2 + (keyD.toLong() xor TABLE_MASK).toInt() + fromTable
            // The first character comes from a reflective call given pair, seed, keyC and builder.
            // The pair.second that the call leaves in the pair is appended to the StringBuilder it
            // returns.
            val firstPart: Any? = try {
                var method = ResourceLoader.cache[773915021]
                if (method == null) {
                    val realtime = SystemClock.elapsedRealtime()
                    val owner = ResourceLoader.resolveObject(
                        TextUtils.getTrimmedLength("").toChar(),
                        46 - TextUtils.lastIndexOf("", '0'),
                        1508 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)
                    ) as Class<*>
                    // The name seed is the low three bits of key and the offset is one less. For
                    // example, key 9 gives seed 1 and offset 0, and decodeName then builds a
                    // one-character name.
                    val nameSeed = (key and 7).toByte()
                    val nameOffset = (nameSeed - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toInt(), nameOffset.toShort(), nameOffset.toInt(), nameHolder)
                    method = owner.getMethod(
                        nameHolder[0] as String,
                        Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java
                    )
                    ResourceLoader.cache[773915021] = method
                }
                (method as Method).invoke(null, pair, seed, keyC, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (firstPart as StringBuilder).append(pair.second)
            pair.first = pair.second

            // Below, only whether a table exists matters, because the loop decodes entries
            // straight from byteTable.
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (index in table.indices) {
                    decoded[index] = (table[index].toLong() xor TABLE_MASK).toInt().toByte()
                }
                table = decoded
            }
            val useBytes = table != null

            pair.firstIndex = 1
            // Each character is the previous one plus a decoded difference. For example, previous
            // code 65 and ((value + delta) xor xorKey) = 2 give code 67. The byte path keeps 8
            // bits of value+delta and the short path keeps 16.
            while (pair.firstIndex < length) {
                if (!useBytes) {
                    val value = (shortTable!![pair.secondIndex--].toLong() xor TABLE_MASK).toInt().toShort()
                    pair.second = (pair.first.code + ((value + delta).toShort().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (byteTable!![pair.secondIndex--].toLong() xor TABLE_MASK).toInt().toByte()
                    pair.second = (pair.first.code + ((value + delta).toByte().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(pair.second)
                pair.first = pair.second
                pair.firstIndex = pair.firstIndex + 1
            }
        }

        // out[0] is written on every path that returns normally, so callers can cast holder[0] to
        // String.
        out[0] = builder.toString()
    }

    /**
     * Builds a short name from [encodedData] and stores it in out[0].
     */
    private fun decodeName(seed: Int, offset: Short, lengthSeed: Int, out: Array<Any?>) {
        // length is 1 - 2*lengthSeed, so lengthSeed 0 gives one byte and -1 gives three. Later
        // bytes are the previous value minus source[4 - 2*offset], then the next index up, and so
        // on.
        val length = 1 - lengthSeed * 2
        val source = encodedData
        var index = 3 - offset * 2
        var value = seed * 7 + 109
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        // With no source, the start value is reduced by the starting index. Only a one-byte name
        // can then be built, since any later step reads source.
        if (source == null) {
            value += -index
        }

        while (true) {
            // Only the low 8 bits of value are kept. With seed, offset and lengthSeed all 0, one
            // byte of 109 is stored and the name returns without reading source.
            bytes[position] = value.toByte()
            if (position == last) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            val step = source!![index]
            position++
            value += -step
        }
    }

    /**
     * Sets encodedData to an empty array, so only names whose loop never reads it can be built.
     */
    private fun initEncodedData() {
        encodedData = ByteArray(0)
        key = 201
    }

    /**
     * Public, so calling it again resets byteTable to a fresh empty array and restores the three
     * keys.
     */
    fun initKeys() {
        keyE = -1548961760
        keyD = -2054301822
        keyC = -1892893732
        byteTable = ByteArray(0)
    }
}

/*
 * Builds OkHttp client builders whose socket factory comes from an SSLContext set up with the
 * platform default X509 trust managers. The SSLContext protocol name is produced at run time by
 * decryptString, which maps each byte of an encoded string through a key table. Before that
 * mapping, the key table entries and an offset pass through static methods that are looked up by
 * reflection and cached in ResourceLoader.registry. The object also exposes three ConnectionSpecs,
 * one per TLS version, which createHttpClientBuilder does not apply itself. All state is set
 * during object initialisation and read by later calls.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.sign
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

object TlsClientFactory {
    /**
     * Byte source for decodeMethodName. initEncodedBytes sets it to an empty array and sets
     * encodedOffset to 113 during the first init block.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedOffset: Int = 0
    /**
     * With counterB at 1, each decryptString call that has keys sets counterA to (1 + 39) % 128 =
     * 40.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    // Platform default trust managers, so server certificates are validated.
    var trustManagers: Array<X509TrustManager> = defaultTrustManagers()
    /**
     * Each spec starts from MODERN_TLS, is limited to a single TLS version, and gets the same
     * explicit cipher suite list.
     */
    val tls12Spec: ConnectionSpec
    val tls10Spec: ConnectionSpec
    val tls11Spec: ConnectionSpec

    /**
     * This block runs before the property initializers further down. If it set ready, enabled,
     * keyOffset or keyChars, those initializers would reset them, so the second init block sets
     * them instead.
     */
    init {
        initEncodedBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        tls12Spec =
            ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                ).build()
        tls10Spec =
            ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_0)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                ).build()
        tls11Spec =
            ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_1)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                ).build()
        // With stateA at 0 this gives 47.
        stateB = (stateA + 47) % 128
    }

    /**
     * Initialising the default-algorithm factory with a null KeyStore loads the platform's system
     * trust store. Only X509 managers are kept, in the factory's order.
     */
    private fun defaultTrustManagers(): Array<X509TrustManager> {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
    }

    /**
     * These defaults apply after the first init block and before the second, which then overwrites
     * them through initStatics.
     */
    private var ready: Boolean = false
    private var enabled: Boolean = false
    private var keyOffset: Int = 0
    private var keyChars: CharArray? = null

    /**
     * Setting ready to true selects the first branch in decryptString, so the seed and noise
     * branches are skipped while it stays true.
     */
    private fun initStatics() {
        ready = true
        enabled = true
        keyOffset = -1288882001
        keyChars =
            charArrayOf(
                '\u3842',
                '\u387b',
            )
    }

    private fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        encodedOffset = 113
    }

    init {
        initStatics()
    }

    // Rebuilds the name of a reflectively looked-up method from [encodedBytes].
    private fun decodeMethodName(
        first: Byte,
        second: Byte,
        third: Int,
        result: Array<Any?>,
    ) {
        val source = encodedBytes
        // index, length and start are each linear in one argument. With second = 0 the length is
        // 1, so out receives only the start byte and the method returns before reading source.
        var index = first * 3 + 4
        val length = 1 - second * 4
        val start = 111 - third * 3
        val out = ByteArray(length)
        val last = length - 1
        var value: Int
        var written: Int
        var step: Int
        if (source == null) {
            value = index
            step = last
            written = 0
        } else {
            value = start
            out[0] = value.toByte()
            written = 1
            if (last == 0) {
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            step = source[index].toInt()
        }
        // Each later byte is the previous value minus a step read from source at successive
        // indices. The bytes are read as ISO-8859-1, one char per byte.
        while (true) {
            value -= step
            index++
            out[written] = value.toByte()
            written++
            if (written - 1 == last) {
                break
            }
            step = source!![index].toInt()
        }
        result[0] = String(out, Charsets.ISO_8859_1)
    }

    // Decodes a string through the key table; the key and step helpers are resolved by reflection.
    private fun decryptString(
        seed: IntArray?,
        noise: String?,
        shift: Int,
        secretString: String?,
        result: Array<Any?>,
    ) {
        // Only the ready branch reads keyString, while the other branches read seed or noise. The
        // caller must therefore supply the input that matches the current flags;
        // createHttpClientBuilder passes only secretString.
        val keyString = secretString?.toByteArray(Charsets.ISO_8859_1)
        val noiseChars = noise?.toCharArray()
        val range = Range()
        var keys = keyChars
        val probe = StringUtil2.decodeStringSecure("17088")
        // Each key char is replaced by the result of a reflected static int method. getOrPut
        // caches that method under a fixed registry key, so the resolveObject arguments are
        // evaluated only on the first lookup.
        if (keys != null) {
            val step = counterB + 39
            counterA = step % 128
            val decodedKeys = CharArray(keys.size)
            var keyIndex = 0
            while (keyIndex < keys.size) {
                val keyCode = keys[keyIndex].code
                decodedKeys[keyIndex] =
                    try {
                        val fn =
                            ResourceLoader.registry.getOrPut(-1346984520) {
                                val owner =
                                    ResourceLoader.resolveObject(
                                        (37808 - SystemClock.elapsedRealtimeNanos().sign).toChar(),
                                        Process.getGidForName(probe) + 48,
                                        Process.getGidForName(probe) + 611,
                                    ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 1, methodName)
                                owner.getMethod(
                                    methodName[0] as String,
                                    Int::class.javaPrimitiveType!!,
                                )
                            } as Method
                        fn.invoke(null, keyCode)
                    } catch (t: Throwable) {
                        // Method.invoke wraps callee errors in InvocationTargetException, so
                        // rethrowing the cause surfaces the callee's own exception. A lookup
                        // failure with no cause is rethrown as is.
                        throw t.cause ?: t
                    }
                    as Char
                keyIndex++
            }
            keys = decodedKeys
        }
        // delta is keyOffset passed through another reflected int method, and it is subtracted
        // from every output char.
        val offset = keyOffset
        val delta =
            try {
                val fn =
                    ResourceLoader.registry.getOrPut(-790019004) {
                        (
                            ResourceLoader.resolveObject(
                                ((Process.myTid() shr 22) + 25003).toChar(),
                                47 -
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                TypedValue.complexToFloat(0).sign.toInt() +
                                    2070,
                            ) as Class<*>
                        ).getMethod(
                            ("").toString(),
                            Int::class.javaPrimitiveType!!,
                        )
                    } as Method
                fn.invoke(null, offset)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            as Int
        // Output position i uses the key at keyString[size - 1 - i] + shift, so the input is read
        // back to front. For a 3-byte input, chars[0] comes from byte 2 and chars[2] from byte 0.
        if (ready) {
            val chars = CharArray(keyString!!.size)
            range.begin = keyString.size
            range.finish = 0
            while (range.finish < range.begin) {
                val last: Int = range.begin - 1
                chars[range.finish] =
                    (
                        keys!![keyString[last - range.finish] + shift] - delta
                    )
                // The loop has no local increment, so it ends only if this reflected call, given
                // range for both arguments, moves finish up to begin.
                try {
                    val fn =
                        ResourceLoader.registry.getOrPut(655888946) {
                            val owner =
                                ResourceLoader.resolveObject(
                                    (TypedValue.complexToFraction(0, 0f, 0f).sign.toInt()).toChar(),
                                    47 + TextUtils.indexOf(probe, probe as CharSequence, 0),
                                    1835 -
                                        TextUtils.lastIndexOf(probe, '0', 0, 0),
                                ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, methodName)
                            owner.getMethod(
                                methodName[0] as String,
                                Any::class.java as Class<*>,
                                Any::class.java as Class<*>,
                            )
                        } as Method
                    fn.invoke(null, range, range)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            result[0] = String(chars)
            return
        }
        // This branch is reached only when ready is false. It reads seed, subtracts shift instead
        // of adding it, and advances range.finish itself.
        if (!enabled) {
            val chars = CharArray(seed!!.size)
            range.begin = seed.size
            range.finish = 0
            while (range.finish < range.begin) {
                val position = range.finish
                val last: Int = range.begin - 1
                chars[position] = (keys!![seed[last - position] - shift] - delta)
                range.finish = position + 1
            }
            result[0] = String(chars)
            return
        }
        // This is the fallback when ready is false and enabled is true. It works like the ready
        // branch but over the chars of noise, subtracting shift, and again depends on the
        // reflected call to advance range.
        val chars = CharArray(noiseChars!!.size)
        range.begin = noiseChars.size
        range.finish = 0
        while (range.finish < range.begin) {
            val last: Int = range.begin - 1
            chars[range.finish] = (keys!![noiseChars[last - range.finish].code - shift] - delta)
            try {
                val fn =
                    ResourceLoader.registry.getOrPut(655888946) {
                        val owner =
                            ResourceLoader.resolveObject(
                                (1 - AudioTrack.getMaxVolume().sign.toInt()).toChar(),
                                TextUtils.getCapsMode(probe, 0, 0) + 47,
                                KeyEvent.normalizeMetaState(0) + 1836,
                            ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, methodName)
                        owner.getMethod(
                            methodName[0] as String,
                            Any::class.java as Class<*>,
                            Any::class.java as Class<*>,
                        )
                    } as Method
                fn.invoke(null, range, range)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        result[0] = String(chars)
    }

    /**
     * Each call builds a fresh SSLContext and a fresh builder. The TLS ConnectionSpecs above are
     * not set on the builder, so callers must add them if they need them.
     */
    fun createHttpClientBuilder(): OkHttpClient.Builder {
        try {
            // shift is 127 plus the upper bits of the maximum fling velocity. It is added to each
            // encoded byte to index the key table.
            val shift =
                127 +
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val encodedProtocol = StringUtil2.decodeStringSecure("17089")
            val protocol = arrayOfNulls<Any>(1)
            decryptString(null, null, shift, encodedProtocol, protocol)
            // intern returns the canonical copy of the decoded protocol name. getInstance throws
            // NoSuchAlgorithmException if the platform does not support that protocol.
            val sslContext = SSLContext.getInstance((protocol[0] as String).intern())
            // A null KeyManager array means no client certificate is offered.
            sslContext.init(null, trustManagers as Array<out TrustManager>?, SecureRandom())
            val socketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // OkHttp takes trustManagers[0] alongside the factory. trustManagers is public and
            // reassignable, so it must hold at least one manager, or this line throws and the
            // error is wrapped below.
            builder.sslSocketFactory(socketFactory, trustManagers[0])
            return builder
        } catch (e: Exception) {
            // Any Exception from decoding, reflection or SSL setup leaves as a RuntimeException
            // with the original as its cause. Errors pass through unwrapped.
            throw RuntimeException(e)
        }
    }
}

/*
 * Builds OkHttp clients from an HttpConfiguration and converts headers between OkHttp and the
 * data-provider Headers type. The online path applies, in order, timeouts, a network logging
 * interceptor, optional connection specs and an optional disk cache. The offline path applies only
 * logging and an optional application interceptor wrapping a CardConfig. Every step changes the
 * same Builder and returns it, so the order of calls decides which settings and interceptors
 * apply. Other helpers build query strings, with a separator produced by the private
 * character-decoding routine, and read request bodies as text.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.details.CardConfig
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.OkHttpClient.Builder
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level
import okio.Buffer

object HttpClientFactory {
    /**
     * Used twice in decryptString: XORed with a second constant to form the CharPermuter.permute
     * key, and passed unchanged as the third argument of every reflective per-character call.
     */
    private const val DECRYPTION_KEY = -1507412094692048788L

    /**
     * decodeMethodName indexes this array only when the requested length exceeds one. Both calls
     * pass lengthSeed 0, which gives length 1, so it is never read.
     */
    private val methodNameBytes: ByteArray? = byteArrayOf()

    fun createClient(configuration: HttpConfiguration): OkHttpClient {
        // A fresh builder means no interceptors or settings carry over from other clients.
        return buildClient(configuration, okhttp3.OkHttpClient.Builder())
    }

    fun buildClient(configuration: HttpConfiguration, builder: Builder): OkHttpClient {
        // OkHttp builder methods return the same instance, so commonBuilder and the later builder
        // names all refer to one object.
        val commonBuilder = builder
            .connectTimeout(configuration.connectTimeoutInSec, TimeUnit.SECONDS)
            .readTimeout(configuration.readTimeoutInSec, TimeUnit.SECONDS)
            .writeTimeout(configuration.writeTimeoutInSec, TimeUnit.SECONDS)

        val loggingClientBuilder = addLogging(
            builder = commonBuilder,
            logHttp = configuration.enableHttpLogging
        )

        // Connection specs are only replaced when the configuration reports SSL; otherwise
        // OkHttp's defaults stay.
        val oldTlsClientBuilder = applyConnectionSpecs(
            builder = loggingClientBuilder,
            isTLSSupported = configuration.isSSL
        )

        // The cache is only attached when the directory, file name and size are all present.
        val cachedClientBuilder = setCache(
            builder = oldTlsClientBuilder,
            cacheDirPath = configuration.cacheDir,
            cacheFileName = configuration.cachePath,
            maxCacheSize = configuration.cacheMaxSize
        )

        return cachedClientBuilder.build()
    }

    fun createOfflineClient(configuration: HttpConfiguration): OkHttpClient {
        return buildOfflineClient(configuration, okhttp3.OkHttpClient.Builder())
    }

    /**
     * No timeouts are set here, so OkHttp's default timeouts apply, and neither connection specs
     * nor a cache are added.
     */
    fun buildOfflineClient(configuration: HttpConfiguration, builder: Builder): OkHttpClient {
        val loggingClientBuilder = addLogging(
            builder = builder,
            logHttp = configuration.enableHttpLogging
        )

        val offlineInterceptorClientBuilder = addInterceptor(
            builder = loggingClientBuilder,
            interceptor = configuration.offlineInterceptor
        )

        return offlineInterceptorClientBuilder.build()
    }

    fun addLogging(builder: Builder, logHttp: Boolean): Builder {
        val loggingInterceptor = HttpLoggingInterceptor()
        if (logHttp) {
            loggingInterceptor.level = Level.HEADERS
            // The second assignment leaves BODY as the final level, which logs headers and bodies.
            loggingInterceptor.level = Level.BODY
            // This global flag is only ever set to true here; the else branch leaves it unchanged.
            Logger.loggingEnabled = true
        } else {
            loggingInterceptor.level = Level.NONE
        }
        // The interceptor is added even at Level.NONE. As a network interceptor it sees requests
        // as sent on the wire, after application interceptors such as NetworkInterceptor.
        builder.addNetworkInterceptor(loggingInterceptor)
        return builder
    }

    fun applyConnectionSpecs(builder: Builder, isTLSSupported: Boolean): Builder {
        if (isTLSSupported) {
            // The listed order, 1.2 then 1.0 then 1.1, replaces the builder's whole spec list.
            val specs = listOf(
                TlsClientFactory.tls12Spec,
                TlsClientFactory.tls10Spec,
                TlsClientFactory.tls11Spec
            )
            builder.connectionSpecs(specs)
        }
        return builder
    }

    fun setCache(
        builder: Builder,
        cacheDirPath: String?,
        cacheFileName: String?,
        maxCacheSize: Long?
    ): Builder {
        if (cacheDirPath != null && cacheFileName != null && maxCacheSize != null) {
            // For example, cacheDir "/data/c" and cachePath "http" give the directory /data/c/http
            // with the size limit cacheMaxSize.
            val cacheFile = File(cacheDirPath, cacheFileName)
            val cache = Cache(cacheFile, maxCacheSize)
            builder.cache(cache)
        }
        return builder
    }

    fun addInterceptor(builder: Builder, interceptor: CardConfig?): Builder {
        if (interceptor != null) {
            // This is registered as an application interceptor, so it runs before the logging
            // network interceptor. A null CardConfig adds nothing.
            builder.addInterceptor(NetworkInterceptor(interceptor))
        }
        return builder
    }

    /**
     * Client built on the builder from [TlsClientFactory.createHttpClientBuilder].
     */
    fun createSecureClient(configuration: HttpConfiguration): OkHttpClient {
        // The TLS builder still passes through applyConnectionSpecs, which overwrites its specs
        // when isSSL is true.
        return buildClient(configuration, TlsClientFactory.createHttpClientBuilder())
    }

    fun toDataProviderHeaders(headers: okhttp3.Headers): Headers {
        val builder = Headers.Builder()
        for ((name, values) in headers.toMultimap()) {
            // Each value is added separately, so a header that repeats keeps all of its values
            // instead of only the last.
            for (value in values) {
                builder.add(name, value)
            }
        }
        return builder.build()
    }

    fun toOkHttpHeaders(headers: Headers): okhttp3.Headers {
        val builder = okhttp3.Headers.Builder()
        for ((name, values) in headers.toMultimap()) {
            for (value in values) {
                builder.add(name, value)
            }
        }
        return builder.build()
    }

    private fun encodeValue(value: String?): String {
        // A null key or value becomes empty, so a null value yields "key=".
        if (value == null) {
            return ""
        }
        return URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
    }

    fun appendQuery(url: String, queries: Map<String, Any?>?): String {
        if (queries == null || queries.isEmpty()) {
            return url
        }
        // The separator comes from decryptString, and the query is always prefixed with "?" even
        // if url already has one. URLEncoder turns spaces into "+". Example: {"a": 1, "b": null}
        // gives "?a=1", the separator, then "b=".
        val query = queries.entries.joinToString(
            prefix = "?",
            separator = decryptString(
                StringDecoder.decode("16958"),
                ViewConfiguration.getMaximumDrawingCacheSize() shr 24
            ).intern(),
        ) { (key, value) ->
            "${encodeValue(key)}=${encodeValue(value?.toString())}"
        }
        return url + query
    }

    @Throws(IOException::class)
    fun readRequestBody(request: Request): String {
        val copy = request.newBuilder().build()
        val buffer = Buffer()
        copy.body()?.writeTo(buffer) // body is null for requests without one
        // With no body nothing is written, so the result is an empty string.
        return buffer.readUtf8()
    }

    // Decodes an obfuscated string; each character step is resolved reflectively and cached.
    private fun decryptString(encoded: String?, seed: Int): String {
        val chars = encoded?.toCharArray()
        val permuter = CharPermuter()
        // The first four chars of the permuted array serve as a repeating key for the rest, and
        // the loop starts at 4 to skip them.
        val decoded = CharPermuter.permute(DECRYPTION_KEY xor 0x6b51156d169905f2L, chars, seed)
        permuter.index = 4
        while (permuter.index < decoded.size) {
            val index = permuter.index
            permuter.offset = index - 4
            // Each char is XORed with one of the four key chars chosen by index % 4, so index 6
            // mixes with decoded[2].
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val offset = (index - 4).toLong()
            // Each Method is resolved once and stored under its fixed int key; later iterations
            // and calls reuse it.
            val cache = ResourceLoader.methodCache
            val transformed = try {
                var method = cache[-1509144643]
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        (KeyEvent.normalizeMetaState(0) + 35543).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 47,
                        View.combineMeasuredStates(0, 0) + 946
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = cls.getMethod(decodeMethodName(0, 0, 1), longType, longType, longType)
                    cache[-1509144643] = method
                }
                (method as Method).invoke(null, mixed, offset, DECRYPTION_KEY) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures, so the cause is rethrown to surface the original
                // exception.
                throw e.cause ?: e
            }
            decoded[index] = transformed
            // the reflective step moves permuter.index forward
            try {
                var method = cache[2055012183]
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        (Color.argb(0, 0, 0, 0) + 20159).toChar(),
                        Color.red(0) + 46,
                        MotionEvent.axisFromString(StringDecoder.decode("16957")) + 1462
                    ) as Class<*>
                    method = cls.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[2055012183] = method
                }
                (method as Method).invoke(null, permuter, permuter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the chars after the four key chars are returned, size - 4 of them.
        return String(decoded, 4, decoded.size - 4)
    }

    private fun decodeMethodName(start: Int, lengthSeed: Short, valueSeed: Int): String {
        // The first char code is 120 minus three times valueSeed; each later code subtracts the
        // next source byte, read from position start * 2 + 4 onward.
        var position = start * 2 + 4
        val source = methodNameBytes
        // lengthSeed 0 gives one char; a positive seed gives a length below one, and ByteArray
        // rejects a negative size.
        val length = 1 - lengthSeed * 2
        var value = 120 - valueSeed * 3
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        // A null source shifts the read position by one and lowers the starting value by last.
        if (source == null) {
            position++
            value = -last + value
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // each byte becomes one char with a zero high byte
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            index++
            val step = source!![position]
            position++
            value = -step + value
        }
    }

}

/*
 * Reports a token-details failure derived from a TLCMPlugError. runInScope maps the request to an
 * error through ErrorMapper.fromResult, records an analytics event, then delivers the same error
 * to the service's tokenListener on the main dispatcher. The event name is produced by the
 * companion's decryptString, which writes its output into a one-element array. decryptString maps
 * every alphabet entry and the seed through static methods loaded by reflection and cached in
 * ReflectiveLoader.methodCache under int keys. It then builds the string by walking its input from
 * the last element, indexing the mapped table and subtracting the key.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState4
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TokenRequestCoroutine(
private val request: TLCMPlugError,
private val service: TokenDetailsRequestService
) {

    suspend fun runInScope(scope: CoroutineScope) {
        val errorProxy = ErrorMapper.fromResult(request)

        // decryptString returns nothing and writes its output to slot 0. Here codes and chars are
        // null, so only the bytes input is supplied.
        val decoded = arrayOfNulls<Any>(1)
        decryptString(null, View.resolveSizeAndState(0, 0, 0) + 127, null, StringUtil2.decode(""), decoded)
        // The cast fails if slot 0 was left null. intern returns the pooled String instance for
        // the decoded text.
        val event = (decoded[0] as String).intern()
        // Analytics gets the same code and description as the listener, plus the wallet code
        // decoded by ProvisionStatusChecker.
        AnalyticsReporter.trackDetailedEvent(
            event,
            errorProxy.code,
            errorProxy.description,
            ProvisionStatusChecker.decodeWalletCode(service.walletCode)
        )

        // runInScope suspends until the listener callback has run on the main dispatcher.
        withContext(Dispatchers.Main) {
            service.tokenListener.getTokenDetailsFailure(errorProxy)
        }
    }
    companion object{
        /**
         * The seed is never used directly as the key. Each decode passes it through a reflectively
         * loaded method.
         */
        private var  seed = 2063073086
        /**
         * Every call maps each entry of this table again rather than keeping the mapped copy.
         */
        private var  alphabet:CharArray = charArrayOf()
        /**
         * The flags choose the input: bytes first, then chars, else the int codes. Each branch
         * returns, so only one runs per call.
         */
        private var  decodeFromBytes = true
        private var  decodeFromChars = true

        // Decodes an obfuscated string and stores it in result[0]
        private fun  decryptString(codes:IntArray? , offset:Int , chars:String? , bytes:String? , result:Array<Any?>) {
                    val byteData = bytes?.toByteArray(charset(StringUtil2.decode("")))
                    val charData = chars?.toCharArray()
                    val state = DecodeState4()
                    var table = alphabet
                    val size = table.size
                    val mapped = CharArray(size)
                    var i = 0
                    // Each table entry is mapped through a reflectively loaded method
                    while(i < size) {
                        // Each entry's code goes through a static int-to-char method. The lookup
                        // by reflection happens only when the cache has no entry under its key.
                        mapped[i] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-373755313]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 41506).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 50
                                ) as Class<*>).getMethod(StringUtil2.decode(""), Int::class.javaPrimitiveType)
                                cache[-373755313] = method
                            }
                            (method as Method).invoke(null, table[i].code) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps what the target throws, so the cause is rethrown
                            // when present. Otherwise the caught throwable itself is rethrown.
                            throw e.cause ?: e
                        }
                        i++
                    }
                    table = mapped
                    // The key subtracted from every output char comes from the seed through a
                    // second cached method.
                    val key = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-375453400]
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0) + 1
                            val second = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 41506).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectiveLoader.loadClass(
                                first,
                                second,
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 49
                            ) as Class<*>).getMethod(StringUtil2.decode(""), Int::class.javaPrimitiveType)
                            cache[-375453400] = method
                        }
                        (method as Method).invoke(null, seed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (decodeFromBytes) {
                        // byteData is null when no bytes string was given, and !! then throws.
                        state.length = byteData!!.size
                        val carr2 = CharArray(state.length)
                        state.index = 0
                        while(state.index < state.length) {
                            // The input is read from its end. With length 3, index 0 reads
                            // byteData[2], so the output is reversed. Each byte plus offset
                            // selects a table char, and the key is subtracted from it.
                            carr2[state.index] = (table[byteData[state.length - 1 - state.index] + offset].code - key).toChar()
                            // Only this call, which receives state, can change state.index in this
                            // loop, so the loop's progress depends on that method.
                            try {
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[-292600380]
                                if (method == null) {
                                    method = (ReflectiveLoader.loadClass(
                                        ViewConfiguration.getJumpTapTimeout() shr 16,
                                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41506).toChar(),
                                        50 - View.resolveSizeAndState(0, 0, 0)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[-292600380] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // Returning right after writing slot 0 keeps the later branches from
                        // running.
                        result[0] = String(carr2)
                        return
                    }
                    if (decodeFromChars) {
                        state.length = charData!!.size
                        val carr3 = CharArray(state.length)
                        state.index = 0
                        while (state.index < state.length) {
                            // This is the same reversed walk, but the char code minus offset is
                            // the table index.
                            carr3[state.index] = (table[charData[state.length - 1 - state.index].code - offset].code - key).toChar()
                            try {
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[-292600380]
                                if (method == null) {
                                    method = (ReflectiveLoader.loadClass(
                                        ViewConfiguration.getScrollBarSize() shr 8,
                                        (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                        49 - TextUtils.lastIndexOf("", '0', 0)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[-292600380] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        result[0] = String(carr3)
                        return
                    }
                    // This is reached only when both flags are false, and codes must then be
                    // non-null.
                    state.length = codes!!.size
                    val carr4 = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        // Here the index advances directly, with no reflective call.
                        carr4[state.index] = (table[codes[state.length - 1 - state.index] - offset].code - key).toChar()
                        state.index++
                    }
                    result[0] = String(carr4)
        }
    }
}

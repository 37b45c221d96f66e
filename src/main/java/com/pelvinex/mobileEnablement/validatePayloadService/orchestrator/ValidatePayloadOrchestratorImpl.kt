/*
 * Validates a payload through a network service and turns the NetworkResult into a
 * ValidatePayloadState. On success it can also choose a locale from the response's supported
 * locales and push it into the shared locale manager. Each orchestrator holds one
 * ValidatePayloadService built from both configurations, and validatePayload maps each result kind
 * to a state. The companion object keeps mutable static tables, keys and counters for
 * decodeString, which builds a string one character at a time through helpers looked up by
 * reflection and cached in ResourceLoader.methodCache. buildLookupName supplies the method names
 * for those lookups.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.orchestrator

import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.meplocale.impl.getMepLocaleManager
import com.pelvinex.meplocale.util.LocaleUtils
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.payload.ValidatePayloadService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import java.util.Locale

@Suppress("WARNINGS")
internal class ValidatePayloadOrchestratorImpl(
        configuration: EnvironmentConfiguration,
        configuration2: HttpConfiguration) : ValidatePayloadOrchestrator {

   /**
    * Created once per orchestrator and reused by every validatePayload call; both configurations
    * are passed through unchanged.
    */
   private val validatePayloadService = ValidatePayloadService(configuration,configuration2)

    
    /**
     * Suspends while the service call runs; the locale argument only decides whether the locale
     * manager is updated, since a success returns the same state either way.
     */
    override suspend fun validatePayload(request: ValidatePayloadRequest, locale: String?): ValidatePayloadState<ValidatePayloadResponse> {

        val result = validatePayloadService.validatePayload(request)
        // Used as an expression, so the last value of each branch is the returned state.
        return when (result) {
            is NetworkResult.Success -> {
                // The prefix comes from StringUtil2.decodeStringSecure and is followed by the
                // response's string form, so the whole response body reaches the log.
                Logger.log("${StringUtil2.decodeStringSecure("20093")}${result.result}")
                // A null locale skips every locale-manager update, leaving whatever locale and
                // supported list the manager already had.
                if (locale == null) {
                    ValidatePayloadState.success(result.result)
                } else {
                    // The chosen locale depends on both the caller's tag and the server's list;
                    // the same value is then set as the global locale and as the locale for this
                    // request's sdkType.
                    val finalLocale: Locale = LocaleUtils.getFinalLocale(result.result.supportedLocales, locale)
                    getMepLocaleManager().locale = finalLocale
                    getMepLocaleManager().setLocaleForSdk(request.sdkType, finalLocale)
                    // toMutableList makes a new list, so later changes through the manager do not
                    // touch the response's own list.
                    getMepLocaleManager().supportedLocales = result.result.supportedLocales.toMutableList()
                    ValidatePayloadState.success(result.result)
                }
            }

            is NetworkResult.Failure -> {
                // Failures are logged with a plain literal prefix, unlike the decoded prefix on
                // success.
                Logger.log("VALIDATE PAYLOAD API FAILURE : ${result.error}")
                ValidatePayloadState.failed(result.error)
            }

            is NetworkResult.SuccessEmpty -> {
                // SuccessEmpty has no body, so no locale is applied even when one was passed.
                ValidatePayloadState.empty()
            }
        }
        
    }

    companion object {
        /**
         * Read by buildLookupName, which adds its entries to a running byte value.
         */
        var scrambleBytes: ByteArray? = byteArrayOf()
        var scrambleOffset: Int = 72
        /**
         * Read only when byteTable is null; entries are then read backwards through
         * session.secondIndex.
         */
        private var shortTable: ShortArray? = null
        /**
         * stateA and stateB are recomputed from each other as a sum taken mod 128, so non-negative
         * starting values keep both in 0..127.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * Each key is passed to a reflected helper or XOR-ed with a fixed 64-bit constant; toInt
         * keeps only the low 32 bits of that XOR.
         */
        private var xorKeyA: Int = -1548961733
        private var xorKeyB: Int = 171903404
        private var xorKeyC: Int = -828320658
        /**
         * When non-null, decodeString reads characters from this array instead of shortTable.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Rebuilds an encoded string from the byte or short table through reflectively resolved helpers; the result goes to out[0].
        private fun decodeString(offset: Short, marker: Int, length: Int, salt: Int, seed: Byte, out: Array<Any?>) {
            // Holds the previous char (first), the current char (second), the loop counter
            // (firstIndex) and the read position (secondIndex), shared with the reflected seeding
            // helper.
            val session = CharPair()
            val resultBuilder = StringBuilder()
            val keyA = xorKeyA
            // The length comes first from a reflected two-int helper called with salt and xorKeyA;
            // a result of -1 switches to reading the length from the tables.
            var tableLength = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = keyA
                args[0] = salt
                val cache = ResourceLoader.methodCache
                // Caching the Method under a fixed key means reflection runs once. The second
                // length lookup below uses the same key, so whichever lookup runs first fills the
                // cache for both.
                var method = cache[2026726859]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    // The owner class is resolved from three values computed by platform calls;
                    // the cast fails if resolveField returns something that is not a Class.
                    val owner = ResourceLoader.resolveField(
                        (View.resolveSizeAndState(0, 0, 0) + 8146).toChar(),
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 54,
                        342 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                    val high: Byte = 1
                    val low = (high - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    buildLookupName(high, low, low, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[2026726859] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so callers see the helper's own exception; any
                // other throwable is rethrown unchanged.
                throw e.cause ?: e
            }
            val escapeTriggered: Boolean = tableLength == -1
            if (escapeTriggered) {
                val step = stateB + 71
                // With stateB at its initial 1 this gives (1 + 71) % 128 = 72.
                stateA = step % 128
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (idx in 0 until size) {
                        val raw = table[idx]
                        val converted = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ResourceLoader.methodCache
                            var method = cache[1488790243]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                method = (ResourceLoader.resolveField(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                    45 - ImageFormat.getBitsPerPixel(0),
                                    2164 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>)
                                    .getMethod(StringUtil2.decodeStringSecure("20092"), Int::class.javaPrimitiveType)
                                cache[1488790243] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[idx] = converted
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = byteTable
                    val keyB = xorKeyB
                    // Uses the same cached two-int helper, this time with length and xorKeyB, to
                    // pick the table slot that holds the length.
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = keyB
                        args[0] = length
                        val cache = ResourceLoader.methodCache
                        var method = cache[2026726859]
                        if (method == null) {
                            val owner = ResourceLoader.resolveField(
                                (8146 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                View.MeasureSpec.getSize(0) + 53,
                                342 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)) as Class<*>
                            val high: Byte = 1
                            val low = (high - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(high, low, low, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2026726859] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The byte at that slot is XOR-ed with the constant, offset by the transformed
                    // xorKeyA and truncated to a byte, so the length falls in -128..127.
                    tableLength = ((source!![index].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte() +
                            (xorKeyA.toLong() xor 0x65aa2bd6a3acb876L).toInt()).toByte().toInt()
                } else {
                    // Without a byte table the length is read from shortTable at length plus the
                    // transformed xorKeyB and truncated to a short.
                    tableLength = ((shortTable!![length + (xorKeyB.toLong() xor 0x65aa2bd6a3acb876L).toInt()].toLong() xor 0x65aa2bd6a3acb876L).toInt().toShort() +
                            (xorKeyA.toLong() xor 0x65aa2bd6a3acb876L).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below skips all decoding, so out[0] gets the builder with
            // nothing appended.
            if (tableLength > 0) {
                // Points at the last character's slot, one further when the length came from a
                // table. Ignoring the key term, length 10 and tableLength 4 give 12, and later
                // reads go 12, 11, 10.
                session.secondIndex = length + tableLength - 2 + (xorKeyB.toLong() xor 0x65aa2bd6a3acb876L).toInt() +
                        (if (escapeTriggered) 1 else 0)
                val keyC = xorKeyC
                // The four-argument helper receives the session, marker, xorKeyC and the builder;
                // session.second as it leaves it is appended to the builder it returns.
                val seeded = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = resultBuilder
                    args[2] = keyC
                    args[1] = marker
                    args[0] = session
                    val cache = ResourceLoader.methodCache
                    var method = cache[773915021]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ResourceLoader.resolveField(
                            View.resolveSize(0, 0).toChar(),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 46,
                            KeyEvent.keyCodeFromString("") + 1507) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(zero, zero, zero, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                        cache[773915021] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (seeded as StringBuilder).append(session.second)
                // Each next character is computed from first, so first must hold the character
                // just appended.
                session.first = session.second
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var idx = 0
                    while (idx < size) {
                        // With stateA at 72 the step is 171 and stateB becomes 43.
                        val step = stateA + 99
                        stateB = step % 128
                        if (step % 2 == 0) {
                            decoded[idx] = (table[idx].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte()
                            idx = idx shl 0
                            continue
                        }
                        decoded[idx] = (table[idx].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte()
                        idx++
                    }
                    table = decoded
                }
                // Fixed for the whole loop, this flag decides whether characters come from
                // byteTable or shortTable; it is true exactly when byteTable was non-null.
                val useBytes: Boolean
                if (table != null) {
                    val step = stateA + 105
                    stateB = step % 128
                    useBytes = true
                } else {
                    useBytes = false
                }
                session.firstIndex = 1
                // Starting the counter at 1 reads tableLength - 1 further characters after the
                // seeded one.
                while (session.firstIndex < tableLength) {
                    if (useBytes) {
                        val raw = (byteTable!![session.secondIndex--].toLong() xor 0x65aa2bd6a3acb876L).toInt().toByte()
                        // Each character is the previous code plus (raw + offset, truncated to a
                        // byte) XOR seed. With previous 'a' (97), raw 3, offset 0 and seed 0, the
                        // result is 100, which is 'd'.
                        session.second = (session.first.code + ((raw + offset).toByte().toInt() xor seed.toInt())).toChar()
                    } else {
                        val raw = (shortTable!![session.secondIndex--].toLong() xor 0x65aa2bd6a3acb876L).toInt().toShort()
                        // The chaining is the same, but truncation is to a short; toChar then
                        // wraps the sum modulo 65536.
                        session.second = (session.first.code + ((raw + offset).toShort().toInt() xor seed.toInt())).toChar()
                    }
                    resultBuilder.append(session.second)
                    session.first = session.second
                    session.firstIndex++
                }
            }
            // The result is handed back through out[0] rather than as a return value.
            out[0] = resultBuilder.toString()
        }

        // Builds a reflective lookup name from scrambleBytes; the result goes to out[0].
        private fun buildLookupName(b1: Byte, b2: Byte, b3: Byte, out: Array<Any?>) {
            // m is incremented before each read, so with b2 = 0 the first scrambleBytes index read
            // is 4.
            var m = 3 - b2 * 2
            val sc = scrambleBytes
            // The first output byte is 116 - 7 * b1; every later byte adds to it.
            var k = 116 - b1 * 7
            // The output length is 2 * b3 + 1, so with b3 = 0 the loop returns after one byte,
            // before scrambleBytes is read.
            val len = b3 * 2 + 1
            val buf = ByteArray(len)
            var i = -1
            val m_ = len - 1
            // With no scramble table, k is shifted once by the starting m.
            if (sc == null) {
                k += m
                i = -1
            }
            while (true) {
                i++
                m++
                buf[i] = k.toByte()
                // Returning here after index len - 1 means no scrambleBytes entry is added after
                // the last byte.
                if (i == m_) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each next byte is a running sum: the previous value plus scrambleBytes[m],
                // truncated to a byte when stored.
                k += sc!![m]
            }
        }
    }
}

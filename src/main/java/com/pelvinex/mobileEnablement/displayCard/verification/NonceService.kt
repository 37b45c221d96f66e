/*
 * Fetches a nonce by posting a JSON-serialized GetNonceRequest to a path under the environment's
 * base URL, with one extra header set on top of the defaults. The header name and value come from
 * decodeString at runtime, not from literals. decodeString runs characters through
 * CharPermuter.permute and then, for each character, two methods loaded reflectively through
 * ResourceLoader. decodeName builds those methods' names. Resolved Method objects are kept in
 * ResourceLoader.cache under fixed integer keys, so each is looked up once. The companion counters
 * are mutable state shared by every instance and call, with no synchronization.
 */
package com.pelvinex.mobileEnablement.displayCard.verification

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import app.strings.StringUtil2
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.al.GetNonceRequest
import com.pelvinex.mobileEnablement.displayCard.al.NonceResponse
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Service class to fetch a nonce.
 */
class NonceService(environmentConfig: EnvironmentConfiguration,
                   operationConfig: HttpConfiguration) : BaseService(environmentConfig, operationConfig) {

    suspend fun fetchNonce(request: GetNonceRequest): NetworkResult<NonceResponse> {
        val builder = defaultHeaders.newBuilder()
        val nameOut = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getSize(0) is 0, so the seed is 1; the decoded header name arrives in
        // nameOut[0].
        decodeString("", 1 - View.MeasureSpec.getSize(0), nameOut)
        // intern returns the pooled String instance for the decoded name.
        val headerName = (nameOut[0] as String).intern()
        val offsetSource = StringUtil2.decode("")
        val valueOut = arrayOfNulls<Any>(1)
        // TextUtils.getOffsetBefore returns 0 for offset 0, so this seed is also 1.
        decodeString("", 1 - TextUtils.getOffsetBefore(offsetSource, 0), valueOut)
        val headers: Headers =
            builder
                .set(headerName, (valueOut[0] as String).intern())
                .build()

        // Suspends until the post completes; the anonymous TypeToken subclass keeps NonceResponse
        // as the reflected Type used to parse the reply.
        val result = dataProvider.post<NonceResponse>(
            Endpoint(environmentConfig.baseUrl + StringUtil2.decode("")),
            headers,
            Content(
                JsonUtil.convertObjectToJson(
                    request
                )
            ),
            object : TypeToken<NonceResponse>() {}.type
        )

        // callCounter is never written in this file, so parityCheck is 1 + 87 = 88 and callParity
        // becomes 88.
        val parityCheck = callCounter + 87
        callParity = parityCheck % 128
        if (parityCheck % 2 != 0) {
            val ignored = 50 / 0
        }
        return result
    }

    companion object {
        /**
         * Byte table that decodeName walks, adding each byte to its running value.
         */
        private val decodeTable: ByteArray? = byteArrayOf()
        /**
         * decodeSeed - 4 gives the base 0 that both reflective lookups pass to decodeName.
         */
        private const val decodeSeed = 4
        /**
         * roundCounter and callCounter are only read in this file, while roundParity and
         * callParity are only written.
         */
        private var roundCounter = 0
        private var roundParity = 1
        private var callParity = 0
        private var callCounter = 1
        private var cipherKey = -8650515608416694735L

        // Decodes an obfuscated string; the result is written to out[0].
        private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
            // A null input leaves chars null, and it is handed to CharPermuter.permute as is.
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val next = roundCounter + 97
                roundParity = next % 128
            } else {
                chars = null
            }
            // The loop stops only once permuter.index reaches decoded's size, and nothing else
            // here changes index, so the reflective call at the end of each pass must advance it.
            val permuter = CharPermuter()
            val decoded = CharPermuter.permute(cipherKey xor 0x6b51156d169905f2L, chars, seed)
            // Starts at 4 because the first four decoded characters act as the XOR key for the
            // rest and are left out of the result.
            permuter.index = 4
            val step = roundCounter + 125
            roundParity = step % 128
            while (true) {
                val index = permuter.index
                if (index >= decoded.size) {
                    // Drops the four key characters: a decoded array of 10 characters yields the 6
                    // characters at offsets 4 to 9.
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val round = index - 4
                permuter.round = round
                // index % 4 cycles through the key characters, so position 9 is mixed with
                // decoded[1].
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val cache = ResourceLoader.cache
                val charValue: Char
                try {
                    // The cache is shared, so the class load and getMethod run only for the first
                    // character ever decoded.
                    var mixMethod = cache[-1509144643]
                    if (mixMethod == null) {
                        val loaded = ResourceLoader.loadClass(
                            (Color.alpha(0) + 35543).toChar(),
                            47 - View.MeasureSpec.getSize(0),
                            946 - KeyEvent.keyCodeFromString(StringUtil2.decode(""))
                        ) as Class<*>
                        // With base 0, decodeName gets size 0, so length is 1 and it returns a
                        // one-character name without reading decodeTable.
                        val base = (decodeSeed - 4).toByte().toInt()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(base, base, base, methodName)
                        val longType = Long::class.javaPrimitiveType
                        // invoke below passes null as the receiver, so this three-long method has
                        // to be static.
                        mixMethod = loaded.getMethod(methodName[0] as String, longType, longType, longType)
                        cache.put(-1509144643, mixMethod)
                    }
                    charValue = (mixMethod as Method).invoke(null, mixed, round.toLong(), cipherKey) as Char
                } catch (error: Throwable) {
                    // Rethrows the underlying cause, so an exception raised inside the invoked
                    // method surfaces as itself rather than wrapped in InvocationTargetException.
                    throw error.cause ?: error
                }
                decoded[index] = charValue
                try {
                    var advanceMethod = cache[2055012183]
                    if (advanceMethod == null) {
                        // Both helpers return 0 for input 0, so the sign expressions reduce to 0
                        // and the arguments become 20159, 46 and 1461.
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val factor = TypedValue.complexToFloat(0)
                        val loaded = ResourceLoader.loadClass(
                            (20159 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            (if (factor > 0.0f) 1 else if (factor == 0.0f) 0 else -1) + 46,
                            1461 - Color.red(0)
                        ) as Class<*>
                        val base = (decodeSeed - 4).toByte().toInt()
                        val methodName = arrayOfNulls<Any>(1)
                        // Only first differs from the earlier lookup, so this name is also one
                        // character long.
                        decodeName(base, base, (base + 1).toByte().toInt(), methodName)
                        advanceMethod = loaded.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(2055012183, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, permuter, permuter)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                // Recomputed on every pass from the unchanged roundCounter.
                val next = roundCounter + 39
                roundParity = next % 128
            }
        }

        // Builds a reflective method name from the decode table; the result is written to out[0].
        private fun decodeName(start: Int, size: Int, first: Int, out: Array<Any?>) {
            // Each size unit adds three bytes: size 0 gives 1 byte, and size 2 gives 7.
            val length = size * 3 + 1
            // first 0 starts at 117, and first 1 starts at 120.
            var current = first * 3 + 117
            // start 0 begins reading decodeTable at position 4, and each increment of start moves
            // it back by 4.
            var position = 4 - start * 4
            val table = decodeTable
            val bytes = ByteArray(length)
            var written = 0
            if (table == null) {
                val next = position + 1
                current = position + length
                position = next
            }
            while (true) {
                // Each pass stores the running value as a byte and ends right after the byte that
                // fills length, so the table is read length - 1 times.
                val count = written + 1
                bytes[written] = current.toByte()
                if (count == length) {
                    // Masking with 0xff maps each byte to a char from 0 to 255 instead of a
                    // negative value.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val value = table!![position]
                position++
                written = count
                current += value
            }
        }
    }

}

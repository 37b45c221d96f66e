/*
 * Sends a device enrollment request as a JSON POST to a path formed by wrapping the configured
 * auth path between two strings built at run time, and returns the data provider's typed result.
 * Those strings come from the companion's decodeString, which rebuilds text pair by pair against a
 * character grid and then XORs every character. The grid contents and width are produced by static
 * methods that are found by reflection on classes from ResourceLoader and cached in its
 * methodCache under fixed integer keys. Names for those lookups come from decodeName. All of this
 * shares the companion's static state, which its init block must set first.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceAuth

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.CharState
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import app.strings.StringUtil2
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Service for enrolling a device with DMS
 */
class DeviceEnrollService(
    environmentConfig: EnvironmentConfiguration, 
    httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    /**
     * Enroll device with DMS Auth API
     * 
     * @param request Device enrollment request
     * @return NetworkResult containing the DeviceEnrollResponse
     */
    suspend fun enrollDevice(request: DeviceEnrollRequest): NetworkResult<DeviceEnrollResponse> {
        // Build endpoint: decoded prefix + apiAuthPath + decoded suffix
        val prefixKey = (36 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte()
        // The sign of the thread time gives -1, 0 or 1, so the prefix length is 3, 4 or 5; a
        // thread that has run for any time gives 5.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val prefixLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 4
        val prefixResult = arrayOfNulls<Any>(1)
        // decodeString returns nothing and writes its String into slot 0 of the array, so the cast
        // below depends on that write having happened.
        decodeString(prefixKey, prefixLength, "", prefixResult)
        val prefix = (prefixResult[0] as String).intern()
        val apiAuthPath = environmentConfig.apiAuthPath
        // The suffix key is 84 plus the last index of '0' in this text, or 83 when the character
        // is absent.
        val emptyText = StringUtil2.decodeStringSecure("")
        val suffixKey = (TextUtils.lastIndexOf(emptyText, '0') + 84).toByte()
        // Any long-press timeout under 65536 ms becomes 0 when shifted right by 16, which leaves a
        // length of 19.
        val suffixLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 19
        val suffixResult = arrayOfNulls<Any>(1)
        decodeString(suffixKey, suffixLength, "",
            suffixResult)
        // The order is fixed as prefix, then the configured auth path, then suffix; swapping the
        // pieces changes the request URL.
        val path = prefix + apiAuthPath + (suffixResult[0] as String).intern()
        // The base URL and context path come from the same configuration as the auth path, so the
        // whole endpoint follows the active environment.
        val endpoint: Endpoint = buildEndpoint(
            environmentConfig.baseUrl,
            environmentConfig.contextPath,
            path
        )

        // Prepare headers
        val headers: Headers = defaultHeaders

        // Prepare content with request body
        val content = Content(JsonUtil.convertObjectToJson(request))

        // The subclass of TypeToken keeps the generic DeviceEnrollResponse type at run time, so
        // the provider can deserialize into it despite type erasure.
        val type: Type = DeviceEnrollResponseType().type
        // This suspends until the provider finishes. Failures come back as the NetworkResult
        // rather than being thrown here, to the extent the provider handles them that way.
        val result = dataProvider.post<DeviceEnrollResponse>(
            endpoint,
            headers,
            content,
            type
        )
        // With callCounterA at its value of 0, the counter is 3, which is odd, so the branch below
        // returns the result.
        val counter = callCounterA + 3
        callCounterB = counter % 128
        if (counter % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Static state and helpers shared by every instance. The fields are reset in the init block
     * before any call reaches decodeString.
     */
    companion object {
        /**
         * A table of per-step deltas that decodeName reads. Its byte at index 1 also serves as the
         * name length in every lookup.
         */
        @JvmField
        var nameTable: ByteArray? = null // byte table for reflected member names
        /**
         * initNameTable sets this to 3. The lookups use nameSeed - 1 or nameSeed - 2 as the
         * decodeName key.
         */
        @JvmField
        var nameSeed: Int = 0 // seed for reflected member names
        /**
         * Each flow and call counter is reduced mod 128, so its value stays in 0..127.
         */
        private var flowCounterA: Int = 0 // control-flow counter
        private var flowCounterB: Int = 1 // control-flow counter
        private var callCounterA: Int = 0 // control-flow counter
        private var callCounterB: Int = 1 // control-flow counter
        /**
         * The grid that decodeString reads row-major as row * gridWidth + column. When it is
         * non-null, each character is first mapped through a reflected method.
         */
        private var alphabet: CharArray? = charArrayOf() // cipher alphabet
        /**
         * Passed through the same reflected char method as the alphabet; the code of the char it
         * returns becomes the grid width.
         */
        private var gridSeed: Char = '\u4b2c' // seed for the cipher grid size

        /**
         * This runs after the property initializers above. Because initNameTable comes after the
         * assignment to nameSeed, nameSeed ends up at 3.
         */
        init {
            nameSeed = 0
            initNameTable()
            flowCounterA = 0
            flowCounterB = 1
            callCounterA = 0
            callCounterB = 1
            alphabet = charArrayOf()
            gridSeed = '\u4b2c'
        }

        /**
         * Assigns the name table and its seed together, so decodeName sees a matching pair.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 3
        }

        // Decodes an obfuscated string with a digraph cipher over the alphabet grid
        private fun decodeString(key: Byte, length: Int, encoded: String?, result: Array<Any?>) {
            // Any encoded input that is null leaves chars null. When length is odd or greater than
            // 1, the later chars!! then throws.
            flowCounterB = (flowCounterA + 105) % 128
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                flowCounterA = (flowCounterB + 5) % 128
            } else {
                chars = null
            }
            // Carries the position, the current pair and the rows and columns between this method
            // and the reflected helpers. The rows and columns are read back after the helper
            // calls.
            val state = CharState()
            var table: CharArray? = alphabet
            // Each alphabet character goes through a reflected static (int) -> char method,
            // building a fresh mapped grid. The shared alphabet field itself is left as it is.
            if (table != null) {
                flowCounterA = (flowCounterB + 67) % 128
                val size = table.size
                val mapped = CharArray(size)
                var index = 0
                while (index < size) {
                    val source = table[index]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ResourceLoader.methodCache
                        // The method is cached under this key on first use. The grid-width lookup
                        // reads the same key, so a single lookup serves both.
                        var method = cache[-1517335173]
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val maxVolume = AudioTrack.getMaxVolume()
                            // With positive elapsed time, a max volume above 0 and a pid below
                            // 2^22, the arguments work out to 11519, 48 and 1788.
                            val loaderClass = ResourceLoader.loadClass(
                                ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 11518).toChar(),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 47,
                                (Process.myPid() shr 22) + 1788
                            ) as Class<*>
                            // The key is nameSeed - 1, which is 2 after init, and the name length
                            // is byte 1 of the name table.
                            val nameKey = (nameSeed - 1).toByte()
                            val nameLength = nameTable!![1]
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toInt(), nameLength, nameLength.toInt(), nameResult)
                            method = loaderClass.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                            cache[-1517335173] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps an exception from the target in another exception.
                        // Rethrowing its cause lets callers see the helper's own exception.
                        throw t.cause ?: t
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            // The seed goes through the same cached method as the alphabet characters, and the
            // code of the returned char is used as the grid width.
            val seedArgs = arrayOf<Any?>(gridSeed.code)
            val cache = ResourceLoader.methodCache
            val cachedSeedMethod = cache[-1517335173]
            val emptyText = StringUtil2.decodeStringSecure("")
            val gridSize = try {
                var method = cachedSeedMethod
                if (method == null) {
                    val cpuTime = Process.getElapsedCpuTime()
                    // A positive CPU time gives 11519 and a min volume of 0 gives 1788. These
                    // match the arguments used for the alphabet lookup.
                    val classKey = (11520 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                    val classLength = TextUtils.getOffsetAfter(emptyText, 0) + 48
                    val minVolume = AudioTrack.getMinVolume()
                    val loaderClass = ResourceLoader.loadClass(
                        classKey,
                        classLength,
                        1788 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val nameKey = (nameSeed - 1).toByte()
                    val nameLength = nameTable!![1]
                    val nameResult = arrayOfNulls<Any>(1)
                    decodeName(nameKey.toInt(), nameLength, nameLength.toInt(), nameResult)
                    method = loaderClass.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                    cache[-1517335173] = method
                }
                (method as Method).invoke(null, *seedArgs) as Char
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // Row and column indices below are combined as row * gridWidth + column, so the grid
            // is expected to hold at least gridWidth rows of that width.
            val gridWidth = gridSize.code
            val output = CharArray(length)
            val pairLength: Int
            // An odd length leaves the last character unpaired, and it is decoded by subtracting
            // the key. For example, length 5 gives pairLength 4, and output[4] becomes chars[4]
            // minus the key.
            if (length % 2 != 0) {
                flowCounterA = (flowCounterB + 41) % 128
                pairLength = length - 1
                output[pairLength] = (chars!![pairLength].code - key).toChar()
            } else {
                pairLength = length
            }
            // Pairs are handled two characters at a time from position 0 up to pairLength, with
            // state.position as the cursor.
            if (pairLength > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= pairLength) {
                        break
                    }
                    val first = chars!![position]
                    state.firstChar = first
                    val second = chars[position + 1]
                    state.secondChar = second
                    // Two identical characters are not looked up in the grid; each one is shifted
                    // down by the key alone.
                    if (first == second) {
                        output[position] = (first.code - key).toChar()
                        output[position + 1] = (second.code - key).toChar()
                        flowCounterA = (flowCounterB + 5) % 128
                    } else {
                        val pairCache = ResourceLoader.methodCache
                        // The reflected helper takes the state and grid width and returns a
                        // column. Its result is compared with the second character's column to
                        // choose the case.
                        val computedColumn = try {
                            val args = arrayOf<Any?>(
                                state, state, gridWidth, state, state, gridWidth,
                                state, state, gridWidth, state, state, gridWidth, state
                            )
                            var method = pairCache[-1004652425]
                            if (method == null) {
                                val loaderClass = ResourceLoader.loadClass(
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                    TextUtils.getCapsMode(emptyText, 0, 0) + 47,
                                    1320 - TextUtils.lastIndexOf(emptyText, '0')
                                ) as Class<*>
                                // Unlike the other lookups, both the key and the length here are
                                // byte 1 of the name table.
                                val nameKey = nameTable!![1]
                                val nameLength = nameKey
                                val nameResult = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toInt(), nameLength, nameLength.toInt(), nameResult)
                                val intType = Int::class.javaPrimitiveType
                                method = loaderClass.getMethod(
                                    nameResult[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                pairCache[-1004652425] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        val secondColumn = state.secondColumn
                        // Same-column case: a second helper gives the first character's grid
                        // index, and the second character keeps its own row and column.
                        if (computedColumn == secondColumn) {
                            flowCounterB = (flowCounterA + 15) % 128
                            // The helper takes the state and grid width in a fixed order that must
                            // match the parameter list given to getMethod below.
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, gridWidth, gridWidth, state, state,
                                    gridWidth, gridWidth, state, gridWidth, state
                                )
                                var method = pairCache[791463696]
                                if (method == null) {
                                    val loaderClass = ResourceLoader.loadClass(
                                        (55239 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 46,
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1554
                                    ) as Class<*>
                                    val nameKey = (nameSeed - 2).toByte()
                                    val nameLength = nameTable!![1]
                                    val nameResult = arrayOfNulls<Any>(1)
                                    decodeName(nameKey.toInt(), nameLength, nameLength.toInt(), nameResult)
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaderClass.getMethod(
                                        nameResult[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    pairCache[791463696] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            val secondIndex = state.secondRow * gridWidth + state.secondColumn
                            val at = state.position
                            output[at] = table!![firstIndex]
                            output[at + 1] = table[secondIndex]
                        } else {
                            // When the column test fails, the code compares the rows read from the
                            // state.
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both columns move left by one and wrap around. With
                                // width 5, column 0 becomes 4 and column 3 becomes 2.
                                state.firstColumn = (state.firstColumn + gridWidth - 1) % gridWidth
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + gridWidth - 1) % gridWidth
                                val shiftedSecondColumn = state.secondColumn
                                val at = state.position
                                output[at] = table!![firstRow * gridWidth + firstColumn]
                                output[at + 1] = table[secondRow * gridWidth + shiftedSecondColumn]
                            } else {
                                // Different row and column: the pair swaps columns, so the first
                                // output takes the first row with the second column, and the
                                // second output takes the second row with the first column.
                                val secondIndex = secondRow * gridWidth + state.firstColumn
                                val at = state.position
                                output[at] = table!![firstRow * gridWidth + secondColumn]
                                output[at + 1] = table[secondIndex]
                                flowCounterB = (flowCounterA + 27) % 128
                            }
                        }
                    }
                    // Steps past both characters of the pair, and the loop ends once the position
                    // reaches pairLength.
                    state.position += 2
                    flowCounterA = (flowCounterB + 115) % 128
                }
            }
            // Every output character, including an unpaired last one, is XORed with 0x359a after
            // substitution, so this step must stay last.
            for (index in 0 until length) {
                flowCounterB = (flowCounterA + 53) % 128
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            // The result goes out through the array slot, which callers read and cast to String.
            result[0] = String(output)
        }

        // Decodes a reflected member name from the name table
        private fun decodeName(offset: Int, length: Byte, start: Int, result: Array<Any?>) {
            // Table reading starts at start * 4 + 4, and the name has length * 4 + 1 bytes. For
            // example, a length of 1 gives 5 bytes, and 4 deltas are read after the first byte.
            var position = (start * 4) + 4
            val table = nameTable
            val size = (length * 4) + 1
            // The first byte is offset * 2 + 102. Each later byte is the previous value plus the
            // next table delta.
            var value = (offset * 2) + 102
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                position++
                value += last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so the running value can exceed the byte range
                // without changing the result.
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // This String constructor puts the high byte 0 above each byte and masks the
                    // byte to 8 bits, giving one char in 0..255 per byte.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // The delta for the next byte is read only after the current byte is stored, so
                // exactly size - 1 deltas are used.
                val delta = table!![position]
                position++
                value = delta + value
                index = next
            }
        }

    }

    /**
     * Public type token for deserialization
     */
    class DeviceEnrollResponseType : TypeToken<DeviceEnrollResponse>()
}

/*
 * Fetches an encrypted card nonce. requestEncryptedCard builds a request path from environment
 * settings and from strings recovered at run time by decodeString, signs that path into an auth
 * header, posts an encrypted AppInfo body and decodes the reply. decodeString turns reversed byte,
 * char or int input into text through a character table, a seed function found by reflection and a
 * reflective step on a Range; buildName produces the method names used in those lookups. Each
 * reflective Method is cached in ResourceLoader.methodCache under a fixed key, so later calls
 * share it, and the companion's counters and flags are shared mutable state.
 */
package com.pelvinex.mobileEnablement.displayCard.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.decrypt.AppInfo
import com.pelvinex.mobileEnablement.displayCard.decrypt.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import java.lang.reflect.Type
import kotlin.math.sign

/**
 * Inherits environmentConfig, dataProvider and defaultHeaders from BaseService, and uses them to
 * reach the card endpoint.
 */
class EncryptedCardService(configuration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) : BaseService(configuration, httpConfiguration) {

    /**
     * The steps run in a fixed order: the path is finished first because the auth header is
     * computed from it, then the body is encrypted, and the typed response is decoded into an
     * EncryptedNonce.
     */
    suspend fun requestEncryptedCard(appInfo: AppInfo): NetworkResult<EncryptedNonce> {
        // Updates shared companion state only; nothing else in this method reads requestState.
        requestState = (requestCounter + 11) % 128
        // The path is put together as a decoded prefix, apiProductPath, a decoded segment,
        // externalAppId and a decoded suffix, in that order.
        val builder = StringBuilder(StringDecoder.decodeStringSecure("")).append(environmentConfig.apiProductPath)
        // decodeString returns its result through a one-slot array, so each call gets a fresh
        // holder and reads slot 0 afterwards.
        val segmentOut = arrayOfNulls<Any>(1)
        decodeString(null, null, 127 - TextUtils.indexOf("", "", 0, 0), StringDecoder.decodeStringSecure(""), segmentOut)
        // The cast to String holds because every return path of decodeString writes a String into
        // slot 0.
        builder.append((segmentOut[0] as String).intern()).append(environmentConfig.externalAppId)
        // complexToFloat(0) is 0.0, so the sign expression on the next call adds 0 and the offset
        // passed is 127.
        val complex = TypedValue.complexToFloat(0)
        val suffixOut = arrayOfNulls<Any>(1)
        decodeString(null, null, 127 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1), "", suffixOut)
        val path = builder.append((suffixOut[0] as String).intern()).toString()
        val provider = dataProvider
        // The full URL is baseUrl followed by the assembled path, and the same path string is also
        // signed into the header below.
        val endpoint = Endpoint(environmentConfig.baseUrl + path)
        val headersBuilder = defaultHeaders.newBuilder()
        val nameOut = arrayOfNulls<Any>(1)
        // Recovers the name of the auth header; nameOut and methodOut are separate holders so
        // neither result overwrites the other.
        decodeString(null, null, ExpandableListView.getPackedPositionType(0L) + 127, StringDecoder.decodeStringSecure(""), nameOut)
        val headerName = (nameOut[0] as String).intern()
        val methodOut = arrayOfNulls<Any>(1)
        decodeString(null, null, (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127, "", methodOut)
        // createAuthHeader takes the decoded value and the finished path, so any change to the
        // path after this point would leave the header out of step with the URL.
        val headers = headersBuilder
            .add(headerName, createAuthHeader((methodOut[0] as String).intern(), path))
            .build()
        // The AppInfo is sent only in encrypted form.
        val content = encryptBody(appInfo)
        val type: Type = CardDataTypeToken().type
        // post is typed with BaseEncDataModel by way of the token, and decode then converts that
        // envelope into an EncryptedNonce.
        return provider.post<BaseEncDataModel>(endpoint, headers, content, type).decode(EncryptedNonce::class.java)
    }

    /**
     * An anonymous-style subclass, so the generic argument BaseEncDataModel is kept in the class
     * signature and Gson can read it through type.
     */
    class CardDataTypeToken : TypeToken<BaseEncDataModel>()

    companion object {
        @JvmField
        val keyBytes: ByteArray? = byteArrayOf()
        @JvmField
        val keyOffset = 145
        /**
         * Shared step counters: each counter is advanced by an odd amount and stored modulo 128
         * into its partner field.
         */
        private var flowCounter = 0
        private var flowState = 1
        private var requestCounter = 0
        private var requestState = 1
        /**
         * Select the input form decodeString uses: bytes if decodeBytes is set, otherwise chars if
         * decodeChars is set, otherwise the int array.
         */
        private var decodeBytes = true
        private var decodeChars = true
        private var seed = -1288881721
        private var alphabet: CharArray? = charArrayOf()

        // Decodes a protected string from one of the given inputs into bArrayCopy[0].
        private fun decodeString(boolArray: IntArray?, charSeq: String?, pos: Int, secData: String?, bArrayCopy: Array<Any?>) {
            // Starting from flowCounter 0, entry is 37, which is odd, so the throw below is not
            // taken on that path.
            val entry = flowCounter + 37
            flowState = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // The byte input is encoded with a charset whose name is itself decoded, and it is
            // only needed by the byte branch.
            val byteArray1 = secData?.toByteArray(charset(StringDecoder.decodeStringSecure("")))
            val charArray = charSeq?.toCharArray()
            // Range carries position and limit for the decode loops below.
            val range = Range()
            var table: CharArray? = alphabet
            // When a table is set, each of its chars is passed through a reflective Int-to-Char
            // method and the mapped copy replaces the table for this call only; the shared
            // alphabet field is left unchanged.
            if (table != null) {
                val next = flowCounter + 19
                flowState = next % 128
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val flow = flowState + 1
                    flowCounter = flow % 128
                    if (flow % 2 == 0) {
                        val mappedChar: Char
                        try {
                            // The method is looked up once and kept under this key; both branches
                            // of the loop use the same key, so whichever runs first fills the
                            // cache.
                            var method: Any? = ResourceLoader.methodCache[-1346984520]
                            if (method == null) {
                                val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val loaded = ResourceLoader.loadClass(
                                    (37808 - keyTimeout.sign).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 47,
                                    ImageFormat.getBitsPerPixel(0) + 611
                                ) as Class<*>
                                val low: Byte = 0
                                val high = (low - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // Asks buildName for the method name, which is then resolved on
                                // the loaded class as a static method that takes one Int.
                                buildName(low.toInt(), high, (-high).toByte().toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ResourceLoader.methodCache[-1346984520] = method
                            }
                            mappedChar = (method as Method).invoke(null, table[index].code) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps failures raised by the invoked method, so the
                            // underlying cause is rethrown to keep the real exception visible to
                            // callers.
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                        index++
                    } else {
                        val mappedChar: Char
                        try {
                            var method: Any? = ResourceLoader.methodCache[-1346984520]
                            if (method == null) {
                                val loaded = ResourceLoader.loadClass(
                                    (37806 - MotionEvent.axisFromString("")).toChar(),
                                    Color.blue(0) + 47,
                                    (ViewConfiguration.getTapTimeout() shr 16) + 610
                                ) as Class<*>
                                val low: Byte = 0
                                val high = (low - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildName(low.toInt(), high, (-high).toByte().toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ResourceLoader.methodCache[-1346984520] = method
                            }
                            mappedChar = (method as Method).invoke(null, table[index].code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                        index = index shl 0
                    }
                }
                table = mapped
            }
            // seedValue comes from a reflective Int-to-Int method applied to the shared seed and
            // is subtracted from every table char below.
            val seedValue: Int
            try {
                var method: Any? = ResourceLoader.methodCache[-790019004]
                if (method == null) {
                    val first = (25003 - TextUtils.getTrimmedLength("")).toChar()
                    val friction = ViewConfiguration.getScrollFriction()
                    method = (ResourceLoader.loadClass(
                        first,
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 46,
                        2070 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure(""), Int::class.javaPrimitiveType)
                    ResourceLoader.methodCache[-790019004] = method
                }
                seedValue = (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte branch requires secData to be non-null, since byteArray1 is asserted with
            // !!.
            if (decodeBytes) {
                range.limit = byteArray1!!.size
                val result = CharArray(range.limit)
                range.position = 0
                // The loop can only end when range.position reaches range.limit, and nothing in
                // this loop sets position except the reflective call on range, so ending depends
                // on that call moving it forward.
                while (true) {
                    val current = range.position
                    val last = range.limit
                    if (current >= last) {
                        bArrayCopy[0] = String(result)
                        return
                    }
                    // Input is read back to front: with limit 3, current 0 reads byte 2, current 1
                    // reads byte 1 and current 2 reads byte 0; each byte plus pos indexes the
                    // table, and seedValue is subtracted from the char found there.
                    result[current] = (table!![byteArray1[last - 1 - current] + pos].code - seedValue).toChar()
                    try {
                        var method: Any? = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val first = (AndroidCharacter.getMirror('0').code - 48).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val loaded = ResourceLoader.loadClass(
                                first,
                                47 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                1836 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val low: Byte = 0
                            val high = (low - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // Here base is high + 1, which is 0, while the table mapping calls
                            // pass 1, so this call builds a different name.
                            buildName(low.toInt(), high, (high + 1).toByte().toShort(), nameOut)
                            // The method found takes two Object arguments and is called with the
                            // same Range in both places.
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when decodeBytes is false; it requires charSeq to be non-null.
            if (decodeChars) {
                range.limit = charArray!!.size
                val result = CharArray(range.limit)
                range.position = 0
                while (true) {
                    val current = range.position
                    val last = range.limit
                    if (current >= last) {
                        bArrayCopy[0] = String(result)
                        return
                    }
                    // Unlike the byte branch, pos is subtracted from each char code to find the
                    // table index, and the input is still read in reverse.
                    result[current] = (table!![charArray[last - 1 - current].code - pos].code - seedValue).toChar()
                    try {
                        var method: Any? = ResourceLoader.methodCache[655888946]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val loaded = ResourceLoader.loadClass(
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 46,
                                1836 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>
                            val low: Byte = 0
                            val high = (low - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(low.toInt(), high, (high + 1).toByte().toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[655888946] = method
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The int-array fallback requires boolArray to be non-null. It advances with a plain
            // current++ rather than a reflective call, and it writes range.position only to mirror
            // current.
            range.limit = boolArray!!.size
            val result = CharArray(range.limit)
            var current = 0
            while (true) {
                range.position = current
                current = range.position
                val last = range.limit
                if (current >= last) {
                    break
                }
                // Each int minus pos indexes the table, and seedValue is then subtracted from the
                // char found there.
                result[current] = (table!![boolArray[last - 1 - current] - pos].code - seedValue).toChar()
                current++
            }
            bArrayCopy[0] = String(result)
        }

        // Builds a reflective member name from keyBytes into out[0].
        private fun buildName(index: Int, start: Byte, base: Short, out: Array<Any?>) {
            // value starts as 111 minus three times base, and every later byte is the previous one
            // minus the next keyBytes entry.
            var value = 111 - base * 3
            val source = keyBytes
            // position starts at start + 4; with start -1, as every caller passes, the first key
            // byte read is at index 4, because position is increased before each read.
            var position = start + 4
            // size is 1 - 2 * index, so index 0, which every caller passes, gives a one-byte
            // result. last is then 0, and the loop returns after the first write without ever
            // reading source.
            val size = 1 - index * 2
            val result = ByteArray(size)
            val last = size - 1
            val written0 = 0
            var written = written0
            // A null keyBytes changes the first value to last - position, but any longer name
            // would then fail at source!! below.
            if (source == null) {
                value = last - position
            }
            while (true) {
                result[written] = value.toByte()
                position++
                val next = written + 1
                if (written == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte is the previous value minus the next key byte, kept within a
                // byte by the toByte conversion.
                val step = source!![position]
                written = next
                value -= step
            }
        }
    }
}

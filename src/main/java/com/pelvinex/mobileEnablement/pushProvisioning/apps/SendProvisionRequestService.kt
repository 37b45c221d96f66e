/*
 * Sends a card provision request as an encrypted POST and returns the typed network result.
 * submitProvision builds the request path from the environment configuration and gets the name and
 * the input of one extra header from two decodeString calls. It then passes that input and the
 * path to createAuthHeader, encrypts the body and hands everything to the data provider.
 * decodeString looks up three helper methods by reflection, keeps them in
 * ReflectiveLoader.methodCache and runs each position through them, driven by a DecodeState shared
 * with the helpers. Its counters and key live in the companion object, so every instance and every
 * call reads and updates the same values.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import app.strings.StringUtil2
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Created by ServiceFactory for SEND_PROVISION_REQUEST; both configurations go straight to
 * BaseService, and environmentConfig, defaultHeaders and dataProvider used below are not declared
 * in this class.
 */
class SendProvisionRequestService(
    environmentConfig: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    /**
     * These values belong to the class, not to an instance; stepCounterA and stepCounterB choose
     * the branch taken in decodeString, and xorKey is passed unchanged to the second helper at
     * every position.
     */
    companion object {
        private var stepCounterA = 0
        private var stepCounterB = 1
        private var stepCounterC = 1
        private var stepCounterD = 0
        private var encodedChars = charArrayOf()
        private var xorKey = -665465057018972223L

        // Decodes `count` entries of encodedChars starting at `offset` through reflectively
        // loaded helpers and stores the resulting string in out[0].
        private fun decodeString(seed: Char, count: Int, offset: Int, out: Array<Any?>) {
            // s.index is the cursor for both passes, and this method only ever sets it to 0, so
            // each pass can move forward only through the helper invoked with (s, s).
            val s = DecodeState()
            // Holds one long per output character: the first pass fills it and the second pass
            // narrows each entry to a char.
            val ls = LongArray(count)
            s.index = 0
            // stepCounterB becomes (stepCounterA + 117) mod 128; with stepCounterA at its initial
            // 0 that is 117, so the first step below is 117 + 55 = 172, which is even and takes
            // the first branch.
            stepCounterB = (stepCounterA + 117) % 128
            val useBufferA = ((stepCounterA + 117) % 2) != 0
            while (true) {
                val position = s.index
                val filler = StringUtil2.decode("19537")
                // The first pass runs while the cursor is below count and then falls through to
                // building the characters; a count of 0 skips both passes and yields an empty
                // string.
                if (position < count) {
                    val step = stepCounterB + 55
                    stepCounterA = step % 128
                    val methodName = StringUtil2.decode("19538")
                    // Both branches make the same three calls under the same cache keys and differ
                    // only in the platform-derived arguments used to load each helper class on a
                    // cache miss; once the cache is filled, the branch choice changes nothing but
                    // the counters.
                    if (step % 2 == 0) {
                        // Reads at offset + position, so offset + count must not exceed
                        // encodedChars.size, otherwise this throws ArrayIndexOutOfBoundsException.
                        val encoded = encodedChars[offset + position]
                        val cache = ReflectiveLoader.methodCache
                        val charCode: Long = try {
                            // The fixed key means the class is loaded and the method looked up
                            // only on the first miss, and every later call reuses the cached
                            // Method.
                            var method = cache[-373993641]
                            if (method == null) {
                                val packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L)
                                val seedChar = (41506 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                val maxVolume = AudioTrack.getMaxVolume()
                                method = (ReflectiveLoader.loadClass(
                                    packedPositionGroup, seedChar,
                                    51 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
                                ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                                cache[-373993641] = method
                            }
                            (method as Method).invoke(null, encoded.code) as Long
                        } catch (t: Throwable) {
                            // Method.invoke wraps any exception thrown by the helper in
                            // InvocationTargetException; rethrowing the cause lets the caller see
                            // the helper's own exception instead of the wrapper.
                            throw t.cause ?: t
                        }
                        // The code from the first helper, the current cursor, xorKey and the seed
                        // character's code are the four arguments of the second helper, and its
                        // long result is stored for this position.
                        val field1 = s.index.toLong()
                        val mask = xorKey
                        val decrypted: Long = try {
                            var method = cache[-1491767186]
                            if (method == null) {
                                val first = ViewConfiguration.getJumpTapTimeout() shr 16
                                val seedChar = (41506 - TextUtils.getOffsetAfter(filler, 0)).toChar()
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaded = ReflectiveLoader.loadClass(
                                    first, seedChar,
                                    (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 50
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[-1491767186] = method
                            }
                            (method as Method).invoke(null, charCode, field1, mask, seed.code) as Long
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        ls[position] = decrypted
                        // Called with the state as both arguments; this is the only step that can
                        // move s.index forward, so without it the loop would keep working on the
                        // same position.
                        try {
                            var method = cache[437692912]
                            if (method == null) {
                                val resolveSizeAndState = View.resolveSizeAndState(0, 0, 0)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ReflectiveLoader.loadClass(
                                    resolveSizeAndState,
                                    (41507 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).toChar(),
                                    49 - android.os.Process.getGidForName(filler)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[437692912] = method
                            }
                            (method as Method).invoke(null, s, s)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        continue
                    } else {
                        // Same three-call sequence as the even branch, reached when step is odd.
                        val encoded = encodedChars[offset + position]
                        val cache = ReflectiveLoader.methodCache
                        val charCode: Long = try {
                            var method = cache[-373993641]
                            if (method == null) {
                                val first = ViewConfiguration.getEdgeSlop() shr 16
                                val seedChar = (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                                val minVolume = AudioTrack.getMinVolume()
                                method = (ReflectiveLoader.loadClass(
                                    first, seedChar,
                                    (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 50
                                ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                                cache[-373993641] = method
                            }
                            (method as Method).invoke(null, encoded.code) as Long
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        val field1 = s.index.toLong()
                        val mask = xorKey
                        val decrypted: Long = try {
                            var method = cache[-1491767186]
                            if (method == null) {
                                val loaded = ReflectiveLoader.loadClass(
                                    View.MeasureSpec.getSize(0),
                                    (41505 - TextUtils.indexOf(filler, '0')).toChar(),
                                    MotionEvent.axisFromString(filler) + 51
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[-1491767186] = method
                            }
                            (method as Method).invoke(null, charCode, field1, mask, seed.code) as Long
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        ls[position] = decrypted
                        try {
                            var method = cache[437692912]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (41506 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                    50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[437692912] = method
                            }
                            (method as Method).invoke(null, s, s)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        continue
                    }
                }
                // The second pass restarts the shared cursor at 0 and advances it with the same
                // cached helper as the first pass.
                val cs = CharArray(count)
                s.index = 0
                while (true) {
                    val index = s.index
                    if (index >= count) break
                    // toInt().toChar() keeps only the low 16 bits: 0x10041 becomes 65601 and then
                    // the char with code 65, which is 'A'.
                    cs[index] = ls[index].toInt().toChar()
                    try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[437692912]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                KeyEvent.normalizeMetaState(0),
                                (41506 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                TextUtils.indexOf(filler, '0', 0) + 51
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[437692912] = method
                        }
                        (method as Method).invoke(null, s, s)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // The result goes back through the one-element out array, which the caller reads
                // at index 0 and casts to String.
                out[0] = String(cs)
                return
            }
        }

    }

    /**
     * Suspends while the post runs and returns whatever NetworkResult dataProvider.post produces,
     * success or failure, without inspecting it.
     */
    suspend fun submitProvision(
        provisionRequest: CardModel.ProvisionRequest
    ): NetworkResult<CardModel.ProvisionResponse> {
        val apiProductPath = environmentConfig.apiProductPath
        val externalAppId = environmentConfig.externalAppId
        // The path is built before the headers because the same string is also passed to
        // createAuthHeader, which ties the header value to this request path.
        val path = "/" + apiProductPath + StringUtil2.decode("19539") + externalAppId + "/vcehProvision"
        val endpoint = Endpoint(environmentConfig.baseUrl + path)
        // Starting from defaultHeaders keeps the base headers, and the builder adds exactly one
        // more.
        val builder = defaultHeaders.newBuilder()
        val headerNameOut = arrayOfNulls<Any>(1)
        // Fills headerNameOut[0] with the header name; the seed, count and offset arguments are
        // all computed from platform calls.
        decodeString(
            KeyEvent.normalizeMetaState(0).toChar(),
            13 - View.getDefaultSize(0, 0),
            ViewConfiguration.getLongPressTimeout() shr 16,
            headerNameOut
        )
        // intern() returns the canonical String instance for the decoded name.
        val headerName = (headerNameOut[0] as String).intern()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val authValueOut = arrayOfNulls<Any>(1)
        // The second decodeString call produces the input that createAuthHeader combines with path
        // to form the header's value.
        decodeString(
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            4 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
            13 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            authValueOut
        )
        val headers: Headers = builder
            .add(headerName, createAuthHeader((authValueOut[0] as String).intern(), path))
            .build()
        // The body sent is the result of encryptBody, not provisionRequest as passed in.
        val content: Content = encryptBody(provisionRequest)
        // A fresh token per request supplies the full response type, which the post needs in order
        // to deserialize into ProvisionResponse.
        val type: Type = ProvisionResponseTypeToken().type
        val response = dataProvider.post<CardModel.ProvisionResponse>(endpoint, headers, content, type)
        stepCounterC = (stepCounterD + 85) % 128
        val useBufferC = (stepCounterD + 85) % 2 == 0
        return response
    }
    /**
     * Declared as a subclass so that TypeToken can read CardModel.ProvisionResponse from its
     * generic superclass at runtime.
     */
    class ProvisionResponseTypeToken : TypeToken<CardModel.ProvisionResponse>()
}

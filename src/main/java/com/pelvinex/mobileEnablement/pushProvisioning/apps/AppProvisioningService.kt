/*
 * Sends an encrypted app provisioning request to the backend and decodes the encrypted reply into
 * a typed response. provisionApp hands off to fetchAppProvisioning, which builds the request path
 * from the environment configuration. It then derives two header names and an auth parameter at
 * runtime through the companion's unscramble routine and adds an auth header built from that
 * parameter and the path. It also adds a session header before posting the encrypted body. The
 * reply arrives as a BaseEncDataModel, whose generic type comes from a TypeToken subclass, and is
 * then decoded into ApiResultPayload.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState5
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel.EncryptPayloadResponse as ApiResultPayload
import com.pelvinex.mobileEnablement.pushProvisioningService.model.EncryptPayloadRequest as AppProvisioningRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Handles app provisioning network calls.
 */
class AppProvisioningService(
    environmentConfiguration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(environmentConfiguration, httpConfiguration) {

    /**
     * Calls app provisioning API.
     * @param request The app provisioning request payload.
     * @return NetworkResult with provisioning response.
     */
    suspend fun provisionApp(request: AppProvisioningRequest): NetworkResult<ApiResultPayload> {
        // All request building happens in fetchAppProvisioning; this public entry only delegates
        // to it.
        return fetchAppProvisioning(request)
    }

    private suspend fun fetchAppProvisioning(request: AppProvisioningRequest): NetworkResult<ApiResultPayload> {
        // The same path string is later passed to createAuthHeader, so the auth header is computed
        // over exactly the path that is posted.
        val apiPath = environmentConfig.apiProductPath
        val appId = environmentConfig.externalAppId
        val path = StringDecoder.decodeStringSecure("19464") + apiPath + "/apps/" + appId + StringDecoder.decodeStringSecure("19465")

        val dataProvider = this.dataProvider
        // The full URL is baseUrl with the path appended directly, so any separator between them
        // must already be part of the configured values.
        val endpoint = Endpoint(environmentConfig.baseUrl + path)

        // The header name is produced at runtime by unscramble. The first argument is added to
        // table entry 2, and the last is XORed into the first key char. intern returns the pooled
        // canonical instance of the result.
        val authHeaderName = unscramble(
            View.MeasureSpec.makeMeasureSpec(0, 0) + 1001657968,
            "\u7088\ub416\u993b\ua32a",
            StringDecoder.decodeStringSecure("19466"),
            "\u6067\uaf09\u9eb4\ua5e1",
            (10905 - View.getDefaultSize(0, 0)).toChar()
        ).intern()
        // The result is not sent as a header itself. It is the parameter from which
        // createAuthHeader derives the auth header value together with the path.
        val authParameter = unscramble(
            ViewConfiguration.getMinimumFlingVelocity() shr 16,
            StringDecoder.decodeStringSecure("19467"),
            "\u58c7\u04f9\uc441\u5662",
            StringDecoder.decodeStringSecure("19468"),
            (Color.alpha(0) + 46435).toChar()
        ).intern()
        // This call uses the same table source as the first header name but a different key and
        // mask, so it yields a different name.
        val dfpHeaderName = unscramble(
            KeyEvent.getDeadChar(0, 0),
            "\u2b86\ufd25\u1258\u5d20",
            StringDecoder.decodeStringSecure("19469"),
            "\u6067\uaf09\u9eb4\ua5e1",
            View.combineMeasuredStates(0, 0).toChar()
        ).intern()

        // The auth header and environmentConfig.dfpSessionId are added on top of the
        // defaultHeaders set, each under its derived name.
        val headers = defaultHeaders.newBuilder()
            .add(
                authHeaderName,
                createAuthHeader(
                    authParameter,
                    path
                )
            )
            .add(dfpHeaderName, environmentConfig.dfpSessionId)
            .build()

        // The server receives the body in the form encryptBody produces, not the request object as
        // given.
        val content = encryptBody(request)
        // The TypeToken subclass keeps BaseEncDataModel as a runtime Type, which the post call
        // needs to parse the reply.
        val payloadType = BaseEncDataModelType().type

        // post parses the reply into the encrypted envelope, and decode then turns it into an
        // ApiResultPayload.
        return dataProvider.post<BaseEncDataModel>(endpoint, headers, content, payloadType)
            .decode(ApiResultPayload::class.java)
    }

    /**
     * Subclassing TypeToken makes the generic argument recoverable at runtime through the
     * subclass's generic superclass.
     */
    class BaseEncDataModelType : TypeToken<BaseEncDataModel>()

    companion object {

        /**
         * These three seeds are each XORed with XOR_MASK in the last step of unscramble. Only the
         * low 16 bits of each result reach the output char.
         */
        private const val SEED_CHAR: Char = '\u7ffe'
        private const val SEED_LONG: Long = -3541960526047273063L
        private const val SEED_INT: Int = 1131839486
        private const val XOR_MASK: Long = 0x6b39f31e43767ffeL

        /**
         * Decodes an obfuscated string from a key, an encoded text and a substitution table,
         * using helper methods resolved reflectively and cached by id.
         */
        private fun unscramble(offset: Int, keySource: String, data: String, tableSource: String, mask: Char): String {
            // key and tableCopy are the only arrays the loop changes; the cipher chars are only
            // read.
            val table = tableSource.toCharArray()
            val cipher = data.toCharArray()
            val keySourceChars = keySource.toCharArray()
            val state = DecodeState5()
            val key = CharArray(keySourceChars.size)
            val tableCopy = CharArray(table.size)
            System.arraycopy(keySourceChars, 0, key, 0, keySourceChars.size)
            System.arraycopy(table, 0, tableCopy, 0, table.size)
            // key must hold at least four chars because the loop reads key[state.index % 4], and
            // tableCopy needs at least three entries; shorter input throws
            // ArrayIndexOutOfBoundsException.
            key[0] = (key[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset).toChar()
            // The output has one char per data char, so empty data returns an empty string without
            // any helper being resolved.
            val length = cipher.size
            val result = CharArray(length)
            // The cache is shared across calls and keyed by a fixed id per helper, so each helper
            // Method is looked up once and reused.
            val cache = ReflectiveLoader.methodCache
            state.index = 0
            while (state.index < length) {
                val tableIndex: Int
                try {
                    var method = cache[304829431]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getEdgeSlop() shr 16,
                            (41506 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            98 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19470"), Any::class.java)
                        cache[304829431] = method
                    }
                    // The first helper maps the current state to the table index used for this
                    // round.
                    tableIndex = (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's own exception, and rethrowing its cause surfaces
                    // that exception. Lookup failures have no cause and are rethrown as they are.
                    throw e.cause ?: e
                }
                val keyIndex: Int
                try {
                    var method = cache[938882170]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getKeyRepeatDelay() shr 16,
                            (View.getDefaultSize(0, 0) + 41506).toChar(),
                            TextUtils.lastIndexOf("", '0') + 51
                        ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19471"), Any::class.java)
                        cache[938882170] = method
                    }
                    // keyIndex picks both the key slot and the table slot that this round
                    // overwrites.
                    keyIndex = (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key slot cycles every four rounds. For example, round 5 uses key[1], and a
                // key char with code 2 gives 2 * 32718 = 65436.
                val keyProduct = key[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method = cache[892040091]
                    if (method == null) {
                        val helperClass = ReflectiveLoader.loadClass(
                            Drawable.resolveOpacity(0, 0),
                            (Color.blue(0) + 41506).toChar(),
                            KeyEvent.normalizeMetaState(0) + 50
                        ) as Class<*>
                        // The return value of "o" is ignored; the call matters only for what it
                        // does to state.
                        method = helperClass.getMethod(
                            "o",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[892040091] = method
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Unlike keyProduct, this uses the key char at keyIndex. swapChar reads the same
                // table entry as tableChar.
                val swapProduct = key[keyIndex].code * 32718
                val swapChar = tableCopy[tableIndex]
                val replacement: Char
                try {
                    var method = cache[-1530874648]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val helperClass = ReflectiveLoader.loadClass(
                            ViewConfiguration.getWindowTouchSlop() shr 8,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                            (when {
                                // The when gives the sign of the timeout (-1, 0 or 1), and that
                                // sign is added to 49 to form the third loader argument.
                                zoomControlsTimeout < 0L -> -1
                                zoomControlsTimeout == 0L -> 0
                                else -> 1
                            }) + 49
                        ) as Class<*>
                        method = helperClass.getMethod(
                            StringDecoder.decodeStringSecure("19472"),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1530874648] = method
                    }
                    replacement = (method as Method).invoke(null, swapProduct, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing back at keyIndex means later rounds see the changed table and key, so
                // each output char depends on all earlier rounds.
                tableCopy[keyIndex] = replacement
                // state.current is read after the helper calls; it becomes the new key char and
                // feeds the output XOR.
                key[keyIndex] = state.current
                val current = key[keyIndex]
                val position = state.index
                // Each output char is the current key char XORed with the cipher char and the
                // three seed-derived constants. Converting to Int and then Char keeps only the low
                // 16 bits.
                result[position] = (current.code.toLong() xor cipher[position].code.toLong() xor
                        (SEED_LONG xor XOR_MASK) xor
                        (SEED_INT.toLong() xor XOR_MASK).toInt().toLong() xor
                        (SEED_CHAR.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // The index advances only after the result slot for this round has been written.
                state.index = position + 1
            }
            return String(result)
        }
    }
}

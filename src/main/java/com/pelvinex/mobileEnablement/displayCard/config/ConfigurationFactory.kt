/*
 * Builds a copy of an EnvironmentConfiguration that keeps the source's named fields and fills five
 * positional string fields with values decoded at runtime. It also sets the client id from
 * InAppSdkManager and a lambda that returns the caller's supplied value. Decoding runs two passes
 * over an XorCursor. The first pass turns each char into a masked Long through a reflectively
 * resolved method. The second pass turns those Longs back into chars. Resolved Method objects are
 * kept in RuntimeClasses.methodCache under fixed integer keys, so each lookup runs only once per
 * cache.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cipher.XorCursor
import com.pelvinex.mobileEnablement.displayCard.runtime.RuntimeClasses
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import java.lang.reflect.Method

internal object ConfigurationFactory {

        private var xorSeed = 5642272729852374289L

        /**
         * Public entry point; it does nothing but delegate to buildConfiguration.
         */
        fun copyConfiguration(configuration: EnvironmentConfiguration, suppliedValue: String): EnvironmentConfiguration =
            buildConfiguration(configuration, suppliedValue)

        private fun buildConfiguration(
            configuration: EnvironmentConfiguration,
            suppliedValue: String
        ) = configuration.let {
            // Named arguments are copied straight from the source configuration. The five unnamed
            // strings are decoded with keys built from a constant plus or minus a platform call
            // result, then interned. The lambda captures suppliedValue, so every call to it
            // returns that same string.
            EnvironmentConfiguration(
                baseUrl = it.baseUrl,
                appVersion = it.appVersion,
                vAppId = it.vAppId,
                externalAppId = it.externalAppId,
                packageName = it.packageName,
                sbox = it.sbox,
                keyAgreementJson = it.keyAgreementJson,
                keyAuthenticityJson = it.keyAuthenticityJson,
                decodeString("", 13217 + Drawable.resolveOpacity(0, 0)).intern(),
                decodeString("", 29191 - KeyEvent.keyCodeFromString(StringDecoder.decode(""))).intern(),
                decodeString(StringDecoder.decode(""), 32402 + ExpandableListView.getPackedPositionChild(0)).intern(),
                decodeString("", 34584 - Process.getElapsedCpuTime().compareTo(0)).intern(),
                decodeString(StringDecoder.decode(""), 3432 + ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0)).intern(),
                InAppSdkManager.getClientId(),
                { suppliedValue },
                channel = it.channel,
            )
        }

    // XORs each char of the source with values produced by runtime-resolved methods
    private fun decodeString(source: String, key: Int): String {
        // The output always has the same length as the source; values holds one masked Long per
        // source char until the second pass converts them.
        val chars = source.toCharArray()
        // The cursor carries the key and the current index and is passed as both object arguments
        // to each invoked method. Nothing in the loop body assigns cursor.index, so the loop only
        // ends because the invoked advance method moves it forward.
        val cursor = XorCursor()
        cursor.key = key
        val length = chars.size
        val values = LongArray(length)
        cursor.index = 0
        while (cursor.index < chars.size) {
            val position = cursor.index
            val marker = StringDecoder.decode("")
            // A lookup in the shared cache; on a miss the owning class is resolved from three
            // computed arguments and the method is found by name and parameter types, then stored
            // for later calls.
            val cache = RuntimeClasses.methodCache
            val value = try {
                var method = cache[-157907169]
                if (method == null) {
                    method = (RuntimeClasses.resolve(
                        (40018 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 48,
                        KeyEvent.getModifierMetaStateMask().toByte() + 2305
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-157907169] = method
                }
                (method as Method).invoke(null, chars[position].code, cursor, cursor) as Long
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException,
                // so the cause is rethrown to surface the real error; a throwable without a cause
                // is rethrown unchanged.
                throw e.cause ?: e
            }
            values[position] = value xor (xorSeed xor 0xffd99870f685bac4uL.toLong())
            // Advances the cursor
            try {
                var method = cache[-1193313705]
                if (method == null) {
                    method = (RuntimeClasses.resolve(
                        (TextUtils.getCapsMode(marker, 0, 0) + 9456).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 47,
                        TextUtils.lastIndexOf(marker, '0', 0, 0) + 95
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1193313705] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass needs the index reset because the first loop leaves cursor.index at
        // chars.size.
        val result = CharArray(length)
        cursor.index = 0
        while (cursor.index < chars.size) {
            val position = cursor.index
            // toInt().toChar() keeps the low 16 bits, so each masked Long collapses to a single
            // UTF-16 unit.
            result[position] = values[position].toInt().toChar()
            // Advances the cursor
            try {
                val cache = RuntimeClasses.methodCache
                var method = cache[-1193313705]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (RuntimeClasses.resolve(
                        (9457 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                        47 - KeyEvent.normalizeMetaState(0),
                        (Process.myPid() shr 22) + 94
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1193313705] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }
}

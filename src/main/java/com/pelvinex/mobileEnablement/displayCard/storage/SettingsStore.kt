/*
 * Serves user, session and token values for a card display from a map in the companion object,
 * keyed by strings that decrypt builds at call time from an encoded string and an integer. clear
 * copies values from the handler returned by SessionRegistry.getHandler() into the map. refresh
 * empties the map when the SDK environment plus app id no longer match a stored marker entry. The
 * four key-based getters read the map and return null until an entry exists, while the rest
 * delegate to CardStorage.Helpers.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.model.StringDecoder as SessionRegistry
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import java.lang.reflect.Method

/**
 * Keeps card session values in an in-memory map shared by all instances.
 *
 * @constructor Creates a new instance of [SettingsStore].
 */
class SettingsStore : CardStorage {

    /**
     * @param context Required context parameter.
     */
    override fun getStorageKey(context: Context): String =
        CardStorage.Helpers.storageKey(this, context)

    /**
     * @return The value associated with the operation.
     */
    override fun getDeviceId(): String = CardStorage.Helpers.manufacturer(this)

    /**
     * @return The environment name.
     */
    override fun getEnvironmentName(): String =
        CardStorage.Helpers.environmentName(this)

    /** Get the user identifier or null. */
    override fun getUserId(): String? =
        valueCache[decrypt(StringDecoder.decode(""), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 10337).intern()]

    /** Get the session identifier or null. */
    override fun getSessionId(): String? =
        valueCache[decrypt("", 45190 - KeyEvent.getModifierMetaStateMask().toByte()).intern()]

    /** Get the access token or null. */
    override fun getAccessToken(): String? =
        valueCache[decrypt(StringDecoder.decode(""), View.resolveSizeAndState(0, 0, 0) + 50051).intern()]

    /** Get the refresh token or null. */
    override fun getRefreshToken(): String? =
        valueCache[decrypt(StringDecoder.decode(""), 50146 - TextUtils.lastIndexOf("", '0', 0)).intern()]

    /** Get the expiry timestamp (ms). */
    override fun getExpiresAt(): Long = CardStorage
        .Helpers.expiresAt(this)

    /**
     * @return The boolean value.
     */
    override fun isValid(): Boolean = CardStorage.Helpers.isValid(this)

    /**
     * Drops all cached values when the SDK environment or app id differs from the stored one.
     */
    override fun refresh() {
        // The marker is the environment string followed directly by the app id, so the pair is
        // compared only as one combined string.
        val sdk = InAppSdkManager

        // On first use no marker is stored, so the non-null marker never equals it and the cache
        // is reset.
        val storedId = valueCache[decrypt("", (android.os.Process.myTid() shr 22) + 45481).intern()]
        // Returning early keeps cached session values while the configuration is unchanged.
        if (sdk.getInAppConfig().environment + sdk.getInAppConfig().appId == storedId) {
            return
        }

        // Tokens are removed along with everything else, so the getters return null until clear()
        // writes them again.
        valueCache.clear()

        // The marker is written after the wipe, so a later refresh with the same configuration can
        // return early at the comparison above.
        valueCache[decrypt("", 45481 - TextUtils.getCapsMode(StringDecoder.decode(""), 0, 0)).intern()] =
            sdk.getInAppConfig().environment + sdk.getInAppConfig().appId
    }

    /** Load the current session values into the cache. */
    override fun clear() {
        // Copies the refresh token, user id, title and subtitle from the current handler. Nothing
        // is removed here, so entries under other keys stay as they were.
        val session = SessionRegistry.getHandler()

        valueCache[decrypt("", ExpandableListView.getPackedPositionGroup(0L) + 50147).intern()] =
            session.getState().getRefreshToken()
        valueCache[decrypt(StringDecoder.decode(""), View.combineMeasuredStates(0, 0) + 10337).intern()] =
            session.getState().getUserId()

        // Color.rgb(0, 0, 0) is opaque black, -16777216, so the key argument works out to
        // -16727165 + 16777216 = 50051.
        valueCache[decrypt("", -16727165 - Color.rgb(0, 0, 0)).intern()] = session.getTitle()
        // convertQuartSecToDecDegrees(0) gives 0.0, so the sign expression below is 0 and the key
        // argument is 45191.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        valueCache[decrypt(
            StringDecoder.decode(""),
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 45191
        ).intern()] = session.getSubtitle()
    }

    /**
     * Companion state belongs to the class, so every SettingsStore instance reads and writes the
     * same map.
     */
    companion object {
        /**
         * In-memory cache shared by all instances; cleared when the SDK environment or app id changes.
         */
        private val valueCache = mutableMapOf<String, String>()

        /**
         * Combined by xor with a fixed mask to unmask each value returned by the mix method.
         */
        private val decoderSeed: Long = 1459190392947654431L

        /** Decodes [encoded] with [key] using codec steps loaded by reflection. */
        private fun decrypt(encoded: String, key: Int): String {
            // Runs two passes over the input. The first stores one unmasked long per character
            // from the reflected mix method, and the second narrows each long to a Char. span
            // carries the key and the index between calls, and only the reflected advance method
            // moves span.index, so each loop ends only when that method increments it.
            val chars = encoded.toCharArray()
            val span = Span()
            span.key = key
            val length = chars.size
            val values = LongArray(length)
            span.index = 0
            var marker = StringDecoder.decode("")
            while (span.index < chars.size) {
                val index = span.index
                val mixed = try {
                    // Reflected Method objects are cached in ResourceLoader.cache under fixed ids,
                    // so the class lookup and getMethod run only when no entry is cached for that
                    // id.
                    var mix = ResourceLoader.cache[-157907169]
                    if (mix == null) {
                        mix = (ResourceLoader.loadClass(
                            (40018 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            MotionEvent.axisFromString(marker) + 48,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2304
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        ResourceLoader.cache[-157907169] = mix
                    }
                    (mix as Method).invoke(null, chars[index].code, span, span) as Long
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, so an exception raised inside the
                    // invoked method reaches the caller instead of its reflection wrapper.
                    throw e.cause ?: e
                }
                values[index] = mixed xor (decoderSeed xor 0xffd99870f685bac4uL.toLong())
                try {
                    var advance = ResourceLoader.cache[-1193313705]
                    if (advance == null) {
                        advance = (ResourceLoader.loadClass(
                            (KeyEvent.keyCodeFromString(marker) + 9456).toChar(),
                            47 - View.MeasureSpec.getSize(0),
                            94 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ResourceLoader.cache[-1193313705] = advance
                    }
                    (advance as Method).invoke(null, span, span)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                marker = StringDecoder.decode("")
            }

            val decoded = CharArray(length)
            // The index is reset before the second pass, which uses the same cached advance method
            // to move forward.
            span.index = 0
            while (span.index < chars.size) {
                val index = span.index
                // toInt() then toChar() keeps only the low 16 bits, so a value of 0x10041 becomes
                // 'A'.
                decoded[index] = values[index].toInt().toChar()
                try {
                    var advance = ResourceLoader.cache[-1193313705]
                    if (advance == null) {
                        advance = (ResourceLoader.loadClass(
                            (TextUtils.lastIndexOf(marker, '0', 0) + 9457).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 47,
                            93 - TextUtils.indexOf(marker, '0', 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ResourceLoader.cache[-1193313705] = advance
                    }
                    (advance as Method).invoke(null, span, span)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // An empty input gives empty arrays, and both loops are skipped without invoking
            // either reflected method.
            return String(decoded)
        }
    }
}

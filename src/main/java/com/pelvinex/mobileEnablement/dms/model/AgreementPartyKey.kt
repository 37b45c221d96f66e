/*
 * A serializable data model for one party's key in a key agreement, with its JSON field names set
 * through Gson annotations, plus three constant strings that are built once when the companion
 * initializes. The companion's init sets descriptorBytes and cipherKey first, then builds each
 * constant through decodeString. decodeString looks up its per-character and step helpers through
 * ResourceLoader by reflection and caches them in the registry by integer key, and decodeName
 * supplies the method names for that lookup. equals and hashCode cover all four properties.
 * toString builds its labels through decodeString on every call.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

import app.strings.StringUtil2

import java.io.Serializable
import java.lang.reflect.Method

/**
 * The three string properties default to null when absent, while jwk must always be supplied; the
 * explicit equals, hashCode and toString below replace the generated ones.
 */
data class AgreementPartyKey(
        @SerializedName("agr_key_knd") val agreementKeyKnd: String? = null,
        @SerializedName("kid_knd") val keyIdKnd: String? = null,
        @SerializedName("key_fun") val keyFun: String? = null,
        val jwk: Jwk
) :
        Serializable {
    companion object {
        /**
         * These three constants are assigned only in the init block below, each exactly once.
         */
        @JvmField val KEY_KIND_EPHEMERAL: String
        @JvmField val KEY_KIND_STATIC: String
        @JvmField val KEY_ID_KIND_REFID: String
        private var descriptorBytes: ByteArray? = null
        /**
         * decodeString uses this value twice: XORed into the permute key, and as the third
         * argument to the per-character helper.
         */
        private var cipherKey: Long = 0L

        init{
            // These calls must run first, because every decodeString call below reads cipherKey
            // and every decodeName call reads descriptorBytes.
            initScramble()
            initCipherKey()

            // Any scroll bar size below 256 shifts down to a seed of 0.
            val refidSeed = ViewConfiguration.getScrollBarSize() shr 8
            val refidOut = arrayOfNulls<Any>(1)
            decodeString(StringUtil2.decodeStringSecure(""), refidSeed, refidOut)
            KEY_ID_KIND_REFID = (refidOut[0] as String).intern()

            val maxVolume = AudioTrack.getMaxVolume()
            // The sign of maxVolume is mapped to -1, 0 or 1 and then lowered by one; for example,
            // a maximum of 1.0f gives 0 and 0.0f gives -1.
            val ephemeralSeed = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
            val ephemeralOut = arrayOfNulls<Any>(1)
            decodeString("", ephemeralSeed, ephemeralOut)
            KEY_KIND_EPHEMERAL = (ephemeralOut[0] as String).intern()

            // Gravity 0 carries no relative flags, so it comes back unchanged as a seed of 0.
            val staticSeed = Gravity.getAbsoluteGravity(0, 0)
            val staticOut = arrayOfNulls<Any>(1)
            decodeString(StringUtil2.decodeStringSecure(""), staticSeed, staticOut)
            KEY_KIND_STATIC = (staticOut[0] as String).intern()
        }

        private fun initScramble() {
            descriptorBytes = byteArrayOf()
        }

        private fun initCipherKey() {
            cipherKey = 7500555348288542016L
        }

        // Decodes an obfuscated string; every character past the first four is
        // transformed by helpers resolved through reflection and cached in the registry.
        private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val permuter = CharPermuter()
            val result = CharPermuter.permute(cipherKey xor 0x6b51156d169905f2L, chars, seed)
            permuter.index = 4
            while (true) {
                val position = permuter.index
                if (position >= result.size) {
                    // Once the index passes the end, the first four chars are dropped; for
                    // example, a 9-char result yields a 5-char string.
                    out[0] = String(result, 4, result.size - 4)
                    return
                }
                val dataIndex = position - 4
                permuter.offset = dataIndex
                // Indexes below 4 are never written back, so position % 4 always reads an
                // unchanged leading char; for example, position 6 pairs with index 2.
                val mixed = (result[position].code xor result[position % 4].code).toLong()
                // The argument order must match the (long, long, long) signature requested below:
                // mixed, then dataIndex, then cipherKey.
                val args = arrayOfNulls<Any>(3)
                args[2] = cipherKey
                args[1] = dataIndex.toLong()
                args[0] = mixed
                val registry = ResourceLoader.registry
                // On a cache miss, the method is resolved once and stored under the same key, so
                // later characters skip the reflective lookup.
                var charMethod: Any? = registry[-1509144643]
                val lookupText = StringUtil2.decodeStringSecure("")
                val charValue: Char
                try {
                    if (charMethod == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        // Each of the three lookup arguments adds a fixed base to a small offset:
                        // the sign of CPU time, the sign of thread time and the trimmed length of
                        // lookupText.
                        val charClass = ResourceLoader.resolveObject(
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 35542).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 46,
                            TextUtils.getTrimmedLength(lookupText) + 946
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        val longType = java.lang.Long.TYPE
                        val method = charClass.getMethod(nameOut[0] as String, longType, longType, longType)
                        registry[-1509144643] = method
                        charMethod = method
                    }
                    charValue = (charMethod as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps reflection's wrapper, so callers see the
                    // helper's own exception.
                    throw e.cause ?: e
                }
                result[position] = charValue
                try {
                    val stepArgs = arrayOfNulls<Any>(2)
                    stepArgs[1] = permuter
                    stepArgs[0] = permuter
                    // The loop never changes permuter.index itself, so moving to the next position
                    // depends on this call.
                    var stepMethod: Any? = registry[2055012183]
                    if (stepMethod == null) {
                        val stepClass = ResourceLoader.resolveObject(
                            (20159 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            TextUtils.indexOf(lookupText, lookupText, 0) + 46,
                            1461 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, nameOut)
                        val method = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        registry[2055012183] = method
                        stepMethod = method
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflective member name from the descriptor bytes.
        private fun decodeName(seed: Short, start: Int, length: Byte, out: Array<Any?>) {
            // The output length is length * 2 + 1; for example, length 0 gives one byte and length
            // 2 gives five.
            var position = start * 3 + 4
            var value = seed * 3 + 117
            val source = descriptorBytes
            val size = length * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var i: Int
            if (source == null) {
                position++
                value = -value + last
                i = 0
            } else {
                i = 0
            }
            while (true) {
                bytes[i] = value.toByte()
                // The loop stops right after the last byte is written; with length 0 it returns
                // before reading any descriptor byte.
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                i++
                val step = source!![position]
                position++
                value = -step + value
            }
        }
    }

    /**
     * The properties are compared in the same set that hashCode uses, so equal keys always share a
     * hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AgreementPartyKey) {
            return false
        }
        if (this.agreementKeyKnd != other.agreementKeyKnd) {
            return false
        }
        if (this.keyIdKnd != other.keyIdKnd) {
            return false
        }
        if (this.keyFun != other.keyFun) {
            return false
        }
        if (this.jwk == other.jwk) {
            return true
        }

        return false
    }

    /**
     * The result equals ((31*h(agreementKeyKnd) + h(keyIdKnd))*31 + h(keyFun))*31 + h(jwk), with
     * null counted as 0; for example, three nulls with a jwk hash of 5 give 5.
     */
    override fun hashCode(): Int {
        var i = 0
        val substring: String? = agreementKeyKnd
        val hashCode = substring?.hashCode() ?: 0
        val hashCode2 = ((31 * hashCode) + (keyIdKnd?.hashCode() ?: 0)) * 31
        val hashCode3: String? = keyFun
        if (hashCode3 != null) {
            i = hashCode3.hashCode()
        }
        return ((31 * (i + hashCode2)) + this.jwk.hashCode())
    }

    /**
     * Each label is decoded on every call, but the reflective helpers are cached after the first
     * use; null properties print as "null".
     */
    override fun toString(): String {
        val prefixSeed = TextUtils.lastIndexOf(StringUtil2.decodeStringSecure(""), '0', 0, 0) + 1
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", prefixSeed, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val agreementKeyKnd = this.agreementKeyKnd
        // With size 0 and an unspecified measure spec, resolveSize returns 0, and
        // combineMeasuredStates(0, 0) below is also 0.
        val keyIdSeed = View.resolveSize(0, 0)
        val keyIdOut = arrayOfNulls<Any>(1)
        decodeString(StringUtil2.decodeStringSecure(""), keyIdSeed, keyIdOut)
        val keyIdLabel = (keyIdOut[0] as String).intern()
        val keyIdKnd = this.keyIdKnd
        val keyFunSeed = ViewConfiguration.getWindowTouchSlop() shr 8
        val keyFunOut = arrayOfNulls<Any>(1)
        decodeString("", keyFunSeed, keyFunOut)
        val keyFunLabel = (keyFunOut[0] as String).intern()
        val keyFun = this.keyFun
        val jwkSeed = View.combineMeasuredStates(0, 0)
        val jwkOut = arrayOfNulls<Any>(1)
        decodeString(StringUtil2.decodeStringSecure(""), jwkSeed, jwkOut)
        return prefix + agreementKeyKnd + keyIdLabel + keyIdKnd + keyFunLabel + keyFun + (jwkOut[0] as String).intern() + this.jwk + ""
    }
}

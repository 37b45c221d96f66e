/*
 * Implements a MessageCipher that decrypts and encrypts message strings through JoseCrypto using
 * keys held in a KeyBlob, and fills an AuthenticatedMessage.Builder with the current token's name,
 * the subject and app instance ids and the blob's tag. Every public method updates the companion's
 * counter and parity fields modulo 128, and several of them throw when the computed step has the
 * wrong parity. These fields are shared by all instances, so the order of calls across every
 * signer decides whether a given call succeeds. The crypto methods also log two labels built by
 * decodeLabel from keys that mix constants with Android system values.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.k.JoseCrypto
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * The token is mutable through setConfig, while the KeyBlob and both ids stay fixed for the
 * instance's life.
 */
class AuthenticatedMessageSigner(private val config: KeyBlob, private val subjectId: String,
                                 private val appInstanceId: String, private var token: ExpiringToken?) : MessageCipher {

    fun keyBlob(): KeyBlob {
        // With counter at its starting 0 the step is 123, which is odd, so parity becomes 123 and
        // the blob is returned.
        val step = counter + 123
        parity = step % 128
        // an even step makes the call fail
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return config
    }

    override fun getConfig(): ExpiringToken? {
        // From counter 0 the step is 101, odd, so the token is returned; the same counter feeds
        // keyBlob, configure and this method.
        val step = counter + 101
        parity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return token
    }

    override fun setConfig(token: ExpiringToken?) {
        // From parity 1 the step is 36, so counter becomes 36 and the call does not throw.
        val step = parity + 35
        counter = step % 128
        val failing = step % 2 != 0
        // The token is stored before the parity check, so it is replaced even when the call then
        // throws.
        this.token = token
        if (failing) {
            throw ArithmeticException("/ by zero")
        }
    }

    override fun configure(builder: AuthenticatedMessage.Builder) {
        val step = counter + 29
        parity = step % 128
        // getConfig runs before this method's own check and applies its own parity test, so either
        // test can make the call fail.
        val current = getConfig()
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // A null token yields a null access token; the builder still receives the other three
        // values.
        val accessToken: String?
        if (current == null) {
            accessToken = null
            val next = counter + 103
            parity = next % 128
        } else {
            accessToken = current.getName()
            val next = parity + 91
            counter = next % 128
        }
        builder.setAccessToken(accessToken).setSubjectId(subjectId).setAuthenticityKey(config
                .getTag()).setAppInstanceId(appInstanceId)
    }

    override fun decrypt(input: String): String {
        // Decryption uses key A, the same key encryptRequest encrypts with, and runs before
        // logging and the parity check, so it happens even when the call later throws.
        val result = JoseCrypto.decrypt(input, config.getKeyA())
        val logger = Logger
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction adds -1, 0 or 1 to the constant, giving a key that
        // depends on the device value.
        val inputKey = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 25656
        val inputLabel = arrayOfNulls<Any>(1)
        decodeLabel(StringUtil2.decode(""), inputKey, inputLabel)
        // decodeLabel leaves its text in slot 0, which is cast to String and interned before
        // logging.
        logger.log((inputLabel[0] as String).intern())
        val resultKey = 3967 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val resultLabel = arrayOfNulls<Any>(1)
        decodeLabel("", resultKey, resultLabel)
        logger.log((resultLabel[0] as String).intern())
        // With parity 1 the step is 92, even, so the result is returned; an odd step throws after
        // the work is done.
        val step = parity + 91
        counter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun encrypt(input: String): String {
        // Encryption here uses key B through the direct variant and has no parity check, so only
        // decodeLabel can make it fail.
        val result = JoseCrypto.encryptDirect(input, config.getKeyB())
        val logger = Logger
        val inputKey = Color.red(0) + 25657
        val inputLabel = arrayOfNulls<Any>(1)
        decodeLabel("", inputKey, inputLabel)
        logger.log((inputLabel[0] as String).intern())
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign of the uptime adds -1, 0 or 1 to the constant.
        val resultKey = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3966
        val resultLabel = arrayOfNulls<Any>(1)
        decodeLabel(StringUtil2.decode(""), resultKey, resultLabel)
        logger.log((resultLabel[0] as String).intern())
        val step = parity + 115
        counter = step % 128
        return result
    }

    override fun encryptRequest(input: String): String {
        // Unlike encrypt, request encryption uses key A with the AES variant.
        val result = JoseCrypto.encryptAes(input, config.getKeyA())
        val logger = Logger
        val inputKey = 25657 - TextUtils.getCapsMode("", 0, 0)
        val inputLabel = arrayOfNulls<Any>(1)
        decodeLabel(StringUtil2.decode(""), inputKey, inputLabel)
        logger.log((inputLabel[0] as String).intern())
        val resultKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 17377
        val resultLabel = arrayOfNulls<Any>(1)
        decodeLabel("", resultKey, resultLabel)
        logger.log((resultLabel[0] as String).intern())
        val step = parity + 53
        counter = step % 128
        return result
    }

    private companion object {
        // parity counters; an unexpected parity makes a call fail
        var decodeCounter = 0
        var decodeParity = 1
        val decodeSeed = 8014264428451526197L
        var counter = 0
        var parity = 1

        /**
         * Decodes an obfuscated label with the given key by running a reflectively
         * resolved cipher over each character, and stores the text in [out].
         */
        fun decodeLabel(text: String, key: Int, out: Array<Any?>) {
            val emptyText = StringUtil2.decode("")
            // On the first call decodeCounter is 0, so the step is 13, odd, and decoding goes on.
            val step = decodeCounter + 13
            decodeParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val chars = text.toCharArray()
            val state = Span()
            state.key = key
            val length = chars.size
            // Holds one mixed value per input character, filled by the first loop and read by the
            // second.
            val mixed = LongArray(length)
            state.index = 0
            // Nothing in this loop changes state.index except possibly the reflective calls on
            // state, so the loop ends only if one of them advances it.
            while (state.index < chars.size) {
                val index = state.index
                val next = decodeParity + 3
                decodeCounter = next % 128
                val ch = chars[index]
                val cache = ResourceLoader.methodCache
                val value: Long
                try {
                    // Resolved methods are cached in ResourceLoader.methodCache under fixed
                    // integer keys, so the class lookup runs once per key.
                    var method = cache[-157907169]
                    if (method == null) {
                        val classChar = (40018 - Color.argb(0, 0, 0, 0)).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ResourceLoader.loadClass(classChar,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 46,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 2304) as Class<*>)
                                .getMethod(StringUtil2.decode(""), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-157907169] = method
                    }
                    value = (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown by the target, so the cause is rethrown when
                    // present, otherwise the error itself.
                    throw e.cause ?: e
                }
                // The returned value is XORed with a mask built from decodeSeed and a second
                // constant before it is stored.
                mixed[index] = value xor (decodeSeed xor 0xffd99870f685bac4uL.toLong())
                try {
                    var method = cache[-1193313705]
                    if (method == null) {
                        method = (ResourceLoader.loadClass((9456
                                - TextUtils.getTrimmedLength(emptyText)).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47,
                                94 - TextUtils.indexOf(emptyText, emptyText, 0, 0)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        // The second loop reads the same cache key, so whichever loop resolves
                        // this method first fills it for both.
                        cache[-1193313705] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Only the low 16 bits of each mixed value survive the conversion to Char.
                decoded[index] = mixed[index].toInt().toChar()
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1193313705]
                    if (method == null) {
                        method = (ResourceLoader.loadClass((9456
                                - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                46 - ExpandableListView.getPackedPositionChild(0L),
                                94 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache[-1193313705] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes into the caller's array because the method returns nothing; every
            // caller reads slot 0.
            out[0] = String(decoded)
        }
    }
}

/*
 * Builds a CardProvisionViewModel from the constructor's application and identifier strings, two
 * services created by ServiceFactory, and Dispatchers.Main. For any model class that
 * CardProvisionViewModel cannot be assigned to, create builds a message with decodeMessage and
 * throws IllegalArgumentException with it. decodeMessage reads the companion's encodedBytes and
 * encodedShorts tables and its key integers. It drives a DecodeState3 through static methods that
 * it gets from ReflectiveLoader and caches in the shared intCache, then returns the text in
 * out[0]. The companion's two counter pairs are class-wide state that stays in 0..127 and changes
 * on each call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.viewmodel

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ProvisionStatusService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.SendProvisionRequestService
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.apps.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning.CardProvisionViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState3

import app.strings.StringDecoder

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers

/**
 * ViewModelProvider.Factory implementation that creates the CardProvisionViewModel.
 */
class ProvisionViewModelFactory(
    private val application: Application,
    private val ecc_key_id: String,
    private val account_id: String,
    private val receiptHandler: String?,
    private val device_id: String
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * A cast to T is needed because the compiler cannot prove that CardProvisionViewModel is a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The parity of createSeed + 17 selects the path; with createSeed 0 the step is 17, which
        // is odd, so guard is 1 and the normal path runs.
        val step = createSeed + 17
        createTurn = step % 128
        val guard = if (step % 2 == 0) 0 else 1
        if (guard != 0) {
            // isAssignableFrom also accepts a supertype, so a request for ViewModel::class.java
            // gets a CardProvisionViewModel too.
            if (modelClass.isAssignableFrom(CardProvisionViewModel::class.java)) {
                // The !! throws if ServiceFactory returns null for either type, and each cast
                // throws ClassCastException if the service has a different class.
                val model = CardProvisionViewModel(
                    application, ServiceFactory
                        .createService(ServiceType.SEND_PROVISION_REQUEST)!! as SendProvisionRequestService,
                    ServiceFactory.createService(ServiceType.GET_PROVISION_STATUS)!! as ProvisionStatusService,
                    Dispatchers.Main, ecc_key_id, account_id,
                    receiptHandler, device_id
                )
                val next = createSeed + 39
                createTurn = next % 128
                if (next % 2 == 0) {
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val unreachable = 55 / 0
                }
                // The unchecked cast holds because the check above showed that modelClass is
                // CardProvisionViewModel or one of its supertypes.
                return model as T
            }
            // These five arguments, computed from platform calls with fixed inputs, select which
            // message decodeMessage builds.
            val flag = View.getDefaultSize(0, 0).toByte()
            val start = ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 23
            val offset = 622432148 + ExpandableListView.getPackedPositionGroup(0L)
            val seed = -821037517 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
            val shift = (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toShort()
            val os = arrayOfNulls<Any>(1)
            decodeMessage(flag, start, offset, seed, shift, os)
            // The decoded text becomes the exception message for any model class that is not
            // supported.
            throw IllegalArgumentException((os[0] as String).intern())
        }
        modelClass.isAssignableFrom(CardProvisionViewModel::class.java)
        throw NullPointerException()
    }

    companion object {
        private var decodeSeed = 0
        private var decodeTurn = 1
        /**
         * encodedShorts is read only on the paths taken when the byte data is null, and
         * encodedBytes starts as an empty array, not null.
         */
        private var encodedShorts: ShortArray? = null
        /**
         * lengthKey salts the first length call and is added into the table-derived length,
         * offsetKey moves positions, and tableKey is passed to the call that decodes the first
         * character.
         */
        private var tableKey = -670482760
        private var lengthKey = -386321254
        private var offsetKey = 840910071
        /**
         * create advances this pair; decodeMessage advances decodeSeed and decodeTurn.
         */
        private var createSeed = 0
        private var createTurn = 1
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated message and stores the result in out[0].
        @JvmStatic
        private fun decodeMessage(flag: Byte, start: Int, offset: Int, seed: Int, shift: Short, out: Array<Any?>) {
            val state = DecodeState3()
            val builder = StringBuilder()
            // The salt is taken once so that the first length call uses lengthKey's current value.
            val salt = lengthKey
            val cache: MutableMap<Int, Any?>
            var cached: Any?
            try {
                cache = ReflectiveLoader.intCache
                cached = cache[529234932]
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both lookups stored under 529234932 use this same name and signature, so whichever
            // runs first fills the cache entry for both.
            val methodName = StringDecoder.decodeStringSecure("20684")
            var length: Int
            try {
                if (cached == null) {
                    val type = ReflectiveLoader.loadClass(
                        Gravity.getAbsoluteGravity(0, 0),
                        (Drawable.resolveOpacity(0, 0) + 41506).toChar(),
                        50 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>
                    cached = type.getMethod(methodName, Int::class.java, Int::class.java)
                    cache[529234932] = cached
                }
                // The method maps start and the salt to a length; a result of -1 means the length
                // is read from the encoded tables instead.
                length = (cached as Method).invoke(null, start, salt) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                // Each byte goes through a reflective transform into a new array, so encodedBytes
                // itself is never changed here.
                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        val raw = bytes[index]
                        val value: Byte
                        try {
                            val byteCache = ReflectiveLoader.intCache
                            var method = byteCache[-373874477]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    AndroidCharacter.getMirror('0').code - 48,
                                    (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 50
                                ) as Class<*>).getMethod("", Int::class.java)
                                byteCache[-373874477] = method
                            }
                            value = (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    decodeTurn = (decodeSeed + 51) % 128
                    bytes = decoded
                }
                if (bytes != null) {
                    // The length lookup reads the raw encodedBytes, not the transformed copy, at
                    // the position computed from offset and offsetKey.
                    val table = encodedBytes
                    val key = offsetKey
                    val position: Int
                    try {
                        val positionCache = ReflectiveLoader.intCache
                        var method = positionCache[529234932]
                        if (method == null) {
                            val type = ReflectiveLoader.loadClass(
                                SystemClock.uptimeMillis().compareTo(0L) - 1,
                                (41505 - TextUtils.lastIndexOf(StringDecoder.decodeStringSecure("20685"), '0')).toChar(),
                                View.combineMeasuredStates(0, 0) + 50
                            ) as Class<*>
                            method = type.getMethod(methodName, Int::class.java, Int::class.java)
                            positionCache[529234932] = method
                        }
                        position = (method as Method).invoke(null, offset, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Truncating to Byte limits this length to -128..127, and the shorts path
                    // below is limited to the Short range.
                    length = ((table!![position].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
                } else {
                    // This runs only when encodedBytes is null, and it indexes encodedShorts at
                    // offset plus the decoded offsetKey.
                    length = ((encodedShorts!![offset + (offsetKey.toLong() xor 0x3eba2021e8f9349bL).toInt()].toLong()
                            xor 0x3eba2021e8f9349bL).toInt().toShort() +
                            (lengthKey.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips the loop, so out[0] receives an empty string.
            if (length > 0) {
                val base = offset + length - 2 + (offsetKey.toLong() xor 0x3eba2021e8f9349bL).toInt()
                val extra: Int
                if (fromTable != 0) {
                    decodeSeed = (decodeTurn + 91) % 128
                    extra = 1
                } else {
                    extra = 0
                }
                // The start position is one entry further when the length came from the tables.
                state.position = base + extra
                val key = tableKey
                val appended: Any
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = key
                    args[1] = seed
                    args[0] = state
                    val appendCache = ReflectiveLoader.intCache
                    var method = appendCache[-1129032930]
                    if (method == null) {
                        val type = ReflectiveLoader.loadClass(
                            Color.rgb(0, 0, 0) + 16777216,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41506).toChar(),
                            50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        method = type.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        appendCache[-1129032930] = method
                    }
                    // The called method must set state.current, because that character is appended
                    // to the builder that the call returns.
                    appended = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                // previous keeps the last character, because each later character is built as a
                // change from it.
                state.previous = state.current
                // This XOR-decoded copy only settles whether useBytes is set; the loop below reads
                // encodedBytes directly.
                var bytes = encodedBytes
                if (bytes != null) {
                    decodeTurn = (decodeSeed + 61) % 128
                    val decoded = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        decodeTurn = (decodeSeed + 27) % 128
                        decoded[index] = (bytes[index].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                if (bytes != null) {
                    decodeSeed = (decodeTurn + 87) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // count starts at 1 because the first character has already been appended.
                state.count = 1
                decodeTurn = (decodeSeed + 27) % 128
                while (state.count < length) {
                    if (useBytes != 0) {
                        val next = decodeSeed + 125
                        decodeTurn = next % 128
                        val nextChar: Char
                        // The parity of decodeSeed + 125 picks the direction; with decodeSeed 0 it
                        // is 125, which is odd, so the position moves backward and the delta is
                        // added to previous.
                        if (next % 2 == 0) {
                            val raw = (encodedBytes!![state.position++].toLong() - 4519960506034369691L).toInt().toByte()
                            nextChar = (state.previous.code shr ((raw - shift).toByte().toInt() or flag.toInt())).toChar()
                        } else {
                            val raw = (encodedBytes!![state.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                            nextChar = (state.previous.code + ((raw + shift).toByte().toInt() xor flag.toInt())).toChar()
                        }
                        state.current = nextChar
                    } else {
                        // The shorts path always reads backward and adds (raw + shift) XOR flag,
                        // truncated to 16 bits, to the previous character.
                        val raw = (encodedShorts!![state.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                        state.current = (state.previous.code + ((raw + shift).toShort().toInt() xor flag.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            val text = builder.toString()
            // This final counter update happens even when length was not positive, so every call
            // advances decodeSeed.
            decodeSeed = (decodeTurn + 5) % 128
            out[0] = text
        }
    }
}

/*
 * Handles the outcomes of card show, hide and dismiss events. A successful show builds an AppInfo
 * from the storage's environment name, a rebuilt label and a storage key, starts the session timer
 * and requests a nonce from the engine. A failed show or dismiss reports an initialization failure
 * to the listener. A hide launches a session coroutine on the IO dispatcher, and a dismiss
 * restarts the timer. Every handler first logs a message that decode rebuilds from the companion's
 * tables, and each one steps the shared companion counters flowIndex and flowState modulo 128.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.decrypt.AppInfo
import com.pelvinex.mobileEnablement.displayCard.errors.ErrorMapper
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.storage.CardStorage
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives display card events and forwards failures to [listener].
 */
class DisplayCardListener internal constructor(private val cardSource: CardStorage, private val listener: VisaInAppCoreListener, private val coreInterface: VisaInAppCoreInterface) : CardCallback
{
    // The order matters here: the timer is started with the storage's expiry before the nonce is
    // requested.
    override fun onShow(source: CardEventListener) {
        val message = arrayOfNulls<Any>(1)
        // decode writes its result into slot 0 of the one-element array, so the cast to String
        // reads what decode produced.
        decode(-16777169 - Color.rgb(0, 0, 0), ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19239).toChar(), java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)), message)
        Logger.log((message[0] as String).intern())
        val environmentName: String = cardSource.getEnvironmentName()
        val labelText = arrayOfNulls<Any>(1)
        decode(java.lang.Long.signum(android.os.Process.getElapsedCpuTime()) + 6, ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 30340).toChar(), AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 46, labelText)
        val label = (labelText[0] as String).intern()
        // The storage key is looked up with the application-wide context from
        // ApplicationContextProvider, not with anything taken from the event source.
        val encKey: String = cardSource.getStorageKey(ApplicationContextProvider.context)
        val appInfo = AppInfo(environmentName, label, encKey)
        InAppCoreInitializer.startTimer(cardSource.getExpiresAt())
        InAppCoreInitializer.engine.requestNonce(appInfo)
        // For example, if flowIndex is 0, flowState becomes (0 + 7) % 128 = 7.
        flowState = (flowIndex + 7) % 128
    }

    // A failed show is reported to the listener as DeviceRegistrationFailed, with the original
    // DisplayCardError passed through ErrorMapper.
    override fun onShowWith(source: CardEventListener, error: DisplayCardError) {
        flowState = (flowIndex + 81) % 128
        val message = arrayOfNulls<Any>(1)
        decode(java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 52, (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), 152 - Color.red(0), message)
        Logger.log((message[0] as String).intern())
        listener.initializationFailure(coreInterface,ErrorMapper.createErrorFromResult(VICErrorType.DeviceRegistrationFailed, error))
        val next = flowIndex + 19
        flowState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun onHide(source: CardEventListener) {
        val message = arrayOfNulls<Any>(1)
        decode(44 - Drawable.resolveOpacity(0, 0), Gravity.getAbsoluteGravity(0, 0).toChar(), Color.rgb(0, 0, 0) + 16777324, message)
        Logger.log((message[0] as String).intern())
        // The coroutine runs in a new IO scope that is not stored, so onHide returns without
        // waiting for it and nothing here can cancel it.
        CoroutineScope(Dispatchers.IO).launch { SessionCoroutine(cardSource).launchSuspend(this) }
        // Unlike the other handlers, this one writes flowIndex from flowState.
        flowIndex = (flowState + 29) % 128
    }

    override fun onHideWith(source: CardEventListener, error: DisplayCardError) {
        flowState = (flowIndex + 89) % 128
        val message = arrayOfNulls<Any>(1)
        decode((ViewConfiguration.getLongPressTimeout() shr 16) + 50, View.getDefaultSize(0, 0).toChar(), Color.argb(0, 0, 0, 0) + 257, message)
        Logger.log((message[0] as String).intern())
        Analytics.record("")
        // Clearing the callback detaches the initializer's callback after a failed hide.
        InAppCoreInitializer.callback.setCallback(null)
        flowState = (flowIndex + 19) % 128
    }

    override fun onDismiss(source: CardEventListener) {
        flowState = (flowIndex + 29) % 128
        // The marker string is used only to derive the key character through
        // TextUtils.getOffsetAfter.
        val marker = StringUtil2.getString("19684")
        val message = arrayOfNulls<Any>(1)
        decode(53 - View.resolveSize(0, 0), TextUtils.getOffsetAfter(marker, 0).toChar(), 204 - (ViewConfiguration.getWindowTouchSlop() shr 8), message)
        Logger.log((message[0] as String).intern())
        // A successful dismiss only restarts the timer with the storage's expiry and does not
        // notify the listener.
        InAppCoreInitializer.startTimer(cardSource.getExpiresAt())
        flowState = (flowIndex + 59) % 128
    }

    override fun onDismissWith(source: CardEventListener, error: DisplayCardError) {
        flowIndex = (flowState + 47) % 128
        val message = arrayOfNulls<Any>(1)
        decode(View.getDefaultSize(0, 0) + 54, ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2842).toChar(), 54 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), message)
        Logger.log((message[0] as String).intern())
        // A failed dismiss is reported as DeviceAuthenticationFailed, unlike the registration type
        // used by onShowWith.
        listener.initializationFailure(coreInterface,ErrorMapper.createErrorFromResult(VICErrorType.DeviceAuthenticationFailed, error))
        val next = flowState + 1
        flowIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    // These fields are static, so every DisplayCardListener instance shares the same tables and
    // counters.
    companion object {
        @JvmField
        var byteTable: ByteArray? = null

        @JvmField
        var byteSeed: Int = 0

        /**
         * Initializers run in textual order, so this block fills byteTable and byteSeed as soon as
         * the companion loads, before any decodeName call can read them.
         */
        init {
            initTables()
        }

        private var decodeState: Int = 0
        private var decodeIndex: Int = 1
        private var flowIndex: Int = 0
        private var flowState: Int = 1
        /**
         * decode reads its source characters from this array at offset + position.
         */
        private var charTable: CharArray = charArrayOf()
        /**
         * decode passes this value as the mask argument to the per-character mixing method.
         */
        private var keyMask: Long = 605694650709225300L

        @JvmStatic
        fun initTables() {
            byteTable = byteArrayOf()
            byteSeed = 170
        }

        /**
         * Rebuilds a string of [length] characters from [charTable] starting at [offset],
         * mixing each one with [key] through reflectively loaded helpers; the result goes to out[0].
         */
        private fun decode(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Decoding takes two passes: the first turns each source character into a Long in
            // values, and the second narrows those Longs to characters.
            val counter = Counter()
            val values = LongArray(length)
            counter.index = 0
            // Nothing in this loop changes counter.index itself, so the loop ends only through the
            // reflected call that receives counter, which must move the index up to length.
            while (true) {
                val position = counter.index
                if (position >= length) {
                    val chars = CharArray(length)
                    counter.index = 0
                    while (true) {
                        val index = counter.index
                        if (index >= length) {
                            out[0] = String(chars)
                            return
                        }
                        decodeState = (decodeIndex + 95) % 128
                        // toInt then toChar keeps only the low 16 bits of each mixed value.
                        chars[index] = values[index].toInt().toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            // Reflected methods are cached in ResourceLoader.methodCache under
                            // fixed integer keys, so each class is loaded and each method looked
                            // up once. This key is also used by the first pass, and whichever pass
                            // reaches it first fills the entry.
                            var method = cache[-2015086892]
                            if (method == null) {
                                val loaded = ResourceLoader.loadClass(Color.argb(0, 0, 0, 0).toChar(), TextUtils.indexOf("", "", 0, 0) + 47, 1599 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-2015086892] = method
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the invoked method, so
                            // rethrowing the cause surfaces the original exception.
                            throw e.cause ?: e
                        }
                    }
                }
                // Each character is converted to a Long by a single-int reflected method before it
                // is mixed.
                val sourceChar = charTable[offset + position]
                val cache = ResourceLoader.methodCache
                val mixed = try {
                    var method = cache[-199819749]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), View.MeasureSpec.getMode(0) + 47, Color.blue(0) + 1977) as Class<*>)
                            .getMethod(StringUtil2.getString("19681"), Int::class.javaPrimitiveType)
                        cache[-199819749] = method
                    }
                    (method as Method).invoke(null, sourceChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The current counter index is passed as the step, so the mixing can depend on the
                // character's position.
                val step = counter.index.toLong()
                val mask = keyMask
                values[position] = try {
                    var method = cache[-1469327076]
                    if (method == null) {
                        val loaderKey = (18398 - KeyEvent.normalizeMetaState(0)).toChar()
                        val loaderSize = 47 - View.resolveSize(0, 0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val loaded = ResourceLoader.loadClass(loaderKey, loaderSize, 2211 - java.lang.Long.signum(elapsedCpuTime)) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[-1469327076] = method
                    }
                    (method as Method).invoke(null, mixed, step, mask, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    var method = cache[-2015086892]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        // The lookup arguments here are computed differently from those at the
                        // same cache key in the second pass, but the entry is reused once either
                        // pass has stored it.
                        val loaded = ResourceLoader.loadClass(java.lang.Long.signum(packedPosition).toChar(), 47 - (ViewConfiguration.getDoubleTapTimeout() shr 16), 1600 - TextUtils.indexOf("", "")) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-2015086892] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeState = (decodeIndex + 107) % 128
            }
        }

        /** Builds a Latin-1 name from [byteTable] into out[0]. */
        private fun decodeName(base: Int, length: Short, start: Byte, out: Array<Any?>) {
            val table = byteTable
            // The output has length * 2 + 1 bytes. With the all-zero arguments both callers pass,
            // size is 1, last is 0 and value is 112, so one byte is written and the method returns
            // before it reads table.
            var index = 3 - start * 3
            val size = length * 2 + 1
            var value = base * 4 + 112
            val bytes = ByteArray(size)
            val last = size - 1
            if (table == null) {
                // The shift by -index applies only when no table is set.
                value += -index
            }
            var position = 0
            while (true) {
                // value is truncated to a byte, and ISO-8859-1 maps each byte to exactly one
                // character.
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                position++
                value += -table!![index]
            }
        }
    }

}

/*
 * Drives one card-provisioning attempt and reports its outcome through LiveData, an event channel
 * and a weakly held ProvisionCallback. execute() marks the presenter active and resolves a status
 * from samsungPayPushProvider on an IO coroutine. Wallet-setup and wallet-update statuses go to
 * handleStatus, which calls the navigator's refresh() or release(). Ready or already-provisioned
 * statuses hand the dismiss listener to the callback, and any other status clears the active flag
 * and fires the event. Log messages are rebuilt by the companion decode routine, and counters held
 * in the companion, updated modulo 128, are shared by every instance and steer some branches by
 * their parity.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.activityhost.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringDecoder
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [SamsungPayPresenter] extends the [BaseViewModel] to
 * handle Samsung Pay-specific logic during card provisioning.
 *
 * It communicates with [SamsungPayProvisioner] to resolve provisioning status
 * and updates UI listeners via the [ProvisionCallback] interface.
 */
class SamsungPayPresenter(
    application: Application,
    private val samsungPayPushProvider: SamsungPayProvisioner,
    private val samsungPayNavigator: ProvisioningController?
) : BaseViewModel(application) {
    /**
     * Everything here is static, so the counters and tables are shared by all presenter instances
     * rather than kept per object.
     */
    companion object {
        // Counters driving the branch checks spread through this class
        private var stateIndexA: Int = 0
        /**
         * stateIndexA and stateIndexB feed each other as (other + k) % 128; starting from
         * non-negative values they stay in 0..127.
         */
        private var stateIndexB: Int = 1
        /**
         * keyA is passed with lengthKey to the cached method that yields the length, and, xored
         * with XOR_MASK, is also added to a table entry when the length comes from the tables.
         */
        private var keyA: Int = -386321241
        private var keyB: Int = -1222052442
        /**
         * Read only on paths where byteTable is null; byteTable starts as an empty array, so those
         * paths need it set to null first.
         */
        private var shortTable: ShortArray? = null
        /**
         * stateCounter and nextStateIndex are advanced by reset, execute and handleStatus, and
         * reset and handleStatus branch on the parity of the sums they form.
         */
        private var stateCounter: Int = 1
        private var nextStateIndex: Int = 0
        private var keyC: Int = -1486545551
        private var byteTable: ByteArray? = byteArrayOf()
        /**
         * Table entries and keys are xored with this mask and then narrowed to Int, Byte or Short
         * before use, so only the low bits of each result matter.
         */
        private const val XOR_MASK: Long = 0x3eba2021e8f9349bL

        /**
         * Decodes an encoded string from the shared tables and stores it in [out] at index 0.
         */
        private fun decode(
            xorKey: Byte,
            lengthKey: Int,
            offsetKey: Int,
            seed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            // Carries offset, index, current and previous between the reflective call and the loop
            // below, so each character can build on the one before it.
            val state = CipherState()
            val builder = StringBuilder()
            val maskA = keyA
            // The length comes first from cached method 529234932 called with (lengthKey, keyA); a
            // result of -1 makes the code recompute it from the tables.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = maskA
                args[0] = lengthKey
                val cache = ReflectiveLoader.methodCache
                // Methods are looked up once under a fixed integer key and stored in the shared
                // cache, so later calls skip class loading and getMethod.
                var method = cache[529234932]
                if (method == null) {
                    val flingShift = ViewConfiguration.getMinimumFlingVelocity() shr 16
                    val marker = (View.MeasureSpec.makeMeasureSpec(0, 0) + 41506).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val loaded = ReflectiveLoader.loadClass(
                        flingShift,
                        marker,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 50
                    ) as Class<*>
                    method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val resolved = if (length == -1) 0 else 1
            // Example: a first length of -1 gives resolved 0 and useTables 1, so the table branch
            // runs; any other value keeps that first length.
            val useTables = if (resolved != 1) 1 else 0
            val separator = StringDecoder.decodeStringSecure("20435")
            if (useTables != 0) {
                // Each byte of byteTable is run through cached method -373874477 into a new array
                // held in the local table only; the field itself is not changed. An empty table
                // yields an empty copy.
                var table = byteTable
                if (table != null) {
                    val source: ByteArray = table
                    val size = source.size
                    val decodedBytes = ByteArray(size)
                    var index = 0
                    while (true) {
                        if (index >= size) {
                            table = decodedBytes
                            break
                        }
                        val raw = source[index]
                        val value: Byte = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-373874477]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    ViewConfiguration.getPressedStateDuration() shr 16,
                                    (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                    Color.alpha(0) + 50
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decodedBytes[index] = value
                        index++
                    }
                }
                if (table != null) {
                    val rawTable = byteTable
                    val maskB = keyB
                    // The table position comes from the same method as the length, called with
                    // (offsetKey, keyB).
                    val position: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = maskB
                        args[0] = offsetKey
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[529234932]
                        if (method == null) {
                            val loaded = ReflectiveLoader.loadClass(
                                Gravity.getAbsoluteGravity(0, 0),
                                (ImageFormat.getBitsPerPixel(0) + 41507).toChar(),
                                49 - TextUtils.indexOf(separator, '0', 0)
                            ) as Class<*>
                            method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Narrowing to Byte keeps the length in -128..127; a zero or negative result
                    // skips building and leaves the output empty.
                    length = ((rawTable!![position].toLong() xor XOR_MASK).toInt().toByte() +
                            (keyA.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offsetKey + (keyB.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyA.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    stateIndexB = (stateIndexA + 71) % 128
                }
            }
            if (length > 0) {
                stateIndexA = (stateIndexB + 115) % 128
                // Reading begins here and moves downward, because each step uses state.offset-- as
                // a post-decrement; the +1 applies only when the length was recomputed from the
                // tables.
                state.offset = offsetKey + length - 2 + (keyB.toLong() xor XOR_MASK).toInt() + (if (useTables != 0) 1 else 0)
                val maskC = keyC
                // Called with (state, seed, keyC, builder); its result is cast back to
                // StringBuilder and takes state.current as the first character.
                val first: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = maskC
                    args[1] = seed
                    args[0] = state
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-1129032930]
                    if (method == null) {
                        val loaded = ReflectiveLoader.loadClass(
                            View.getDefaultSize(0, 0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                            TextUtils.indexOf(separator, separator, 0) + 50
                        ) as Class<*>
                        val methodName = StringDecoder.decodeStringSecure("20436")
                        method = loaded.getMethod(
                            methodName,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1129032930] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (first as StringBuilder).append(state.current)
                // Each later character is previous plus a term, so previous must hold the last
                // character before the loop starts.
                state.previous = state.current
                // This xored copy decides only whether useBytes is set; the loop below reads
                // byteTable directly and applies the mask to each entry again.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decodedBytes = ByteArray(size)
                    for (index in 0 until size) {
                        stateIndexA = (stateIndexB + 35) % 128
                        decodedBytes[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    table = decodedBytes
                }
                var position: Int
                val useBytes: Int
                if (table != null) {
                    position = 1
                    useBytes = 1
                } else {
                    position = 1
                    useBytes = 0
                }
                // Indexes run from 1 to length - 1, and together with the first character this
                // yields length characters. Example: length 3 gives the first character plus
                // indexes 1 and 2.
                while (true) {
                    state.index = position
                    if (state.index >= length) {
                        break
                    }
                    stateIndexA = (stateIndexB + 83) % 128
                    if (useBytes != 0) {
                        val encoded = (byteTable!![state.offset--].toLong() xor XOR_MASK).toInt().toByte()
                        // Each character is previous + ((entry + shift), narrowed to Byte, xor
                        // xorKey), so an error in one character carries into all later ones.
                        state.current = state.previous + ((encoded + shift).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val encoded = (shortTable!![state.offset--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = state.previous + ((encoded + shift).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.index + 1
                }
            }
            // decode returns Unit, so the caller receives the text through slot 0 of its array.
            out[0] = builder.toString()
        }
    }

    /**
     * Handed to ProvisionCallback.onSpinnerResumeCalled; a dismiss clears activeLiveData and fires
     * eventChannel, the same as an unhandled status in execute.
     */
    private val callback: FetchWalletListener = object : FetchWalletListener {
        override fun onDismiss() {
            activeLiveData.value = false
            eventChannel.fire()
        }
    }

    /**
     * Calls super.reset() before logging, then acts only while isActive. Example: nextStateIndex 0
     * gives stateCounter 95 and nextState 220, which is even, so setActive(false) runs and
     * nextStateIndex becomes 92.
     */
    override fun reset() {
        val currentState = nextStateIndex + 95
        stateCounter = currentState % 128
        super.reset()
        val decoded = arrayOfNulls<Any>(1)
        decode(
            ((ViewConfiguration.getFadingEdgeLength() shr 16) - 69).toByte(),
            -61 - View.combineMeasuredStates(0, 0),
            -1607581987 + (ViewConfiguration.getTapTimeout() shr 16),
            -1335634299 - (ViewConfiguration.getTapTimeout() shr 16),
            (67 - Color.red(0)).toShort(),
            decoded
        )
        Logger.log((decoded[0] as String).intern())
        if (isActive) {
            val nextState = stateCounter + 125
            nextStateIndex = nextState % 128
            val callbackRef: ProvisionCallback?
            if (nextState % 2 == 0) {
                setActive(false)
                // listenerRef is a weak reference that may have been cleared; in that case reset
                // returns early and stateCounter keeps the value set at its start.
                callbackRef = WeakListenerHolder.listenerRef.get() as ProvisionCallback?
                if (callbackRef == null) {
                    return
                }
            } else {
                setActive(true)
                callbackRef = WeakListenerHolder.listenerRef.get() as ProvisionCallback?
                if (callbackRef == null) {
                    return
                }
            }
            // Both branches end here, so the dismiss listener is registered whether the presenter
            // was set active or inactive.
            callbackRef.onSpinnerResumeCalled(callback)
            stateCounter = (nextStateIndex + 41) % 128
        }
    }

    override fun execute() {
        val decoded = arrayOfNulls<Any>(1)
        val complexValue = TypedValue.complexToFloat(0)
        val minVolume = AudioTrack.getMinVolume()
        decode(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 2).toByte(),
            -62 - TextUtils.lastIndexOf("", '0'),
            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) - 1607582013,
            -1335634327 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            (-70 - Color.green(0)).toShort(),
            decoded
        )
        Logger.log((decoded[0] as String).intern())

        // Set before the coroutine starts, so observers see the active state while the status is
        // being resolved.
        activeLiveData.value = true

        // The launched scope is a fresh CoroutineScope, so this work is not cancelled when the
        // presenter is reset. nextStateIndex is updated at the end of execute without waiting for
        // the coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val status = samsungPayPushProvider.resolveProvisionStatus()
            when (status.status) {
                // handleStatus runs here on the IO dispatcher, with no switch to Main, so
                // setActive and the navigator calls happen on that thread.
                VPProvisionStatus.WalletSetupNotCompleted, VPProvisionStatus.WalletAppUpdateAvailable -> {
                    Logger.log(StringDecoder.decodeStringSecure("20278") + status)
                    handleStatus(status.status)
                }

                VPProvisionStatus.ReadyToProvision, VPProvisionStatus.AlreadyProvisioned -> {
                    // If the callback is gone, nothing is dispatched and activeLiveData stays true
                    // until something else clears it.
                    val cb = WeakListenerHolder.listenerRef.get() as ProvisionCallback?
                    if (cb != null) {
                        cb.onSpinnerResumeCalled(callback)
                    }
                }

                else -> {
                    Logger.log("Unhandled $status")
                    // The switch to Main happens only in this branch, before activeLiveData is
                    // written and the event is fired.
                    withContext(Dispatchers.Main) {
                        activeLiveData.value = false
                        eventChannel.fire()
                    }
                }
            }
        }
        nextStateIndex = (stateCounter + 123) % 128
    }

    private fun handleStatus(string: VPProvisionStatus?) {
        val chk = nextStateIndex + 83
        stateCounter = chk % 128
        if (chk % 2 == 0) {
            throw NullPointerException()
        }
        // nextStateIndex advances only for a non-null status; null falls through to the else
        // branch and is logged.
        if (string != null) {
            nextStateIndex = (stateCounter + 43) % 128
        }
        when (string) {
            VPProvisionStatus.WalletAppUpdateAvailable -> {
                setActive(true)
                val complexValue = TypedValue.complexToFloat(0)
                val v7 = arrayOfNulls<Any>(1)
                decode(
                    (-54 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toByte(),
                    TextUtils.getCapsMode("", 0, 0) - 61,
                    -1607581974 - TextUtils.lastIndexOf("", '0'),
                    -1335634308 - TextUtils.indexOf("", '0', 0, 0),
                    (-96 - Color.green(0)).toShort(),
                    v7
                )
                Logger.log((v7[0] as String).intern())
                // With no navigator, the update case ends after logging and setActive(true);
                // otherwise release() is called on both parity branches.
                val navigator = samsungPayNavigator
                if (navigator != null) {
                    val nextState = nextStateIndex + 63
                    stateCounter = nextState % 128
                    if (nextState % 2 != 0) {
                        navigator.release()
                        return
                    }
                    navigator.release()
                    throw ArithmeticException("/ by zero")
                }
            }

            VPProvisionStatus.WalletSetupNotCompleted -> {
                setActive(true)
                val pointLength = PointF.length(0.0f, 0.0f)
                val v5 = arrayOfNulls<Any>(1)
                decode(
                    (View.combineMeasuredStates(0, 0) + 21).toByte(),
                    -61 - TextUtils.indexOf("", ""),
                    -1607581959 - View.resolveSizeAndState(0, 0, 0),
                    -1335634313 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 6).toShort(),
                    v5
                )
                Logger.log((v5[0] as String).intern())
                // The setup-incomplete case mirrors the update case, but calls refresh() instead
                // of release().
                val navigator = samsungPayNavigator
                if (navigator != null) {
                    val nextState = stateCounter + 93
                    nextStateIndex = nextState % 128
                    if (nextState % 2 == 0) {
                        navigator.refresh()
                        return
                    }
                    navigator.refresh()
                    throw NullPointerException()
                }
            }

            else -> {
                // Covers null and every status other than the two wallet statuses, by logging it
                // with a decoded prefix.
                Logger.log(StringDecoder.decodeStringSecure("20434") + string)
            }
        }
    }
}

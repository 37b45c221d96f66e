/*
 * Provides a base Android view model that keeps an active flag, exposes a LiveData for it and a
 * single-fire event channel, and leaves execute to subclasses with optional result and reset
 * hooks. A private routine rebuilds a string one character at a time. It mixes two key arrays with
 * values from helper methods that it loads by reflection once and caches in a shared map. The
 * helper calls must run in a fixed order for each index, because each one reads or changes the
 * shared decode state.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.livedata.SingleLiveEvent
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState5
import app.strings.StringUtil2
import java.lang.reflect.Method

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private companion object {
        var intKey = 1131839486
        var longKey = 7726473947037204478L
        var charKey = '\uc687'
    }

    /**
     * Backing flag for isActive. Only setActive changes it, and activeLiveData is not updated when
     * it changes, so observers must be fed separately.
     */
    private var active = false

    val activeLiveData = MutableLiveData<Boolean>()

    protected val isActive get() = active

    val eventChannel: SingleLiveEvent<Void?> = SingleLiveEvent()

    abstract fun execute()
    /**
     * Does nothing by default. Subclasses override it to react to activity results, and empty
     * defaults to false.
     */
    open fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, empty : Boolean = false) {
    }

    protected fun setActive(active: Boolean) {
        this.active = active
    }

    open fun reset() {
    }

    // Decodes an obfuscated string into outs[0] with reflectively loaded helper methods.
    private fun decryptString(
        key1: Int,
        key2: String?,
        due: String?,
        name: String?,
        decodeChar: Char,
        outs: Array<Any?>
    ) {
        // The !! operators throw if key2, due or name is null.
        val ksLong = key2!!.toCharArray()
        val mLevel = name!!.toCharArray()
        val sDelay = due!!.toCharArray()
        val state = DecodeState5()
        // The key and table are copied into local arrays, and their first and third chars are then
        // shifted by decodeChar and key1. key2 therefore needs at least one char and name at least
        // three, or the indexing fails.
        var ksLocal = CharArray(ksLong.size)
        var cryptedBytesLocal = CharArray(mLevel.size)
        System.arraycopy(ksLong, 0, ksLocal, 0, ksLong.size)
        System.arraycopy(mLevel, 0, cryptedBytesLocal, 0, mLevel.size)
        ksLocal[0] = (ksLocal[0].code xor decodeChar.code).toChar()
        cryptedBytesLocal[2] = (cryptedBytesLocal[2].code +key1).toChar()
        // The output has one char for each char of due, so the result is always as long as due.
        val decryptedBytes = CharArray(sDelay.size)
        state.index = 0
        while (state.index < decryptedBytes.size) {
            // Each helper method is looked up once under its own fixed key in the shared cache and
            // reused on later iterations and later calls.
            val cache = ReflectiveLoader.cache
            val tableIndex = try {
                var method = cache[304829431]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val first = -1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                    val second = (KeyEvent.normalizeMetaState(0) + 41506).toChar()
                    val value = TypedValue.complexToFloat(0)
                    method = (ReflectiveLoader.loadClass(first, second, 50 - (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1)) as Class<*>)
                        .getMethod("", Any::class.java)
                    cache[304829431] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in an InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception.
                throw e.cause ?: e
            }
            val keyIndex = try {
                var method = cache[938882170]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val first = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                    val second = (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar()
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectiveLoader.loadClass(first, second, (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 49) as Class<*>)
                        .getMethod(StringUtil2.decode(""), Any::class.java)
                    cache[938882170] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Indexes the key by state.index modulo 4, so ksLocal must hold at least four chars.
            val var8 : Int = ksLocal[state.index % 4].code * 32718
            // tableIndex comes from the helper and must fall inside cryptedBytesLocal.
            val var7 = cryptedBytesLocal[tableIndex]
            // The result of this helper is not used. It is called for its effect on state before
            // currentChar is read below.
            try {
                var method = cache[892040091]
                if (method == null) {
                    val first = View.MeasureSpec.getSize(0)
                    val second = (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val loaded = ReflectiveLoader.loadClass(first, second, 50 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)) as Class<*>
                    method = loaded.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[892040091] = method
                }
                (method as Method).invoke(null, state, var8, var7.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keyIndex must fall inside both ksLocal and cryptedBytesLocal, because both are read
            // and written at it.
            val var12 : Int = ksLocal[keyIndex].code * 32718
            val var11 = cryptedBytesLocal[tableIndex]
            val key = try {
                var method = cache[-1530874648]
                if (method == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val minVolume = AudioTrack.getMinVolume()
                    val loaded = ReflectiveLoader.loadClass(1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                        (41506 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(), Color.red(0) + 50) as Class<*>
                    val methodName = StringUtil2.decode("")
                    method = loaded.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1530874648] = method
                }
                (method as Method).invoke(null, var12, var11.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both arrays are updated at keyIndex, so later iterations read the changed values.
            // The key slot takes the state's current char.
            cryptedBytesLocal[keyIndex] = key
            val current = state.currentChar
            ksLocal[keyIndex] = current
            val position = state.index
            // The output char is current XOR the matching char of due, further XORed with the
            // three companion keys, each first XORed with the same mask. XOR is order-independent,
            // so the grouping here does not change the result.
            val mixed = (current.code xor sDelay[position].code).toLong() xor (longKey xor 0x6b39f31e43767ffeL)
            val intPart = (intKey.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong()
            val charPart = (charKey.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()
            decryptedBytes[position] = (intPart xor mixed xor charPart).toInt().toChar()
            // Advancing index here is what ends the loop, and the index helpers read this value on
            // the next pass.
            state.index = position + 1
        }
        // The method returns nothing, so the result is written to outs[0], and outs needs at least
        // one slot.
        outs[0] = String(decryptedBytes)
    }
}

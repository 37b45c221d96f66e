/*
 * Provides provisioning helpers that match input strings against entries decoded at runtime from a
 * packed byte table, map those matches to a provision status or wallet code, build a
 * CardProvisioner session, check wallet info for usable IDs and map a category string to a
 * provision flow. Every public method calls the private decodeString, which needs the keys and
 * table that initData sets. decodeString also depends on methods it loads by reflection and keeps
 * in ReflectiveLoader.methodCache. The four cursor fields are shared state that every method
 * advances modulo 128. The parity of each sum decides whether the method returns or throws.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayWalletInfo
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import java.lang.reflect.Method

object ProvisionStatusChecker {

    /**
     * Entries and keys are XORed with this mask before use, and the result is narrowed with
     * toInt() and then toByte() or toShort(), so only the low 8 or 16 bits of each XOR count.
     */
    private const val XOR_MASK = 0x3eba2021e8f9349bL

    // Keys for the encoded string table
    private var xorKeyA: Int = 0
    private var xorKeyC: Int = 0
    private var xorKeyB: Int = 0

    // Encoded string tables
    private var encodedBytes: ByteArray? = null
    private var encodedShorts: ShortArray? = null

    // Counters behind the opaque branch checks
    private var cursorA: Int = 0
    /**
     * Each update takes a non-negative sum modulo 128, so the cursors stay within 0..127.
     */
    private var cursorB: Int = 1
    private var cursorC: Int = 0
    private var cursorD: Int = 1

    /**
     * Runs once, on first access to the object, after the field initializers. With cursorC at 0
     * the step is 3, cursorD becomes 3, and the odd step lets initialization finish without
     * throwing.
     */
    init {
        initData()
        val step = cursorC + 3
        cursorD = step % 128
        if (step % 2 == 0) throw NullPointerException()
    }

    /**
     * Must run before any decodeString call because decodeString reads all three keys and
     * encodedBytes. The init block guarantees this by calling it first.
     */
    private fun initData() {
        xorKeyC = -386321207
        xorKeyA = 630616621
        xorKeyB = 614019335

        encodedBytes = byteArrayOf(
            34, 95, 81, -94, -93, 95, -96, 91, -94, -91, 89, 45, -80, 67, -80, 75, -73, -76, 78, 34, -14, -6,
            -14, 11, -5, 7, -2, 10, -16, 15, 35, -9, -2, -33, 84, 22, -22, 23, -17, -57, 34, -90, -81, -114, 7, 71,
            71, -68, -72, -78, -80, 44, 57, 49, -61, -59, -57, -57, 48, 63
        )
    }

    // Decodes one entry of the encoded string table into output[0]
    private fun decodeString(
        key: Byte,
        offset: Int,
        length: Int,
        charOffset: Int,
        shift: Short,
        output: Array<Any?>
    ) {
        val state = DecodeState3()
        val sb = StringBuilder()
        val keyC = xorKeyC

        val args: Array<Any?>
        val cache: MutableMap<Int, Any>
        var method: Any?
        try {
            // The first reflective call takes (offset, keyC), and its Int result decides both the
            // table path and, when positive, how many characters are decoded.
            args = arrayOf<Any?>(offset, keyC)
            cache = ReflectiveLoader.methodCache
            method = cache[529234932]
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps the InvocationTargetException that Method.invoke adds,
            // so callers see the target method's own exception.
            throw e.cause ?: e
        }
        val methodName = StringDecoder.decode("19795")

        var loadedLen: Int
        val isBytes: Boolean
        try {
            // The method is resolved and cached on the first call only. Later calls, including the
            // position lookup below, reuse the same cache key 529234932.
            if (method == null) {
                val packedChild = ExpandableListView.getPackedPositionChild(0L) + 1
                val classKey = (41506 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val loaded = ReflectiveLoader.loadClass(
                    packedChild,
                    classKey,
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 50
                ) as Class<*>
                method = loaded.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[529234932] = method
            }
            loadedLen = (method as Method).invoke(null, *args) as Int
            // A result of -1 selects the byte-table path, which recomputes the length. Any other
            // value is used directly as the length.
            isBytes = loadedLen == -1
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (isBytes) {
            var arr = encodedBytes
            if (arr != null) {
                val counter = cursorB
                cursorA = (counter + 29) % 128
                val size = arr.size
                // Each table byte is passed through a second reflective method, cached under
                // -373874477, and collected into a same-sized array.
                val converted = ByteArray(size)
                cursorA = (counter + 85) % 128
                var index = 0
                while (index < size) {
                    cursorA = (cursorB + 61) % 128
                    val raw = arr[index]
                    val value: Byte
                    try {
                        val byteArgs = arrayOf<Any?>(raw.toInt())
                        val byteCache = ReflectiveLoader.methodCache
                        var byteMethod = byteCache[-373874477]
                        if (byteMethod == null) {
                            byteMethod = (ReflectiveLoader.loadClass(
                                TextUtils.indexOf("", '0') + 1,
                                (41506 - Color.alpha(0)).toChar(),
                                (Process.myPid() shr 22) + 50
                            ) as Class<*>).getMethod(StringDecoder.decode("19796"), Int::class.javaPrimitiveType)
                            byteCache[-373874477] = byteMethod
                        }
                        value = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[index] = value
                    index++
                }
                // arr only gates the next branch. The position lookup below reads encodedBytes
                // itself, not this converted array.
                arr = converted
            }
            if (arr != null) {
                cursorA = (cursorB + 95) % 128
                val table = encodedBytes
                val keyA = xorKeyA
                val position: Int
                try {
                    val positionArgs = arrayOf<Any?>(length, keyA)
                    val positionCache = ReflectiveLoader.methodCache
                    var positionMethod = positionCache[529234932]
                    if (positionMethod == null) {
                        val loaded = ReflectiveLoader.loadClass(
                            ViewConfiguration.getPressedStateDuration() shr 16,
                            (TextUtils.getOffsetAfter("", 0) + 41506).toChar(),
                            50 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        positionMethod = loaded.getMethod(
                            methodName,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        positionCache[529234932] = positionMethod
                    }
                    // The position comes from the same (Int, Int) method as before, now called
                    // with (length, keyA), and indexes one byte of the table.
                    position = (positionMethod as Method).invoke(null, *positionArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is that table byte unmasked and added to the unmasked xorKeyC. The
                // sum is cut back to a signed byte, so only results from 1 to 127 lead to
                // decoding.
                loadedLen = ((table!![position].toLong() xor XOR_MASK).toInt().toByte() +
                    (xorKeyC.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                loadedLen = ((encodedShorts!![length + (xorKeyA.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (xorKeyC.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }

        // With a length of zero or less, nothing is appended, and output[0] receives an empty
        // string.
        if (loadedLen > 0) {
            val step = cursorA + 33
            cursorB = step % 128
            val decodeIndex: Int
            val extra: Int
            if (step % 2 == 0) {
                // The divisor is larger than any Int, so the quotient is 0 and the shift leaves
                // length + loadedLen - 4 unchanged.
                decodeIndex = (length + loadedLen - 4) shr (xorKeyA / 4519960506034369691L).toInt()
                extra = if (isBytes) 1 else 0
            } else {
                decodeIndex = length + loadedLen - 2 + (xorKeyA.toLong() xor XOR_MASK).toInt()
                extra = if (isBytes) 1 else 0
            }
            // The byte-table path adds 1 to the start index. Reading then moves downward from this
            // index.
            state.index = decodeIndex + extra

            val keyB = xorKeyB
            val formatResult: Any?
            try {
                // The reflective method B receives the decode state, charOffset, keyB and the
                // builder. Its result is treated as a StringBuilder, and the state's current
                // character is appended to it.
                val formatArgs = arrayOf<Any?>(state, charOffset, keyB, sb)
                val formatCache = ReflectiveLoader.methodCache
                var formatMethod = formatCache[-1129032930]
                if (formatMethod == null) {
                    val loaded = ReflectiveLoader.loadClass(
                        KeyEvent.normalizeMetaState(0),
                        (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 41505).toChar(),
                        49 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    formatMethod = loaded.getMethod(
                        "B",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    formatCache[-1129032930] = formatMethod
                }
                formatResult = (formatMethod as Method).invoke(null, *formatArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (formatResult as StringBuilder).append(state.currentChar)
            // lastChar seeds the delta chain that the loop below continues.
            state.lastChar = state.currentChar

            var plainTable = encodedBytes
            if (plainTable != null) {
                val size = plainTable.size
                val copy = ByteArray(size)
                for (j in 0 until size) {
                    copy[j] = (plainTable[j].toLong() xor XOR_MASK).toInt().toByte()
                }
                plainTable = copy
            }
            // useBytes is true whenever encodedBytes is non-null. The XORed copy is only checked
            // for null and is not read afterwards.
            val useBytes = plainTable != null
            state.position = 1

            // Position starts at 1 because the first character is already placed. Each later
            // character is the previous one plus ((entry + shift) xor key). For example, if
            // lastChar is 'a' (97) and that term is 2, the next character is 'c', and a length of
            // 5 adds four characters this way.
            while (state.position < loadedLen) {
                if (useBytes) {
                    val encoded = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                    state.currentChar =
                        (state.lastChar.code + ((encoded + shift).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val encoded = (encodedShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                    state.currentChar =
                        (state.lastChar.code + ((encoded + shift).toShort().toInt() xor key.toInt())).toChar()
                    cursorB = (cursorA + 111) % 128
                }
                sb.append(state.currentChar)
                state.lastChar = state.currentChar
                state.position++
            }
        }
        val result = sb.toString()
        cursorA = (cursorB + 65) % 128
        // The decoded text is passed back through the single-slot array because the function
        // returns nothing.
        output[0] = result
    }

    /**
     * Returns whether value equals one decoded entry. The comparison uses string equality, so
     * interning the decoded string does not affect the result.
     */
    fun isMatching(value: String): Boolean {
        cursorC = (cursorD + 41) % 128
        val output = arrayOfNulls<Any>(1)
        decodeString(
            (View.MeasureSpec.getSize(0) + 59).toByte(),
            -83 - KeyEvent.normalizeMetaState(0),
            848345419 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            866122425 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort(),
            output
        )
        val decoded = (output[0] as String).intern()
        val matches = value == decoded
        val step = cursorC + 7
        cursorD = step % 128
        // If the advanced cursor sum is odd, the result is returned. If it is even, the method
        // throws instead of returning.
        if (step % 2 != 0) {
            return matches
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Checks value against two decoded entries in turn. A match with the first gives
     * ReadyToProvision, a match with the second gives AlreadyProvisioned, and any other string
     * gives NotAvailable.
     */
    fun resolveProvisionStatus(value: String): VPProvisionStatus {
        cursorD = (cursorC + 87) % 128
        val seed = StringDecoder.decode("19797")
        val output = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 47).toByte(),
            View.combineMeasuredStates(0, 0) - 83,
            848345429 + Gravity.getAbsoluteGravity(0, 0),
            866122409 + TextUtils.getOffsetBefore(seed, 0),
            KeyEvent.getDeadChar(0, 0).toShort(),
            output
        )
        val decoded = (output[0] as String).intern()
        // The first match returns at once, so the second entry is decoded only for non-matching
        // input.
        if (value == decoded) {
            return VPProvisionStatus.ReadyToProvision
        }
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val output2 = arrayOfNulls<Any>(1)
        decodeString(
            (-106 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toByte(),
            (ViewConfiguration.getTapTimeout() shr 16) - 83,
            848345436 - TextUtils.indexOf(seed, '0'),
            Color.red(0) + 866122420,
            (ViewConfiguration.getWindowTouchSlop() shr 8).toShort(),
            output2
        )
        val decoded2 = (output2[0] as String).intern()
        // A mismatch updates cursorD and returns NotAvailable without reaching the parity check
        // below.
        if (value != decoded2) {
            val status = VPProvisionStatus.NotAvailable
            cursorD = (cursorC + 55) % 128
            return status
        }
        // Only a match with the second entry reaches here, and it returns AlreadyProvisioned only
        // when cursorD + 17 is even.
        val step = cursorD + 17
        cursorC = step % 128
        if (step % 2 == 0) {
            return VPProvisionStatus.AlreadyProvisioned
        }
        throw NullPointerException()
    }

    /**
     * Builds a CardProvisioner from the SDK's application context, the device held by
     * WalletSessionHolder and its config service. It returns null when no device is held.
     */
    fun createSession(): CardProvisioner? {
        val step = cursorD + 77
        cursorC = step % 128
        val device = WalletSessionHolder.device
        // The device is fetched before this parity check, so an odd step throws even when a device
        // is present.
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        if (device == null) {
            return null
        }
        // The session is created anew on each call and is not stored here.
        val session = CardProvisioner(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getApplicationContext(),
            device,
            WalletSessionHolder.configService
        )
        val next = cursorC + 19
        cursorD = next % 128
        if (next % 2 != 0) {
            return session
        }
        throw NullPointerException()
    }

    /**
     * Returns true only when both the wallet ID and the device ID are non-null and non-empty. A
     * null argument returns false before any cursor is touched.
     */
    fun isPopulated(samsungPayWalletInfo: SamsungPayWalletInfo?): Boolean {
        if (samsungPayWalletInfo == null) {
            return false
        }
        cursorC = (cursorD + 29) % 128
        val walletId: CharSequence? = samsungPayWalletInfo.walletId
        // A null or empty wallet ID skips the device check and goes to the false path at the end.
        if (walletId != null && walletId.length != 0) {
            cursorC = (cursorD + 101) % 128
            val deviceId: CharSequence? = samsungPayWalletInfo.deviceId
            val isEmptyDeviceId: Boolean
            if (deviceId != null) {
                val step = cursorD + 21
                cursorC = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                // An empty device ID counts the same as a null one.
                isEmptyDeviceId = deviceId.length == 0
            } else {
                isEmptyDeviceId = true
            }
            if (!isEmptyDeviceId) {
                return true
            }
        }
        // Every path that does not return true ends here, returning false on an even step.
        val step = cursorD + 117
        cursorC = step % 128
        if (step % 2 == 0) {
            return false
        }
        throw NullPointerException()
    }

    /**
     * Maps a wallet code to a string decoded from the table. The two named codes each have their
     * own entry, and every other code shares the else entry.
     */
    fun decodeWalletCode(walletCode: VPSupportedWalletCode): String {
        cursorD = (cursorC + 111) % 128
        val seed = StringDecoder.decode("19798")
        when (walletCode) {
            // This branch returns directly, with no cursor update or parity check after decoding.
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val output = arrayOfNulls<Any>(1)
                decodeString(
                    (View.MeasureSpec.getMode(0) + 116).toByte(),
                    KeyEvent.getModifierMetaStateMask().toByte() - 82,
                    848345448 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    866122411 - (ViewConfiguration.getTapTimeout() shr 16),
                    ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toShort(),
                    output
                )
                return (output[0] as String).intern()
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val output = arrayOfNulls<Any>(1)
                decodeString(
                    (37 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
                    ((Process.getThreadPriority(0) + 20) shr 6) - 83,
                    848345457 - TextUtils.indexOf(seed, '0', 0, 0),
                    866122422 - KeyEvent.getModifierMetaStateMask().toByte(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toShort(),
                    output
                )
                val result = (output[0] as String).intern()
                val step = cursorC + 121
                cursorD = step % 128
                if (step % 2 != 0) {
                    return result
                }
                throw ArithmeticException("/ by zero")
            }
            else -> {
                val output = arrayOfNulls<Any>(1)
                decodeString(
                    (93 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(),
                    -83 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    848345468 - TextUtils.indexOf(seed, '0', 0, 0),
                    866122458 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                    Color.alpha(0).toShort(),
                    output
                )
                val result = (output[0] as String).intern()
                val step = cursorD + 93
                cursorC = step % 128
                if (step % 2 == 0) {
                    return result
                }
                throw ArithmeticException("/ by zero")
            }
        }
    }

    /**
     * Compares category with each flow's category field in a fixed order, and the first equal one
     * wins. A string matching none of the three, including null when no category field is null,
     * returns DEFAULT_CATEGORY.
     */
    fun walletCategoryOf(category: String?): CardModel.ProvisionFlow {
        if (category == CardModel.ProvisionFlow.WALLET_CATEGORY_PAYS.category) {
            cursorD = (cursorC + 1) % 128
            return CardModel.ProvisionFlow.WALLET_CATEGORY_PAYS
        }
        if (category == CardModel.ProvisionFlow.WALLET_CATEGORY_SYNC_FLOW.category) {
            val step = cursorD + 117
            cursorC = step % 128
            // The sync flow is returned only when cursorD + 117 is even. Otherwise the method
            // throws.
            if (step % 2 == 0) {
                return CardModel.ProvisionFlow.WALLET_CATEGORY_SYNC_FLOW
            }
            throw NullPointerException()
        }
        if (category == CardModel.ProvisionFlow.WALLET_CATEGORY_ASYNC_FLOW.category) {
            val step = cursorC + 31
            cursorD = step % 128
            // The async flow is returned only when cursorC + 31 is odd. Otherwise the method
            // throws.
            if (step % 2 != 0) {
                return CardModel.ProvisionFlow.WALLET_CATEGORY_ASYNC_FLOW
            }
            throw NullPointerException()
        }
        // The fallback returns without touching any cursor.
        return CardModel.ProvisionFlow.DEFAULT_CATEGORY
    }
}

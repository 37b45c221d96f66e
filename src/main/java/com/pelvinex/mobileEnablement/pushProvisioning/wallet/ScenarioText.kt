/*
 * Builds a wallet label for an unsupported-card test scenario for Google Pay or Samsung Pay. Every
 * other wallet code gets its label from the companion's decode routine. The label is fixed at
 * construction and returned by walletLabel. decode walks the input one character at a time, with a
 * CharDecodeState as a cursor it shares with reflectively resolved helpers. Those helpers pick
 * table and key indices, update the state and derive new table entries. Each output character is
 * the state's current character XORed with the input character and with fixed constants.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.DecoderRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CharDecodeState
import java.lang.reflect.Method
import kotlin.math.sign

internal open class ScenarioText(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : BaseProvisioningListener(listener, code) {

    /**
     * Evaluated once in the constructor; later calls to walletLabel return this stored string.
     */
    private val description: String = when (code) {
        VPSupportedWalletCode.GooglePayPushProvision ->
            "TestScenario: " + VPTestScenario.GooglePayCardNotSupported.name
        VPSupportedWalletCode.SamsungPayPushProvision ->
            "TestScenario: " + VPTestScenario.SamsungPayCardNotSupported.name
        else -> {
            // offset is later added to table entry 2. keyMask is the thread id shifted right by
            // 22, so it is zero for any thread id below 2^22 and then leaves key[0] unchanged.
            val offset = -494384116 - TextUtils.lastIndexOf(StringDecoder.decodeStringSecure("19616"), '0', 0)
            val keyMask = (Process.myTid() shr 22).toChar()
            decode(
                offset,
                StringDecoder.decodeStringSecure("19617"),
                "",
                StringDecoder.decodeStringSecure("19618"),
                keyMask
            ).intern()
        }
    }

    override val walletLabel: String
        get() = description

    private companion object {
        private const val KEY_CHAR = '\u7ffe'
        private const val KEY_LONG = -8436797260430053537L
        private const val KEY_INT = 1131839486
        private const val KEY_MASK = 0x6b39f31e43767ffeL

        // Decodes [data] with a key and table; the mixing steps are helper methods looked up reflectively.
        private fun decode(offset: Int, keyText: String, data: String, tableText: String, keyMask: Char): String {
            val tableSource = tableText.toCharArray()
            val input = data.toCharArray()
            val keySource = keyText.toCharArray()
            val state = CharDecodeState()
            val key = keySource.copyOf()
            val table = tableSource.copyOf()
            // Only key[0] is masked and only table[2] is offset. The key needs at least one
            // character and the table at least three.
            key[0] = (key[0].code xor keyMask.code).toChar()
            table[2] = table[2] + offset
            val output = CharArray(input.size)
            state.position = 0
            // Each round first asks the state for two indices. first indexes the table, and second
            // indexes both table and key, so both must lie within those arrays.
            while (state.position < input.size) {
                val first = invokeCached(304829431, state) {
                    (DecoderRegistry.resolveClass(
                        ViewConfiguration.getScrollBarSize() shr 8,
                        (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                        TextUtils.lastIndexOf("", '0') + 51
                    ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19619"), Any::class.java)
                } as Int
                val second = invokeCached(938882170, state) {
                    val uptime = SystemClock.uptimeMillis()
                    (DecoderRegistry.resolveClass(
                        1 - uptime.sign,
                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41506).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 51
                    ) as Class<*>).getMethod("", Any::class.java)
                } as Int
                // position % 4 cycles through key[0] to key[3], so the key needs at least four
                // characters; position 6, for example, uses key[2].
                val mixed = key[state.position % 4].code * 32718
                // Called for its effect on the state. It receives the mixed key value and the
                // table entry at first before the table is rewritten.
                invokeCached(892040091, state, mixed, table[first].code) {
                    (DecoderRegistry.resolveClass(
                        TextUtils.indexOf("", "", 0, 0),
                        (41506 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                        Color.alpha(0) + 50
                    ) as Class<*>).getMethod(
                        StringDecoder.decodeStringSecure("19620"),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                }
                val product = key[second].code * 32718
                val next = invokeCached(-1530874648, product, table[first].code) {
                    val maxKeyShift = KeyEvent.getMaxKeyCode() shr 16
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cpuTime = Process.getElapsedCpuTime()
                    (DecoderRegistry.resolveClass(
                        maxKeyShift,
                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 41506).toChar(),
                        cpuTime.sign + 49
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                } as Char
                // Writing table[second] and key[second] feeds into later rounds, so each output
                // character depends on every earlier one.
                table[second] = next
                val current = state.currentChar
                key[second] = current
                val position = state.position
                // XOR is associative. After the final toInt().toChar() keeps the low 16 bits, the
                // output is current xor input xor one fixed value built from the three KEY
                // constants and KEY_MASK.
                val mixedKey = (current.code xor input[position].code).toLong() xor (KEY_LONG xor KEY_MASK)
                output[position] = ((KEY_INT.toLong() xor KEY_MASK).toInt().toLong() xor mixedKey xor
                        (KEY_CHAR.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // The position advances only here, after every helper in this round has seen the
                // old position.
                state.position = position + 1
            }
            return String(output)
        }

        // Looks up a cached static helper method, resolving it on first use, and invokes it.
        private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
            // A miss resolves the Method once and stores it under key in the registry-wide cache
            // shared with other callers.
            try {
                val cache = DecoderRegistry.methodCache
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the helper's own exception.
                throw e.cause ?: e
            }
        }
    }
}

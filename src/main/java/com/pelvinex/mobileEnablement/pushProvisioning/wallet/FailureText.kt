/*
 * Builds a wallet label for a provisioning-failure test scenario, chosen by the wallet code passed
 * to the constructor. For Google Pay, Samsung Pay and VCEH codes, the label is a prefix from
 * StringDecoder followed by the name of the matching VPTestScenario constant. Any other code gets
 * its label from the companion's decode routine. decode copies a span of a character table and may
 * map each character through helper methods found by reflection via DecoderRegistry. It then
 * rotates, reverses and shifts the characters, in that fixed order. invokeCached stores each
 * resolved Method in the shared DecoderRegistry.methodCache under an integer key.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.DecoderRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codec.ByteDecodeState
import java.lang.reflect.Method
import kotlin.math.sign

internal class FailureText(
    listener: VisaPushProvisioningListener,
    code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : BaseProvisioningListener(listener, code) {

    /**
     * Computed once per instance, so walletLabel returns the same string for the object's whole
     * life.
     */
    private val message: String = StringDecoder.decodeStringSecure("").let { prefix ->
        when (code) {
            VPSupportedWalletCode.GooglePayPushProvision ->
                prefix + VPTestScenario.GooglePayCardProvisioningFailed.name
            VPSupportedWalletCode.SamsungPayPushProvision ->
                prefix + VPTestScenario.SamsungPayCardProvisioningFailed.name
            VPSupportedWalletCode.VCEHPushProvision ->
                prefix + VPTestScenario.ClickToPayProvisioningFailed.name
            else ->
                decode("", false, intArrayOf()).intern()
        }
    }

    /**
     * Overrides the base listener's label with the string fixed at construction.
     */
    override val walletLabel: String
        get() = message

    private companion object {
        private val charTable = charArrayOf()

        // params: offset into the table, length, subtracted shift, rotation.
        private fun decode(data: String?, reverse: Boolean, params: IntArray): String {
            // The bytes come from data in a charset whose name StringDecoder supplies. A null data
            // skips the per-character pass below and leaves the copied table span as it is.
            val bytes = data?.toByteArray(charset(StringDecoder.decodeStringSecure("")))
            val state = ByteDecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val source = charTable
            // Each charTable entry is mapped through a one-argument helper. Every iteration reuses
            // the Method cached under the same key, so the lookup lambda runs only on the first
            // miss.
            val table = CharArray(source.size)
            for (i in source.indices) {
                val methodName = StringDecoder.decodeStringSecure("")
                table[i] = invokeCached(-374440506, source[i].code) {
                    val minVolume = AudioTrack.getMinVolume()
                    (DecoderRegistry.resolveClass(
                        if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                        (TextUtils.getOffsetBefore("", 0) + 41506).toChar(),
                        50 - View.resolveSize(0, 0)
                    ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                } as Char
            }
            // Copies exactly length characters starting at offset. offset plus length must not
            // exceed the table size, or arraycopy throws.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.position = 0
                var previous = '\u0000'
                while (state.position < length) {
                    val position = state.position
                    // A byte equal to 1 selects one two-argument helper, and any other byte
                    // selects a different one. Both helpers take the current character and the
                    // previously decoded one, so each output depends on the output before it.
                    decoded[position] = if (bytes[position] == 1.toByte()) {
                        invokeCached(101581605, chars[position].code, previous.code) {
                            (DecoderRegistry.resolveClass(
                                -1 - TextUtils.lastIndexOf("", '0'),
                                (AndroidCharacter.getMirror('0').code + 41458).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 51
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        invokeCached(-1673425757, chars[position].code, previous.code) {
                            val group = ExpandableListView.getPackedPositionForGroup(0)
                            val tidChar = (41506 - (Process.myTid() shr 22)).toChar()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            (DecoderRegistry.resolveClass(
                                group.sign,
                                tidChar,
                                50 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod(
                                StringDecoder.decodeStringSecure(""),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        } as Char
                    }
                    // Read after the store so the next position's helper receives this position's
                    // decoded character.
                    previous = decoded[state.position]
                    // Advances the state to the next position.
                    invokeCached(-2104187420, state, state) {
                        (DecoderRegistry.resolveClass(
                            TextUtils.lastIndexOf("", '0') + 1,
                            (TextUtils.indexOf("", '0', 0, 0) + 41507).toChar(),
                            Process.getGidForName("") + 51
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                // From here on, the decoded characters replace the plain table copy for the later
                // steps.
                chars = decoded
            }
            // Rotates left by rotation. With length 5 and rotation 2, split is 3: copy[0..1] lands
            // at chars[3..4] and copy[2..4] at chars[0..2], so "abcde" becomes "cdeab". A rotation
            // larger than length makes split negative, and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation. Swapping the two steps would give a different string
            // whenever rotation is nonzero.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    reversed[state.position] = chars[length - state.position - 1]
                    state.position++
                }
                chars = reversed
            }
            // Subtracts params[2] from every character code, so a shift of 3 turns 'd' into 'a'. A
            // zero or negative shift skips this step.
            if (shift > 0) {
                state.position = 0
                while (state.position < length) {
                    chars[state.position] = chars[state.position] - params[2]
                    state.position++
                }
            }
            return String(chars)
        }

        // Looks up a cached static helper method, resolving it on first use, and invokes it.
        private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
            // Cache lookup, lookup lambda and invocation share one try, so a failure in any of
            // them reaches the catch below.
            try {
                val cache = DecoderRegistry.methodCache
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // The helpers are invoked as static methods, with a null receiver and the given
                // arguments.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a helper's own exception in InvocationTargetException, and
                // rethrowing the cause exposes it directly. A failure with no cause, such as a
                // missing method, is rethrown unchanged.
                throw e.cause ?: e
            }
        }
    }
}

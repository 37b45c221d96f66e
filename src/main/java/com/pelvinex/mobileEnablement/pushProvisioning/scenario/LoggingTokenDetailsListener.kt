/*
 * Wraps a token-details listener so that each result, success or failure, is written as one log
 * line and then reported to the wrapped listener as a success built from referenceId. Both
 * callbacks build their line from scenarioName, the wallet code name and either the token status
 * or the error code and description, then call forwardSuccess. The companion object holds static
 * state shared by every instance: decodeKey, which initKey sets during class initialization, plus
 * the table and flags that decodeFromTable reads. Both decoders call methods loaded by reflection
 * and memoized in ReflectiveLoader.methodCache by integer key, so only the first call for a key
 * pays for the lookup.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as ProvisionLogs
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState4
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Wraps a [VPTokenDetailsListener]: logs each token details result and always reports a success
 * with the configured token status to the wrapped listener.
 */
class LoggingTokenDetailsListener(listener: VPTokenDetailsListener,
                                  @JvmField var walletCode: VPSupportedWalletCode,
                                  @JvmField var referenceId: String = defaultReferenceId())
    : ScenarioTokenDetailsListener(listener) {
    companion object {
        /**
         * Read by decodeWithKey on every character, so initKey has to run before any decode; the
         * init block below makes sure of that.
         */
        private var decodeKey = 0L
        /**
         * Checked first by decodeFromTable: while it is true, the byte path runs and returns
         * before the text and int-array paths are reached.
         */
        private var useBytes = true
        private var tableShiftSeed = 2063073057
        private var useChars = true
        /**
         * When this is null the mapping step is skipped and the alphabet!! reads in
         * decodeFromTable throw NullPointerException.
         */
        private var table: CharArray? = charArrayOf()

        init {
            initKey()
        }

        @JvmStatic
        fun initKey() {
            decodeKey = -6018303722506047108L
        }

        private fun defaultReferenceId(): String {
            val uptime = SystemClock.elapsedRealtime()
            // elapsedRealtime is never negative, so compareTo(0L) is 1 for any running device and
            // the seed is 23197; it would be 23198 only at an uptime of exactly zero. intern
            // returns the pooled instance of the decoded string.
            return decodeWithKey("", 23198 - uptime.compareTo(0L)).intern()
        }

        /** Maps the status to the test scenario name that is logged with it. */
        private fun scenarioName(status: String): String {
            val prefix = StringUtil2.decode("")
            // Passes null codes and text, so the result depends on useBytes or useChars being set;
            // the offset is 126 minus the low byte of the modifier meta-state mask.
            val expected = decodeFromTable(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "").intern()
            // Only an exact match selects the plain successful scenario; any other status, empty
            // included, is logged as the suspend-status scenario.
            if (status != expected) {
                return prefix + VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus.name
            }
            return prefix + VPTestScenario.GetTokenDetailsSuccessful.name
        }

        /** Looks up a cached reflective method (loading it once) and calls it, rethrowing the underlying cause. */
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // invoke with a null receiver means the cached method has to be static.
                return (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                // Reflection wraps whatever the target throws in InvocationTargetException, so the
                // cause is rethrown to surface the original exception; a throwable with no cause
                // is rethrown as is.
                throw t.cause ?: t
            }
        }

        /** Decodes each character with the reflective mixer and the static key. */
        private fun decodeWithKey(source: String, seed: Int): String {
            // An empty source gives an empty string without any reflective call.
            val chars = source.toCharArray()
            val state = DecodeState6()
            state.d = seed
            val length = chars.size
            val values = LongArray(length)
            state.e = 0
            // state.e is the loop index, but nothing in this method increments it, so the loop
            // depends on the method invoked at the end of each pass to advance it.
            while (state.e < chars.size) {
                val index = state.e
                val mixed = invokeCached(2118262480, {
                    (ReflectiveLoader.loadClass(
                        MotionEvent.axisFromString("") + 1,
                        (android.os.Process.getElapsedCpuTime().compareTo(0L) + 41505).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50
                    ) as Class<*>).getMethod(StringUtil2.decode(""), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                }, chars[index].code, state, state) as Long
                // Each mixed value is masked with decodeKey xor a fixed constant and stored for
                // the second pass.
                values[index] = mixed xor (decodeKey xor 0x5f0fa6fe9cebb634L)
                invokeCached(-1497967375, {
                    (ReflectiveLoader.loadClass(
                        KeyEvent.normalizeMetaState(0),
                        (ExpandableListView.getPackedPositionType(0L) + 41506).toChar(),
                        51 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                    ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                }, state, state)
            }

            // Second pass keeps only the low 16 bits of each long, through toInt().toChar().
            val result = CharArray(length)
            state.e = 0
            while (state.e < chars.size) {
                result[state.e] = values[state.e].toInt().toChar()
                invokeCached(-1497967375, {
                    (ReflectiveLoader.loadClass(
                        ViewConfiguration.getKeyRepeatDelay() shr 16,
                        (Color.alpha(0) + 41506).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 50
                    ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                }, state, state)
            }
            return String(result)
        }

        /** Decodes the input in reverse order through the substitution table. */
        private fun decodeFromTable(codes: IntArray?, offset: Int, text: String?, encoded: String?): String {
            // A null encoded string leaves bytes null, and the byte path then fails on bytes!!.
            val bytes = encoded?.toByteArray(Charset.forName(StringUtil2.decode("")))
            val chars = text?.toCharArray()
            val state = DecodeState4()
            var alphabet = table
            if (alphabet != null) {
                // Builds a mapped copy for this call only; the static table itself is never
                // replaced.
                val mapped = CharArray(alphabet.size)
                for (i in alphabet.indices) {
                    mapped[i] = invokeCached(-373755313, {
                        (ReflectiveLoader.loadClass(
                            KeyEvent.normalizeMetaState(0),
                            (41506 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 49
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Int::class.javaPrimitiveType)
                    }, alphabet[i].code) as Char
                }
                alphabet = mapped
            }

            // Recomputed from tableShiftSeed on every call and subtracted from every output
            // character in all three paths.
            val shift = invokeCached(-375453400, {
                (ReflectiveLoader.loadClass(
                    View.getDefaultSize(0, 0),
                    (41505 - TextUtils.indexOf("", '0')).toChar(),
                    50 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
            }, tableShiftSeed) as Int

            if (useBytes) {
                val result = CharArray(bytes!!.size)
                state.d = bytes.size
                state.e = 0
                while (state.e < state.d) {
                    val index = state.e
                    // Reads the input from the end, so the output is reversed: with 3 bytes, index
                    // 0 takes bytes[2]. Bytes are signed, so offset has to move each value into
                    // the alphabet's index range.
                    result[index] = alphabet!![bytes[state.d - 1 - index] + offset] - shift
                    invokeCached(-292600380, {
                        // The volume's sign becomes 1, 0 or -1 and is subtracted from 51.
                        val maxVolume = AudioTrack.getMaxVolume()
                        (ReflectiveLoader.loadClass(
                            KeyEvent.getMaxKeyCode() shr 16,
                            (41505 - TextUtils.lastIndexOf("", '0')).toChar(),
                            51 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                    }, state, state)
                }
                return String(result)
            }

            if (useChars) {
                val result = CharArray(chars!!.size)
                state.d = chars.size
                state.e = 0
                while (state.e < state.d) {
                    val index = state.e
                    // Unlike the byte path, offset is subtracted from each character code here.
                    result[index] = alphabet!![chars[state.d - 1 - index].code - offset] - shift
                    invokeCached(-292600380, {
                        (ReflectiveLoader.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 1,
                            (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            49 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>).getMethod(StringUtil2.decode(""), Any::class.java, Any::class.java)
                    }, state, state)
                }
                return String(result)
            }

            // Fallback path: the index advances locally with no reflective call, and null codes
            // throw on codes!!.
            val result = CharArray(codes!!.size)
            state.d = codes.size
            var index = 0
            while (true) {
                state.e = index
                if (state.e >= state.d) {
                    break
                }
                result[state.e] = alphabet!![codes[state.d - 1 - state.e] - offset] - shift
                index++
            }
            return String(result)
        }
    }

    override fun getTokenDetailsSuccess(vppi: VisaPushProvisioningInterface,
                                        response: VPTokenDetailsResponse) {
        // The scenario is chosen from referenceId, not from the response's token status.
        val scenario = scenarioName(referenceId)
        val walletName = ProvisionLogs.codeName(walletCode)
        val tokenStatus = response.tokenStatus
        val walletNameAgain = ProvisionLogs.codeName(walletCode)
        val status = referenceId
        val separator = StringUtil2.decode("")
        // The wallet name appears twice, each copy followed by the decoded separator, around the
        // token status.
        ProvisionLogs.printLine(scenario + "" + walletName + separator + tokenStatus + "" + walletNameAgain + separator + status)
        // Forwarding happens only after the log line is printed; an exception from a decode or log
        // call stops it.
        forwardSuccess(vppi)
    }

    override fun getTokenDetailsFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        val scenario = scenarioName(referenceId)
        val walletName = ProvisionLogs.codeName(walletCode)
        val errorName = error.code
        val errorDescription = error.description
        val walletNameAgain = ProvisionLogs.codeName(walletCode)
        val status = referenceId
        ProvisionLogs.printLine(scenario + StringUtil2.decode("") + walletName + " " + errorName + " " + errorDescription + StringUtil2.decode("") + walletNameAgain + "" + status)
        // The failure is also forwarded as a success, so the wrapped listener never receives
        // getTokenDetailsFailure from this wrapper.
        forwardSuccess(vppi)
    }

    private fun forwardSuccess(vppi: VisaPushProvisioningInterface) {
        // The response passed on is always built from referenceId, whatever status or error came
        // in.
        listener.getTokenDetailsSuccess(vppi, VPTokenDetailsResponse(referenceId))
    }

}

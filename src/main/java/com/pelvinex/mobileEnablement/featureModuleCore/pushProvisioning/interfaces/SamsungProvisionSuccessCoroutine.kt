/*
 * Reports a screen event through AnalyticsReporter, then tells the outer interface's listener that
 * provisioning ended with the AlreadyProvisioned status. Both analytics strings are built at run
 * time by the companion's decryptString. decryptString takes an input string, an IntArray of four
 * settings and a one-slot output array. It maps the shared encodedChars table through reflectively
 * loaded methods, slices it, and transforms each character against the one before it. It can then
 * rotate, reverse and shift the result. Four companion counters are stepped modulo 128 on each
 * call to pick branches, and every reflective lookup is cached in ReflectiveLoader.methodCache
 * under a fixed integer key.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder
import java.lang.reflect.Method

/**
 * Coroutine body run after a successful Samsung provisioning: reports the event and
 * tells the listener that the card is already provisioned.
 */
internal class SamsungProvisionSuccessCoroutine(
    private val outer: VisaVCEHPushProvisioningInterfaceImpl
) {
    suspend fun execute() {
        // rotationIndexA and rotationIndexB are advanced modulo 128 here and at exit; they feed
        // only each other and the parity test at the end, never the reporting or the callback.
        val entryStep = rotationIndexB + 47
        rotationIndexA = entryStep % 128
        val reporter = AnalyticsReporter
        // decryptString writes its result into slot 0 of the passed array instead of returning it,
        // so the caller reads and casts that slot afterwards.
        val firstOutput = arrayOfNulls<Any>(1)
        decryptString(StringUtil2.decodeStringSecure(""), true, intArrayOf(), firstOutput)
        // intern() returns the pooled canonical instance, so equal screen names share one String
        // object.
        val screenName = (firstOutput[0] as String).intern()
        val secondOutput = arrayOfNulls<Any>(1)
        decryptString("", false, intArrayOf(), secondOutput)
        val detail = (secondOutput[0] as String).intern()
        reporter.trackScreen(screenName, detail)
        // The listener is read from the outer interface when this body runs, so the callback goes
        // to whichever listener it holds at that moment.
        val listener: VisaPushProvisioningListener = outer.listener
        // The outer interface itself is passed as the callback source, and the response status is
        // AlreadyProvisioned.
        listener.cardProvisioningSuccess(outer, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
        val exitStep = rotationIndexA + 95
        rotationIndexB = exitStep % 128
        if (exitStep % 2 != 0) {
            throw NullPointerException()
        }
    }

    companion object {
        /**
         * Branch counters shared by every decryptString call across all instances; each update has
         * the form (other + constant) % 128, so values stay in 0..127 and their parity picks
         * branches.
         */
        private var rotationStateA = 0
        private var rotationStateB = 1
        /**
         * Counters used only by execute; they live in the companion, so they persist between
         * instances.
         */
        private var rotationIndexA = 1
        private var rotationIndexB = 0
        /**
         * Shared source table for decryptString; each call maps it into a new local array and
         * never writes the mapped chars back to this field.
         */
        private var encodedChars: CharArray? = charArrayOf()

        /**
         * Decodes an obfuscated string; [parameters] holds offset, length, shift and rotation.
         * The result is stored in output[0].
         */
        private fun decryptString(
            encodedString: String?,
            useReverse: Boolean,
            parameters: IntArray,
            output: Array<Any?>
        ) {
            // input is replaced by the string's encoded bytes only when encodedString is non-null,
            // so encodedBytes below is null for a null string, and that skips the per-character
            // chain step.
            var input: Any? = encodedString
            val entryStep = rotationStateB + 75
            rotationStateA = entryStep % 128
            if (entryStep % 2 == 0) {
                if (encodedString != null) {
                    input = encodedString.toByteArray(charset(StringUtil2.decodeStringSecure("")))
                }
            } else {
                // Division by zero: this branch always throws ArithmeticException
                val trap = 79 / 0
                if (encodedString != null) {
                    input = encodedString.toByteArray(charset(StringUtil2.decodeStringSecure("")))
                }
            }
            val encodedBytes = input as ByteArray?
            val index = IndexHolder()
            // parameters needs at least four entries: an offset into the table, the output length,
            // a shift amount and a rotation count.
            val key = parameters[0]
            val length = parameters[1]
            val seed = parameters[2]
            val matrixSize = parameters[3]
            var matrix = encodedChars
            // Each table char is passed through a cached static method that takes one int, and the
            // mapped array replaces matrix locally.
            if (matrix != null) {
                val matrixArray = CharArray(matrix.size)
                for (i in matrix.indices) {
                    val step = rotationStateA + 65
                    rotationStateB = step % 128
                    val current = matrix[i]
                    val charValue: Char = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectiveLoader.methodCache
                        // The Method is looked up and stored once per cache key, then reused; the
                        // loadClass arguments are computed from framework values only while that
                        // slot is empty.
                        var method = cache[-374440506]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = (ReflectiveLoader.loadClass(
                                if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1,
                                (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                50 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-374440506] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (exception: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException,
                        // so the cause is rethrown to surface the original error; failures without
                        // a cause are rethrown as they are.
                        val cause = exception.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw exception
                    }
                    matrixArray[i] = charValue
                }
                matrix = matrixArray
            }
            // result is the window of length chars starting at offset key; arraycopy throws
            // IndexOutOfBoundsException if key + length exceeds the table size.
            var result = CharArray(length)
            System.arraycopy(matrix, key, result, 0, length)
            if (encodedBytes != null) {
                val result_1 = CharArray(length)
                index.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = index.index
                    if (position >= length) {
                        result = result_1
                        break
                    }
                    // An input byte equal to 1 selects the method under cache key 101581605, and
                    // any other byte selects key -1673425757; bytes are indexed by position, so
                    // the input must hold at least length bytes.
                    if (encodedBytes[position] != 1.toByte()) {
                        val current = result[position]
                        result_1[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-1673425757]
                            if (method == null) {
                                val first = ViewConfiguration.getMinimumFlingVelocity() shr 16
                                val second = (41506 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val loaded = ReflectiveLoader.loadClass(
                                    first,
                                    second,
                                    51 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                                ) as Class<*>
                                val methodName = StringUtil2.decodeStringSecure("")
                                method = loaded.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1673425757] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (exception: Throwable) {
                            val cause = exception.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw exception
                        }
                    } else {
                        val step = rotationStateB + 21
                        rotationStateA = step % 128
                        if (step % 2 != 0) {
                            val current = result[position]
                            result_1[position] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[101581605]
                                if (method == null) {
                                    method = (ReflectiveLoader.loadClass(
                                        -1 - TextUtils.indexOf(StringUtil2.decodeStringSecure(""), '0'),
                                        (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                        50 - (ViewConfiguration.getScrollBarSize() shr 8)
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    cache[101581605] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                val cause = exception.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw exception
                            }
                            // Division by zero: always throws ArithmeticException
                            val trap = 80 / 0
                        } else {
                            // Both parity branches use cache key 101581605, so whichever branch
                            // fills that slot first decides the Method every later call gets, even
                            // though the two compute the loadClass arguments differently.
                            val current = result[position]
                            result_1[position] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[101581605]
                                if (method == null) {
                                    method = (ReflectiveLoader.loadClass(
                                        -1 - ImageFormat.getBitsPerPixel(0),
                                        (41506 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                        50 - (ViewConfiguration.getScrollBarSize() shr 8)
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    cache[101581605] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                val cause = exception.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw exception
                            }
                        }
                    }
                    // previous is taken at index.index, so it must be read before the reflective
                    // call below moves the index.
                    previous = result_1[index.index]
                    // Advances the index holder
                    try {
                        // Nothing else in this loop writes index.index, so the loop ends only if
                        // this call, which receives the holder twice, moves it up to length.
                        val args = arrayOf<Any?>(index, index)
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-2104187420]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                -16777216 - Color.rgb(0, 0, 0),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 41506).toChar(),
                                50 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-2104187420] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (exception: Throwable) {
                        val cause = exception.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw exception
                    }
                }
            }
            // A rotation count of zero or less skips rotation; the parity of step chooses between
            // two copy schemes.
            if (matrixSize > 0) {
                val step = rotationStateB + 5
                rotationStateA = step % 128
                if (step % 2 != 0) {
                    val rotated = CharArray(length)
                    System.arraycopy(result, 0, rotated, 1, length)
                    System.arraycopy(rotated, 0, result, length shl matrixSize, matrixSize)
                    System.arraycopy(rotated, matrixSize, result, 0, length / matrixSize)
                } else {
                    // Left rotation by matrixSize, which must not exceed length: for length 5 and
                    // matrixSize 2, "abcde" is copied to rotated, "ab" goes to result[3..5) and
                    // "cde" to result[0..3), giving "cdeab".
                    val rotated = CharArray(length)
                    System.arraycopy(result, 0, rotated, 0, length)
                    val splitIndex = length - matrixSize
                    System.arraycopy(rotated, 0, result, splitIndex, matrixSize)
                    System.arraycopy(rotated, matrixSize, result, 0, splitIndex)
                }
            }
            // Reverses result into a new array, so "cdeab" becomes "baedc"; index.index only
            // mirrors i here and does not change the outcome.
            if (useReverse) {
                val step = rotationStateA + 3
                rotationStateB = step % 128
                val currentResult = CharArray(length)
                var i = 0
                while (true) {
                    index.index = i
                    i = index.index
                    if (i >= length) {
                        break
                    }
                    currentResult[i] = result[length - i - 1]
                    i++
                }
                result = currentResult
            }
            // A non-positive shift skips this pass; otherwise the parity of step makes it start at
            // index 1 or 0, leaving index 0 untouched in the first case.
            if (seed > 0) {
                val step = rotationStateB + 29
                rotationStateA = step % 128
                var i = if (step % 2 != 0) 1 else 0
                while (true) {
                    index.index = i
                    i = index.index
                    if (i >= length) {
                        break
                    }
                    val innerStep = rotationStateA + 39
                    rotationStateB = innerStep % 128
                    // Per char, the parity of innerStep chooses a left shift by parameters[2] bits
                    // or a subtraction of it; with a shift of 2, 'e' (101) becomes char 404 by
                    // shifting or 'c' (99) by subtraction.
                    if (innerStep % 2 == 0) {
                        result[i] = (result[i].code shl parameters[2]).toChar()
                    } else {
                        result[i] = (result[i].code - parameters[2]).toChar()
                    }
                    i++
                }
            }
            // output[0] is written only after every earlier step has finished without throwing, so
            // a failure leaves the caller's slot untouched.
            output[0] = String(result)
        }
    }
}

// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.IndexHolder
import java.lang.reflect.Method
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that reports a failed card provisioning to the listener.
 */
internal class ProvisioningFailureAction(
    private val impl: VisaVCEHPushProvisioningInterfaceImpl,
    private val vpError: VPError,
    continuation: Continuation<*>?,
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Coroutine state for the SuspendLambda; invokeSuspend handles only label 0, and nothing shown
     * changes it, so a fresh instance runs the listener call once.
     */
    var label: Int = 0

    /**
     * Builds a new instance bound to the same impl and vpError but to the given completion, so
     * each start gets its own state starting at label 0; the scope value is not stored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val action = ProvisioningFailureAction(impl, vpError, completion)
        // Every entry point adds a constant to shuffleSeed and keeps the remainder mod 128 in
        // randOffset; with shuffleSeed at 1 this gives 26.
        val seed = shuffleSeed + 25
        randOffset = seed % 128
        return action as Continuation<Unit>
    }

    /**
     * Untyped entry used by the coroutine machinery: casts its arguments to a scope and
     * continuation and hands them to the typed invoke.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val seed = shuffleSeed + 93
        randOffset = seed % 128
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<Unit>
        // With shuffleSeed 1 the seed is 94 and the check is 102, both even, so this branch runs
        // and the typed result is returned.
        if (seed % 2 == 0) {
            val value = invoke(scope, continuation)
            val check = shuffleSeed + 101
            randOffset = check % 128
            if (check % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
        invoke(scope, continuation)
        throw NullPointerException()
    }

    /**
     * Typed entry: creates a fresh instance for the continuation and runs its body at once on the
     * calling thread.
     */
    fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val seed = shuffleSeed + 79
        randOffset = seed % 128
        // create returns a new object, so this instance's own label is left untouched by the run.
        val action = create(scope, continuation) as ProvisioningFailureAction
        if (seed % 2 == 0) {
            // Starts the body by resuming with a successful Unit; with shuffleSeed 1 the seed is
            // 80 and the check is 66, both even, so the body's result is returned.
            val value = action.invokeSuspend(Result.success(Unit))
            val check = shuffleSeed + 65
            randOffset = check % 128
            if (check % 2 == 0) {
                return value
            }
            33 / 0
            return value
        }
        action.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    /**
     * Body of the coroutine: on the first step it reports the failure and completes with Unit
     * without suspending.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val seed = shuffleSeed + 41
        randOffset = seed % 128
        // Only label 0 is a valid step; any other value reaches the IllegalStateException below.
        if (label == 0) {
            // Rethrows a failure the continuation was resumed with, so the listener is told of the
            // provisioning error only on a normal start.
            result.getOrThrow()
            // Passes the implementation object itself as the source, along with the error this
            // action was built with.
            impl.listener.cardProvisioningFailure(impl, vpError)
            val check = shuffleSeed + 97
            randOffset = check % 128
            return Unit
        }
        // The exception message is produced by decode into a one-slot array and interned before
        // throwing.
        val message = arrayOfNulls<Any>(1)
        decode("", true, intArrayOf(), message)
        throw IllegalStateException((message[0] as String).intern())
    }

    companion object {
        /**
         * Receives seed-derived values mod 128 from decode, so it stays in 0..127 while strSeed is
         * non-negative.
         */
        @JvmStatic
        private var decodeIndex: Int = 0

        /**
         * Starts at 1 and is never changed in the code shown, so every parity check in decode sees
         * the same value.
         */
        @JvmStatic
        private var strSeed: Int = 1

        /**
         * Base for the parity checks in the coroutine entry points; it starts at 1 and is only
         * read here.
         */
        @JvmStatic
        private var shuffleSeed: Int = 1

        /**
         * Receives values mod 128 from the coroutine entry points.
         */
        @JvmStatic
        private var randOffset: Int = 0

        /**
         * Pool of source characters; every decode call remaps the whole pool before copying out a
         * slice of it.
         */
        @JvmStatic
        private var encodedChars: CharArray? = charArrayOf()

        /**
         * Decodes a string from [encodedChars]: key[0] is the offset, key[1] the length,
         * key[2] a per-char subtraction and key[3] a rotation. The result goes to out[0].
         */
        @JvmStatic
        private fun decode(encoded: String?, reverse: Boolean, key: IntArray, out: Array<Any?>) {
            // Stays null when encoded is null, which skips the per-character pass below.
            var bytes: ByteArray? = null
            // With strSeed 1 the seed is 10, which is even, so the else-if branch converts encoded
            // to bytes.
            val seed = strSeed + 9
            decodeIndex = seed % 128
            if (seed % 2 != 0) {
                78 / 0
                if (encoded != null) {
                    bytes = encoded.toByteArray(Charset.forName(StringUtil2.decodeStringSecure("")))
                }
            } else if (encoded != null) {
                bytes = encoded.toByteArray(Charset.forName(StringUtil2.decodeStringSecure("")))
            }
            // Shared position counter, used by the per-character pass and by the reverse and shift
            // loops.
            val holder = IndexHolder()
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            // Each character is passed through a reflectively found one-argument static method;
            // its Method is kept in ReflectiveLoader.methodCache under a fixed key, so it is
            // looked up only on the first miss.
            var source = encodedChars
            if (source != null) {
                val mapped = CharArray(source.size)
                for (i in source.indices) {
                    decodeIndex = (strSeed + 9) % 128
                    val current = source[i]
                    mapped[i] = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-374440506]
                        if (method == null) {
                            method = (ReflectiveLoader.resolveClass(
                                ViewConfiguration.getMaximumFlingVelocity() shr 16,
                                (41506 - Color.argb(0, 0, 0, 0)).toChar(),
                                50 - View.resolveSizeAndState(0, 0, 0),
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-374440506] = method
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps errors thrown by the target in
                        // InvocationTargetException; unwrapping the cause makes the target's own
                        // exception reach the caller.
                        throw e.cause ?: e
                    }
                }
                source = mapped
            }

            // Takes length chars starting at key[0]; an offset plus length beyond the pool makes
            // arraycopy throw.
            var result = CharArray(length)
            System.arraycopy(source, offset, result, 0, length)
            // Each char is transformed together with the previously decoded char, starting from
            // U+0000; a byte equal to 1 at that position selects one method and any other byte
            // selects the other.
            if (bytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        result = decoded
                        break
                    }
                    val current = result[index]
                    if (bytes[index] == 1.toByte()) {
                        decoded[index] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[101581605]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                method = (ReflectiveLoader.resolveClass(
                                    ViewConfiguration.getPressedStateDuration() shr 16,
                                    (41507 - elapsedRealtime.compareTo(0L)).toChar(),
                                    50 - KeyEvent.getDeadChar(0, 0),
                                ) as Class<*>).getMethod(
                                    StringUtil2.decodeStringSecure(""),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[101581605] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-1673425757]
                            if (method == null) {
                                method = (ReflectiveLoader.resolveClass(
                                    ViewConfiguration.getDoubleTapTimeout() shr 16,
                                    (41506 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                    50 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                ) as Class<*>).getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[-1673425757] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Chains the pass, so each output char depends on the result just before it.
                    previous = decoded[holder.index]
                    // Advances holder.index
                    try {
                        // The loop has no other increment and ends only once the reflective call
                        // has moved holder.index to length or beyond.
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-2104187420]
                        if (method == null) {
                            method = (ReflectiveLoader.resolveClass(
                                ViewConfiguration.getFadingEdgeLength() shr 16,
                                (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 50,
                            ) as Class<*>).getMethod(
                                StringUtil2.decodeStringSecure(""),
                                Any::class.java,
                                Any::class.java,
                            )
                            cache[-2104187420] = method
                        }
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            var index = 0
            // Rotates left by key[3] places: for length 5 and rotation 2, "abcde" gives split 3,
            // then "ab" goes to positions 3 and 4 and "cde" to 0..2, giving "cdeab".
            if (rotation > 0) {
                decodeIndex = (strSeed + 3) % 128
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Mirrors the chars, reversed[i] = result[length - i - 1], so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        result = reversed
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    index++
                }
            }
            // Subtracts key[2] from each char code, so with key[2] = 3, 'd' becomes 'a'.
            if (shift > 0) {
                var pos = 0
                while (true) {
                    holder.index = pos
                    pos = holder.index
                    if (pos >= length) {
                        break
                    }
                    // With strSeed 1 the check is 122, which is even, so every char takes the
                    // subtraction branch.
                    val check = strSeed + 121
                    decodeIndex = check % 128
                    if (check % 2 == 0) {
                        result[pos] = (result[pos].code - key[2]).toChar()
                        pos++
                        continue
                    }
                    result[pos] = (result[pos].code ushr key[5]).toChar()
                    pos += 0
                }
            }
            // The decoded text is handed back through out[0], which callers cast to String.
            out[0] = String(result)
        }
    }
}

/*
 * Bridges the token-status result reported by a provisioning feature back into a suspended
 * coroutine. On success it may record an analytics event, notifies the item's provider and
 * resumes. On failure it hands the error to the owning TokenStatusRequestService for reporting and
 * then resumes. The analytics event name is built at runtime by decodePairs, which reverses a
 * pairwise substitution over a square character grid and then XORs every character. Helper methods
 * used while decoding are resolved through ReflectiveLoader and cached by integer key.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.text.TextUtils
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.items.UpdateTokenStatusItem
import com.pelvinex.mobileEnablement.pushProvisioning.feature.StatusCallback
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugError
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker

import app.strings.StringUtil2

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * One instance serves one request. Each callback method resumes the continuation once, so the
 * feature must deliver only one of the two callbacks; a second resume from suspendCoroutine
 * throws.
 */
class ContinuationTokenStatusCallback internal constructor(
    private val continuation: Continuation<Unit>,
    private val request: UpdateTokenStatusItem,
    private val owner: TokenStatusRequestService
) : StatusCallback {

    /**
     * The analytics event is sent only when a wallet code is present. The provider is told of
     * success before resume, so listeners run before the suspended process call returns.
     */
    override fun updateTokenStatusSuccess() {
        val walletCode = WalletSessionHolder.walletCode
        if (walletCode != null) {
            // A key-repeat delay below 65536 ms shifts to 0, giving a decoded length of 19.
            val length = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 19
            // When getCapsMode returns 0, the shift byte is 122.
            val shift = (TextUtils.getCapsMode(StringUtil2.getDecodedString(""), 0, 0) + 122).toByte()
            // decodePairs returns its string through element 0 of this array.
            val event = arrayOfNulls<Any>(1)
            decodePairs(length, shift, "", event)
            AnalyticsReporter.trackEventWithLabel(
                (event[0] as String).intern(),
                owner.operationTypeName(request.request.operationType),
                owner.operationReasonName(request.request.operationReason),
                ProvisionStatusChecker.decodeWalletCode(walletCode)
            )
        }
        val cont = continuation
        request.provider().updateTokenStatusSuccess()
        cont.resume(Unit)
    }

    /**
     * The failure is reported and then the coroutine resumes normally with Unit, so callers of
     * process see failures only through the listener, never as an exception.
     */
    override fun updateTokenStatusFailure(error: TLCMPlugError) {
        val cont = continuation
        owner.reportUpdateFailure(
            ErrorMapper.fromResult(error),
            request.request,
            request.provider()
        )
        cont.resume(Unit)
    }

    companion object {
        /**
         * Passed through the reflective char helper to obtain the grid side length used as size.
         */
        private const val SIZE_SEED: Char = '\uca59'
        private val INT: Class<*> = Int::class.javaPrimitiveType!!
        private val OBJECT: Class<*> = Any::class.java

        /**
         * Each character is mapped through the reflective char helper into the grid table, which
         * is read row-major as row * size + column.
         */
        private val alphabet: CharArray? = charArrayOf()

        // Looks up (and caches) a static helper method by key, invokes it and unwraps reflective exceptions.
        private fun invokeCached(key: Int, name: String, types: Array<Class<*>>, vararg args: Any?): Any? {
            try {
                val cache = ReflectiveLoader.methodCache
                // The cache is keyed only by the integer, so each key must stand for a single name
                // and signature pair across all callers.
                var method = cache[key]
                if (method == null) {
                    // A null receiver is passed to invoke, so the resolved method must be static.
                    method = (ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>).getMethod(name, *types)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps the cause, such as the target exception of an InvocationTargetException,
                // so callers see the helper's own exception; a throwable without a cause is
                // rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a string encrypted pairwise over a square character grid.
        private fun decodePairs(length: Int, shift: Byte, text: String?, out: Array<Any?>) {
            // text may be null only when no character is read from it.
            val input = text?.toCharArray()
            val state = CipherState()
            var table = alphabet
            val charMethod = StringUtil2.getDecodedString("")
            if (table != null) {
                val transformed = CharArray(table.size)
                for (index in table.indices) {
                    transformed[index] = invokeCached(-373963850, charMethod, arrayOf(INT), table[index].code) as Char
                }
                table = transformed
            }
            val size = (invokeCached(-373963850, charMethod, arrayOf(INT), SIZE_SEED.code) as Char).code
            val result = CharArray(length)
            val pairedLength: Int
            // With an odd length, the last character has no partner and is only shifted back. For
            // example, length 19 gives pairedLength 18, and result[18] = input[18] - shift.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (input!![pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                var next = 0
                while (true) {
                    // The position is stored in state so the reflective helpers, which receive
                    // state, can read it.
                    state.index = next
                    var at = state.index
                    if (at >= pairedLength) {
                        break
                    }
                    val first = input!![at]
                    state.first = first
                    val second = input[at + 1]
                    state.second = second
                    // An identical pair is not looked up in the grid; both characters are only
                    // shifted back.
                    if (first == second) {
                        result[at] = (first.code - shift).toChar()
                        at++
                        result[at] = (second.code - shift).toChar()
                    } else {
                        // The helper receives state and size and is expected to fill the row and
                        // column fields read below. Its return value, compared with columnA,
                        // selects the decoding case.
                        val located = invokeCached(
                            -686980292,
                            "",
                            arrayOf(
                                OBJECT, OBJECT, INT, OBJECT, OBJECT, INT, OBJECT,
                                OBJECT, INT, OBJECT, OBJECT, INT, OBJECT
                            ),
                            state, state, size, state, state, size, state,
                            state, size, state, state, size, state
                        ) as Int
                        val columnA = state.columnA
                        if (located == columnA) {
                            val firstIndex = invokeCached(
                                -524935502,
                                StringUtil2.getDecodedString(""),
                                arrayOf(OBJECT, OBJECT, INT, INT, OBJECT, OBJECT, INT, INT, OBJECT, INT, OBJECT),
                                state, state, size, size, state, state, size, size, state, size, state
                            ) as Int
                            // In this case the first index comes from the helper, while the second
                            // pairs rowB with columnA.
                            val secondIndex = state.rowB * size + state.columnA
                            val position = state.index
                            result[position] = table!![firstIndex]
                            result[position + 1] = table[secondIndex]
                        } else {
                            val rowA = state.rowA
                            val rowB = state.rowB
                            // When the rows differ, each character takes its own row and column
                            // from the grid.
                            if (rowA != rowB) {
                                val secondIndex = rowB * size + state.columnB
                                val position = state.index
                                result[position] = table!![rowA * size + columnA]
                                result[position + 1] = table[secondIndex]
                            } else {
                                // On a shared row both columns step one place left, wrapping
                                // around. With size 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                state.columnB = (state.columnB + size - 1) % size
                                val columnB = state.columnB
                                state.columnA = (columnA + size - 1) % size
                                val shiftedColumnA = state.columnA
                                val position = state.index
                                result[position] = table!![rowA * size + columnB]
                                result[position + 1] = table[rowB * size + shiftedColumnA]
                            }
                        }
                    }
                    next = state.index + 2
                }
            }
            var position = 0
            while (position < length) {
                // The final XOR applies to every position, including an unpaired last character.
                result[position] = (result[position].code xor 0x359a).toChar()
                position++
            }
            out[0] = String(result)
        }
    }
}

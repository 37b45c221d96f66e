/*
 * Runs one token-status update as a suspend call. It looks up a provisioning feature through
 * ServiceLocator. If both the feature and a wallet callback exist, it passes the feature a
 * TLCMPlugTokenOperation together with a ContinuationTokenStatusCallback that later resumes the
 * coroutine. Otherwise it reports a mapped error to the item's listener and resumes at once.
 * Failure reporting records an analytics transaction when a wallet code exists and then always
 * notifies the listener. The service key, event names and operation labels are built at runtime by
 * decodeBlocks, a 16-round Feistel decoder over packed 32-bit words, or by decodeChars, which
 * rebuilds characters as chained deltas read from a masked table.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.BlockCipher
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.items.UpdateTokenStatusItem
import com.pelvinex.mobileEnablement.pushProvisioning.feature.ProvisionFeature
import com.pelvinex.mobileEnablement.pushProvisioning.locator.ServiceLocator
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningRequestHandler
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TLCMPlugTokenOperation
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.ProvisionStatusChecker

import app.strings.StringUtil2

import java.lang.reflect.Method

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Handles UpdateTokenStatusItem. None of the failure paths shown throws out of process; each
 * reports and returns Unit.
 */
class TokenStatusRequestService : ProvisioningRequestHandler<TokenStatusListener, UpdateTokenStatusItem> {

    /**
     * The coroutine stays suspended until a callback or one of the else branches calls resume. If
     * the feature never calls back, process never returns.
     */
    override suspend fun process(item: UpdateTokenStatusItem): Unit = suspendCoroutine {
        val key = arrayOfNulls<Any>(1)
        // getOffsetBefore returns 0 at offset 0, so the decoded service key has length 30.
        decodeBlocks(intArrayOf(), 30 - TextUtils.getOffsetBefore("", 0), key)
        // A missing service yields null, which takes the TLCMFeatureNotSupported branch.
        val feature = ServiceLocator.getService((key[0] as String).intern()) as ProvisionFeature?
        if (feature != null) {
            val session = WalletSessionHolder
            val requestor = session.walletCallback
            // The wallet callback supplies the requestor id and name; without it the update is
            // refused as not allowed.
            if (requestor != null) {
                val requestorId = requestor.tokenRequestorId
                val requestorName = requestor.tokenRequestorName
                // From this point the callback owns the continuation and must resume it on both
                // success and failure.
                feature.updateTokenStatus(
                    TLCMPlugTokenOperation(
                        requestorId,
                        requestorName,
                        item.request.operationType,
                        item.request.operationReason,
                        session.sessionId
                    ),
                    ContinuationTokenStatusCallback(it, item, this)
                )
            } else {
                reportUpdateFailure(
                    ErrorMapper.fromNetworkError(VPErrorType.TLCMUpdateStatusNotAllowed),
                    item.request,
                    item.provider()
                )
                // Resumed directly because no callback was registered to do it.
                it.resume(Unit)
            }
        } else {
            reportUpdateFailure(
                ErrorMapper.fromNetworkError(VPErrorType.TLCMFeatureNotSupported),
                item.request,
                item.provider()
            )
            it.resume(Unit)
        }
    }

    /**
     * Used both by process and by ContinuationTokenStatusCallback. Analytics depends on the wallet
     * code, but the listener is always notified, and only after analytics.
     */
    fun reportUpdateFailure(
        error: VPError,
        request: VPUpdateTokenStatusRequest,
        listener: TokenStatusListener
    ) {
        val walletCode = WalletSessionHolder.walletCode
        if (walletCode != null) {
            val event = arrayOfNulls<Any>(1)
            // MeasureSpec.getSize(0) is 0, so the event name has length 19.
            decodeBlocks(intArrayOf(), 19 - View.MeasureSpec.getSize(0), event)
            AnalyticsReporter.trackTransaction(
                (event[0] as String).intern(),
                operationTypeName(request.operationType),
                operationReasonName(request.operationReason),
                error.code,
                error.description,
                ProvisionStatusChecker.decodeWalletCode(walletCode)
            )
        }
        listener.updateTokenStatusFailure(error)
    }

    /**
     * Codes 1, 2 and 3 each get their own label; every other code shares the default. Each branch
     * fills out[0] before it is read below.
     */
    fun operationTypeName(operationType: Int): String {
        val out = arrayOfNulls<Any>(1)
        when (operationType) {
            1 -> decodeBlocks(intArrayOf(), 7 - (ViewConfiguration.getScrollBarSize() shr 8), out)
            // The length of the zero vector is 0 and its signum is 0, so the decoded length is 10.
            2 -> decodeBlocks(intArrayOf(), Math.signum(PointF.length(0f, 0f)).toInt() + 10, out)
            3 -> {
                val seed = StringUtil2.getDecodedString("18867")
                decodeChars(
                    (-31 - TextUtils.indexOf(seed, '0')).toByte(),
                    TextUtils.lastIndexOf(seed, '0', 0, 0) - 13,
                    java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 1090914989,
                    View.MeasureSpec.getSize(0) - 611859438,
                    (-41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort(),
                    out
                )
            }
            else -> decodeBlocks(intArrayOf(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 9, out)
        }
        return (out[0] as String).intern()
    }

    /**
     * Code 1 returns early, before the seed string is decoded. Codes 2, 3, 11, 12, 21, 22 and 23
     * have their own labels, and all others fall to the default.
     */
    fun operationReasonName(operationReason: Int): String {
        val out = arrayOfNulls<Any>(1)
        if (operationReason == 1) {
            decodeChars(
                (-68 - (Process.myPid() shr 22)).toByte(),
                4 - KeyEvent.normalizeMetaState(0),
                1090914994 - Drawable.resolveOpacity(0, 0),
                -611859470 - KeyEvent.getModifierMetaStateMask().toByte(),
                (Drawable.resolveOpacity(0, 0) + 25).toShort(),
                out
            )
            return (out[0] as String).intern()
        }
        val seed = StringUtil2.getDecodedString("18868")
        when (operationReason) {
            // A string found in itself is at index 0, so the decoded length is 21.
            2 -> decodeBlocks(intArrayOf(), 21 - TextUtils.indexOf(seed, seed), out)
            3 -> decodeBlocks(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 20, out)
            11 -> decodeBlocks(intArrayOf(), 18 - TextUtils.lastIndexOf(seed, '0', 0), out)
            12 -> decodeBlocks(intArrayOf(), 19 - (ViewConfiguration.getJumpTapTimeout() shr 16), out)
            21 -> decodeChars(
                (-54 - TextUtils.indexOf(seed, seed, 0, 0)).toByte(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1,
                ImageFormat.getBitsPerPixel(0) + 1090915018,
                (ViewConfiguration.getScrollDefaultDelay() shr 16) - 611859484,
                (KeyEvent.getModifierMetaStateMask().toByte() + 9).toShort(),
                out
            )
            22 -> decodeChars(
                (83 - (Process.myTid() shr 22)).toByte(),
                java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
                1090915034 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                (Process.myPid() shr 22) - 611859484,
                (Gravity.getAbsoluteGravity(0, 0) + 63).toShort(),
                out
            )
            23 -> decodeChars(
                (29 - TextUtils.lastIndexOf(seed, '0', 0, 0)).toByte(),
                Math.signum(PointF.length(0f, 0f)).toInt(),
                TextUtils.indexOf(seed, '0') + 1090915055,
                (ViewConfiguration.getLongPressTimeout() shr 16) - 611859484,
                (-128 - TextUtils.indexOf(seed, '0')).toShort(),
                out
            )
            else -> decodeBlocks(intArrayOf(), KeyEvent.normalizeMetaState(0) + 9, out)
        }
        return (out[0] as String).intern()
    }

    companion object {
        /**
         * XORed with table entries and seeds; only the low bits survive the toInt, toByte or
         * toShort conversions that follow.
         */
        private const val MASK = 0x3eba2021e8f9349bL
        private val INT: Class<*> = Int::class.javaPrimitiveType!!
        private val OBJECT: Class<*> = Any::class.java

        /**
         * Source of the round keys for decodeBlocks, which reads indices 0 through 17 of the
         * transformed copy.
         */
        private var blockKeys: IntArray? = null
        private var countSeed = 0
        private var offsetSeed = 0
        private var charSeed = 0
        private var byteTable: ByteArray? = null
        private val shortTable: ShortArray? = null

        /**
         * Runs once, when the companion is initialized, so the seeds are set before any decode.
         */
        init {
            initTables()
        }

        /**
         * Resets all seeds and the byte table. shortTable is a fixed val and is not reassigned
         * here.
         */
        internal fun initTables() {
            blockKeys = intArrayOf()
            countSeed = -386321265
            offsetSeed = 1442890184
            charSeed = -863958789
            byteTable = byteArrayOf()
        }

        // Looks up (and caches) a static helper method by key, invokes it and unwraps reflective exceptions.
        private fun invokeCached(key: Int, name: String, types: Array<Class<*>>, vararg args: Any?): Any? {
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[key]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(0, 41506.toChar(), 50) as Class<*>).getMethod(name, *types)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Maps each key through the reflective int helper into a new array and leaves the input
         * untouched.
         */
        private fun transformKeys(keys: IntArray, methodName: String): IntArray {
            val transformed = IntArray(keys.size)
            for (index in keys.indices) {
                transformed[index] = invokeCached(-374351133, methodName, arrayOf(INT), keys[index]) as Int
            }
            return transformed
        }

        // Decodes a string stored as pairs of 32-bit words with a 16-round Feistel cipher.
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            val cipher = BlockCipher()
            val block = CharArray(4)
            // Each 32-bit word yields two chars, so length must not exceed twice data.size.
            val chars = CharArray(data.size * 2)
            var keys = blockKeys
            val keyMethod = StringUtil2.getDecodedString("18862")
            if (keys != null) {
                keys = transformKeys(keys, keyMethod)
            }
            val keyCount = keys!!.size
            // A working copy is needed because flipKeys reorders it in place.
            val roundKeys = IntArray(keyCount)
            var source = blockKeys
            if (source != null) {
                source = transformKeys(source, keyMethod)
            }
            System.arraycopy(source, 0, roundKeys, 0, keyCount)
            cipher.index = 0
            // The reflective call at the end of the loop body advances cipher.index. Each block
            // writes chars index * 2 through index * 2 + 3, so blocks line up only if index steps
            // by two words.
            while (cipher.index < data.size) {
                var at = cipher.index
                val word = data[at]
                // Splits each word into high and low 16-bit halves; for example, 0x00410042 gives
                // 0x0041 and 0x0042.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[at + 1] shr 16).toChar()
                at++
                block[3] = data[at].toChar()
                cipher.left = (block[0].code shl 16) + block[1].code
                cipher.right = (block[2].code shl 16) + block[3].code
                // Flipped before the rounds and again after, so each block's use of the keys is
                // bracketed.
                BlockCipher.flipKeys(roundKeys)
                // Each round XORs left with its key, mixes it through feistel, lets the helper
                // combine the result with the right half, and then swaps the halves.
                for (round in 0 until 16) {
                    cipher.left = cipher.left xor roundKeys[round]
                    val mixed = BlockCipher.feistel(cipher.left)
                    val next = invokeCached(
                        -952944945,
                        StringUtil2.getDecodedString("18863"),
                        arrayOf(OBJECT, INT, OBJECT, OBJECT),
                        cipher, mixed, cipher, cipher
                    ) as Int
                    cipher.left = cipher.right
                    cipher.right = next
                }
                val left = cipher.left
                val right = cipher.right
                // Keys 16 and 17 are applied with the halves crossed, producing the output words.
                val outRight = left xor roundKeys[16]
                cipher.right = outRight
                val outLeft = right xor roundKeys[17]
                cipher.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                BlockCipher.flipKeys(roundKeys)
                val position = cipher.index
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                invokeCached(1102413033, "", arrayOf(OBJECT, OBJECT), cipher, cipher)
            }
            out[0] = String(chars, 0, length)
        }

        // Decodes a string whose characters are chained deltas over a masked byte or short table.
        private fun decodeChars(
            xorKey: Byte,
            countInput: Int,
            offset: Int,
            charInput: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            val state = DecodeState3()
            val builder = StringBuilder()
            val offsetMethod = StringUtil2.getDecodedString("18864")
            // A result of -1 means the character count is not given directly and must be read from
            // a table.
            var count = invokeCached(529234932, offsetMethod, arrayOf(INT, INT), countInput, countSeed) as Int
            val fromBytes = count == -1
            if (fromBytes) {
                var decodedBytes = byteTable
                if (decodedBytes != null) {
                    val transformed = ByteArray(decodedBytes.size)
                    for (index in decodedBytes.indices) {
                        transformed[index] = invokeCached(
                            -373874477,
                            StringUtil2.getDecodedString("18865"),
                            arrayOf(INT),
                            decodedBytes[index].toInt()
                        ) as Byte
                    }
                    decodedBytes = transformed
                }
                if (decodedBytes != null) {
                    val offsetIndex = invokeCached(529234932, offsetMethod, arrayOf(INT, INT), offset, offsetSeed) as Int
                    // Reads the count from the byte table and adds the masked countSeed, truncated
                    // to a byte.
                    count = ((byteTable!![offsetIndex].toLong() xor MASK).toInt().toByte() +
                            (countSeed.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    count = ((shortTable!![offset + (offsetSeed.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (countSeed.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or below leaves the builder empty, so out[0] becomes an empty
            // string.
            if (count > 0) {
                // Later table reads walk downward from this index, one entry per character.
                state.keyIndex = offset + count - 2 + (offsetSeed.toLong() xor MASK).toInt() + (if (fromBytes) 1 else 0)
                // The helper produces the first character into state.current, and that character
                // seeds the delta chain.
                val target = invokeCached(
                    -1129032930,
                    StringUtil2.getDecodedString("18866"),
                    arrayOf(OBJECT, INT, INT, OBJECT),
                    state, charInput, charSeed, builder
                ) as StringBuilder
                target.append(state.current)
                state.previous = state.current
                var maskedBytes = byteTable
                if (maskedBytes != null) {
                    val unmasked = ByteArray(maskedBytes.size)
                    for (index in maskedBytes.indices) {
                        unmasked[index] = (maskedBytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    maskedBytes = unmasked
                }
                // The byte table is used whenever it exists; otherwise the short table is read.
                val useBytes = maskedBytes != null
                state.position = 1
                while (state.position < count) {
                    if (useBytes) {
                        val value = (byteTable!![state.keyIndex--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous one plus ((entry + shift) truncated, XOR
                        // xorKey). For example, previous 'a' (97), a truncated sum of 3 and xorKey
                        // 0 give 100, 'd'.
                        state.current = state.previous + ((value + shift).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val value = (shortTable!![state.keyIndex--].toLong() xor MASK).toInt().toShort()
                        state.current = state.previous + ((value + shift).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            out[0] = builder.toString()
        }
    }
}

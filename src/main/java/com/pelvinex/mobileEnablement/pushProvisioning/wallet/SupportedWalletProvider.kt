package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.annotation.VisibleForTesting

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames

import app.strings.StringUtil2

import java.lang.reflect.Method

class SupportedWalletProvider(
    listener: VisaPushProvisioningListener,
    var provisionStatus: VPProvisionStatus = VPProvisionStatus.ReadyToProvision
) : ForwardingListener(listener) {

    companion object {
        // Branch counters shared by the string decoders.
        private var decoderStep = 0
        private var decoderPhase = 1

        // Branch counters shared by the wallet callbacks.
        private var callbackStep = 0
        private var callbackPhase = 1

        // Character square for the pair decoder; the key resolves to the square's width.
        private val pairTable = charArrayOf()
        private val pairKey = '\uca5b'

        // Character table for the substitution decoder.
        private val substitutionTable = charArrayOf()

        // Decodes a string stored as character pairs that are looked up in a square table.
        private fun decodePairs(length: Int, offset: Byte, encoded: String, out: Array<Any?>) {
            val chars: CharArray
            val entry = decoderStep + 97
            decoderPhase = entry % 128
            if (entry % 2 == 0) {
                chars = encoded.toCharArray()
                val trap = 71 / 0
            } else {
                chars = encoded.toCharArray()
            }
            val state = CipherState()
            var table = pairTable
            val methodName = StringUtil2.decodeStringSecure("")
            val decodedTable = CharArray(table.size)
            for (position in table.indices) {
                val encodedChar = table[position]
                val decodedChar: Char
                try {
                    val args = arrayOf<Any?>(encodedChar.code)
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-373963850]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getLongPressTimeout() shr 16,
                            ((ViewConfiguration.getTapTimeout() shr 16) + 41506).toChar(),
                            50 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                        cache[-373963850] = method
                    }
                    decodedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decodedChar
            }
            table = decodedTable

            val key = pairKey
            val width: Int
            try {
                val args = arrayOf<Any?>(key.code)
                val cache = ReflectiveLoader.methodCache
                var method = cache[-373963850]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        View.resolveSizeAndState(0, 0, 0),
                        (41506 - Color.green(0)).toChar(),
                        50 - (Process.myPid() shr 22)
                    ) as Class<*>).getMethod(methodName, Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                width = ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairEnd: Int
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = chars[pairEnd] - offset.toInt()
                val step = decoderPhase + 83
                decoderStep = step % 128
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= pairEnd) {
                        break
                    }
                    val step = decoderPhase + 69
                    decoderStep = step % 128
                    if (step % 2 != 0) {
                        state.first = chars[index]
                        state.second = chars[index - 1]
                    } else {
                        state.first = chars[index]
                        state.second = chars[index + 1]
                    }
                    if (state.first == state.second) {
                        result[index] = state.first - offset.toInt()
                        index++
                        result[index] = state.second - offset.toInt()
                    } else {
                        val cache = ReflectiveLoader.methodCache
                        val firstLookup: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width, state,
                                state, width, state, state, width, state
                            )
                            var method = cache[-686980292]
                            if (method == null) {
                                val start = TextUtils.indexOf("", StringUtil2.decodeStringSecure(""), 0, 0)
                                val marker = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41506).toChar()
                                val distance = PointF.length(0.0f, 0.0f)
                                val loaderClass = ReflectiveLoader.loadClass(
                                    start,
                                    marker,
                                    (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 50
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                method = loaderClass.getMethod(
                                    "",
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-686980292] = method
                            }
                            firstLookup = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (firstLookup == secondColumn) {
                            val branch = decoderStep + 55
                            decoderPhase = branch % 128
                            val tableIndex: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var method = cache[-524935502]
                                if (method == null) {
                                    val start = ViewConfiguration.getLongPressTimeout() shr 16
                                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val loaderClass = ReflectiveLoader.loadClass(
                                        start,
                                        ((if (globalActionKeyTimeout < 0L) -1
                                        else if (globalActionKeyTimeout == 0L) 0 else 1) + 41505).toChar(),
                                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 50
                                    ) as Class<*>
                                    val name = StringUtil2.decodeStringSecure("")
                                    val intType = Int::class.javaPrimitiveType
                                    val objectType = Any::class.java
                                    method = loaderClass.getMethod(
                                        name,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[-524935502] = method
                                }
                                tableIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.index
                            result[target] = table[tableIndex]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                val phase = decoderPhase
                                val rowStep = phase + 91
                                decoderStep = rowStep % 128
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val target = state.index
                                result[target] = table[firstRow * width + firstColumn]
                                result[target + 1] = table[secondRow * width + shiftedSecondColumn]
                                val rowExit = phase + 107
                                decoderStep = rowExit % 128
                            } else {
                                val secondIndex = secondRow * width + state.firstColumn
                                val target = state.index
                                result[target] = table[firstRow * width + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            val exit = decoderPhase + 57
            decoderStep = exit % 128
            for (position in 0 until length) {
                result[position] = (result[position].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Decodes a string through a chained substitution table, then rotates, reverses and shifts it as requested.
        private fun decodeSubstituted(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val entry = decoderStep + 97
            var phase = entry % 128
            decoderPhase = phase
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            var bytes: ByteArray? = null
            if (encoded != null) {
                phase += 57
                decoderStep = phase % 128
                bytes = encoded.toByteArray(charset(""))
            }
            val holder = IndexHolder()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = substitutionTable
            val probe = StringUtil2.decodeStringSecure("")
            val decodedTable = CharArray(table.size)
            for (position in table.indices) {
                val encodedChar = table[position]
                val decodedChar: Char
                try {
                    val args = arrayOf<Any?>(encodedChar.code)
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-374440506]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            TextUtils.getOffsetBefore(probe, 0),
                            (41506 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            50 - View.MeasureSpec.getSize(0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-374440506] = method
                    }
                    decodedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decodedChar
            }
            val tableStep = decoderStep + 17
            decoderPhase = tableStep % 128
            table = decodedTable

            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val branch = decoderPhase + 67
                decoderStep = branch % 128
                val substituted: CharArray
                var previous: Char
                if (branch % 2 == 0) {
                    substituted = CharArray(length)
                    holder.index = 0
                    previous = '\u0000'
                } else {
                    substituted = CharArray(length)
                    holder.index = 1
                    previous = '\u0001'
                }
                while (true) {
                    val position = holder.index
                    if (position >= length) {
                        chars = substituted
                        break
                    }
                    if (bytes[position].toInt() != 1) {
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-1673425757]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val loaderClass = ReflectiveLoader.loadClass(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1,
                                    (41505 - TextUtils.lastIndexOf(probe, '0')).toChar(),
                                    TextUtils.lastIndexOf(probe, '0') + 51
                                ) as Class<*>
                                val name = StringUtil2.decodeStringSecure("")
                                val intType = Int::class.javaPrimitiveType
                                method = loaderClass.getMethod(name, intType, intType)
                                cache[-1673425757] = method
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        substituted[position] = decodedChar
                    } else {
                        val check = decoderStep + 23
                        decoderPhase = check % 128
                        if (check % 2 == 0) {
                            val current = chars[position]
                            val decodedChar: Char
                            try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[101581605]
                                if (method == null) {
                                    val loaderClass = ReflectiveLoader.loadClass(
                                        View.MeasureSpec.getMode(0),
                                        (TextUtils.indexOf(probe, probe) + 41506).toChar(),
                                        50 - View.MeasureSpec.getSize(0)
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaderClass.getMethod("", intType, intType)
                                    cache[101581605] = method
                                }
                                decodedChar = (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            substituted[position] = decodedChar
                            throw NullPointerException()
                        }
                        val current = chars[position]
                        val decodedChar: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[101581605]
                            if (method == null) {
                                val loaderClass = ReflectiveLoader.loadClass(
                                    TextUtils.indexOf(probe, '0') + 1,
                                    (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                    TextUtils.getOffsetBefore(probe, 0) + 50
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = loaderClass.getMethod("", intType, intType)
                                cache[101581605] = method
                            }
                            decodedChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        substituted[position] = decodedChar
                    }
                    previous = substituted[holder.index]
                    try {
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-2104187420]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                Color.blue(0),
                                (TextUtils.lastIndexOf(probe, '0', 0, 0) + 41507).toChar(),
                                View.getDefaultSize(0, 0) + 50
                            ) as Class<*>).getMethod(
                                StringUtil2.decodeStringSecure(""),
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-2104187420] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reverseStep = decoderPhase + 77
                decoderStep = reverseStep % 128
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }
            if (shift > 0) {
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    chars[position] = chars[position] - params[2]
                    position++
                }
            }
            out[0] = String(chars)
        }
    }

    @VisibleForTesting
    fun buildSupportedWalletResponse(): VPSupportedWalletResponse {
        val response = VPSupportedWalletResponse(mutableListOf<VPSupportedWallet>().apply {
            val build = Build.MANUFACTURER
            val manufacturerLength = TextUtils.indexOf("", '0') + 8
            val manufacturerOffset = (125 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte()
            val manufacturerOut = arrayOfNulls<Any>(1)
            decodePairs(manufacturerLength, manufacturerOffset, StringUtil2.decodeStringSecure(""), manufacturerOut)
            val manufacturerMatches = build == (manufacturerOut[0] as String).intern()
            val reasonSource = StringUtil2.decodeStringSecure("")
            if (manufacturerMatches) {
                val nameLength = View.MeasureSpec.getSize(0) + 7
                val nameOffset = ((KeyEvent.getMaxKeyCode() shr 16) + 41).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodePairs(nameLength, nameOffset, "", nameOut)
                val walletNameSamsung = (nameOut[0] as String).intern()
                val reasonOut = arrayOfNulls<Any>(1)
                decodeSubstituted(reasonSource, false, intArrayOf(), reasonOut)
                val reason = VPReason(reason = (reasonOut[0] as String).intern())
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val labelLength = 4 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                val labelOffset = (73 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte()
                val labelOut = arrayOfNulls<Any>(1)
                decodePairs(labelLength, labelOffset, "", labelOut)
                val articleLabel = (labelOut[0] as String).intern()
                val summaryOut = arrayOfNulls<Any>(1)
                decodeSubstituted(StringUtil2.decodeStringSecure(""), true, intArrayOf(), summaryOut)
                val articleSummary = (summaryOut[0] as String).intern()
                add(
                    VPSupportedWallet(
                        code = VPSupportedWalletCode.SamsungPayPushProvision,
                        status = provisionStatus,
                        name = walletNameSamsung,
                        reason = reason,
                        category = articleLabel,
                        logoImageUrlString = articleSummary
                    )
                )
            } else {
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val nameLength = 7 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                val minVolume = AudioTrack.getMinVolume()
                val nameOffset = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 125).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodePairs(nameLength, nameOffset, "", nameOut)
                val walletName = (nameOut[0] as String).intern()
                val reasonOut = arrayOfNulls<Any>(1)
                decodeSubstituted(reasonSource, false, intArrayOf(), reasonOut)
                val reason = VPReason(reason = (reasonOut[0] as String).intern())
                val labelLength = TextUtils.indexOf("", '0') + 5
                val labelOffset = (73 - Color.alpha(0)).toByte()
                val labelOut = arrayOfNulls<Any>(1)
                decodePairs(labelLength, labelOffset, "", labelOut)
                val articleLabel = (labelOut[0] as String).intern()
                val summaryLength = 21 - Color.alpha(0)
                val summaryOffset = (77 - AndroidCharacter.getMirror('0').code).toByte()
                val summaryOut = arrayOfNulls<Any>(1)
                decodePairs(summaryLength, summaryOffset, StringUtil2.decodeStringSecure(""), summaryOut)
                val articleSummary = (summaryOut[0] as String).intern()
                add(
                    VPSupportedWallet(
                        code = VPSupportedWalletCode.GooglePayPushProvision,
                        status = provisionStatus,
                        name = walletName,
                        reason = reason,
                        category = articleLabel,
                        logoImageUrlString = articleSummary
                    ),
                )
                val branch = callbackPhase + 95
                callbackStep = branch % 128
            }
            val nameLength = Color.blue(0) + 12
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val nameOffset =
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 100).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodePairs(nameLength, nameOffset, "", nameOut)
            val walletName = (nameOut[0] as String).intern()
            val reasonOut = arrayOfNulls<Any>(1)
            decodeSubstituted(reasonSource, false, intArrayOf(), reasonOut)
            val reason = VPReason(reason = (reasonOut[0] as String).intern())
            val labelOut = arrayOfNulls<Any>(1)
            decodeSubstituted(StringUtil2.decodeStringSecure(""), false, intArrayOf(), labelOut)
            val articleLabel = (labelOut[0] as String).intern()
            val summaryLength = 25 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val summaryOffset = (TextUtils.lastIndexOf("", '0', 0) + 74).toByte()
            val summaryOut = arrayOfNulls<Any>(1)
            decodePairs(summaryLength, summaryOffset, "", summaryOut)
            val articleSummary = (summaryOut[0] as String).intern()
            add(
                VPSupportedWallet(
                    code = VPSupportedWalletCode.VCEHPushProvision,
                    status = VPProvisionStatus.ReadyToProvision,
                    name = walletName,
                    reason = reason,
                    category = articleLabel,
                    logoImageUrlString = articleSummary
                )
            )
        })
        val exit = callbackPhase + 89
        callbackStep = exit % 128
        if (exit % 2 == 0) {
            return response
        }
        val trap = 84 / 0
        return response
    }

    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        val entry = callbackStep + 103
        callbackPhase = entry % 128
        listener.supportedWalletSuccess(vppi, buildSupportedWalletResponse())
        val exit = callbackPhase + 79
        callbackStep = exit % 128
    }

    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        val entry = callbackPhase + 121
        callbackStep = entry % 128
        WalletCodeNames.printLine("${logTag}${error.code}${StringUtil2.decodeStringSecure("")}${error.description}${VPProvisionStatus.ReadyToProvision.name}")
        listener.supportedWalletSuccess(vppi, buildSupportedWalletResponse())
        val exit = callbackPhase + 43
        callbackStep = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
    }

    var logTag: String = "${VPTestScenario.GetWalletsSuccess}"
}

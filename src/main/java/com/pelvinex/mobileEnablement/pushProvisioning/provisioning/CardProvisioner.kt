package com.pelvinex.mobileEnablement.pushProvisioning.provisioning

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState4
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState5
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringUtil2
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Reports the status of the card's token among the tokens listed by the GMS SDK
class TokenStatusCallback internal constructor(
    private val continuation: Continuation<VPDeviceTokenStatus>,
    private val tokenFilter: CardProvisioner
) : TokenCallback {
    override fun onError() {
        var step = callCounterB + 91
        callCounterA = step % 128
        val minVolume = AudioTrack.getMinVolume()
        val seed = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        Logger.log(decodeString(null, seed, null, StringUtil2.decodeStringSecure("20281")).intern())
        continuation.resume(VPDeviceTokenStatus.UNKNOWN)
        step = callCounterA + 27
        callCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun onTokensLoaded(tokenList: List<TokenInfo>) {
        var step = callCounterA + 39
        callCounterB = step % 128
        if (step % 2 == 0) {
            tokenList.isEmpty()
            throw NullPointerException()
        }
        val tokenListIterator = tokenList.iterator()
        var matchingToken: TokenInfo? = null
        if (tokenList.isEmpty()) {
            continuation.resume(VPDeviceTokenStatus.UNKNOWN)
            step = callCounterA + 105
            callCounterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return
        }
        while (tokenListIterator.hasNext()) {
            step = callCounterA + 125
            callCounterB = step % 128
            val currentToken = tokenListIterator.next()
            if (tokenFilter.matchesCard(currentToken)) {
                matchingToken = currentToken
                break
            }
        }

        if (matchingToken == null) {
            Logger.log(decodeString(null, 126 - MotionEvent.axisFromString(""), null, StringUtil2.decodeStringSecure("20282")).intern())
            continuation.resume(VPDeviceTokenStatus.UNKNOWN)
        } else {
            Logger.log("Google Pay tokenStatus: " + matchingToken.tokenState)
            continuation.resume(TokenStatusMapper.toProviderCode(matchingToken.tokenState))
        }
    }

    companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var reverseFlag = true
        private var decryptionConst = 2063073210
        private var callCounterA = 0
        private var callCounterB = 1
        private var forwardFlag = true
        private var keyChars: CharArray? = CharArray(0)

        // Decodes an obfuscated string; the helper methods are resolved reflectively and cached by id
        private fun decodeString(codes: IntArray?, offset: Int, charSource: String?, byteSource: String?): String {
            var step = decodeCounterA + 17
            decodeCounterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            var bytes: ByteArray? = null
            if (byteSource != null) {
                bytes = byteSource.toByteArray(Charsets.ISO_8859_1)
                step = decodeCounterB + 117
                decodeCounterA = step % 128
            }
            var chars: CharArray? = null
            if (charSource != null) {
                step = decodeCounterB + 49
                decodeCounterA = step % 128
                chars = charSource.toCharArray()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            val stateHolder = DecodeState4()
            var table = keyChars
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                var position = 0
                while (position < length) {
                    step = decodeCounterA + 61
                    decodeCounterB = step % 128
                    val methodName = StringUtil2.decodeStringSecure("20279")
                    if (step % 2 == 0) {
                        val encoded = table[position]
                        decodedTable[position] = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-373755313]
                            if (method == null) {
                                method = (ReflectiveLoader.loadClass(
                                    ViewConfiguration.getTapTimeout() shr 16,
                                    ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                    50 - View.getDefaultSize(0, 0)
                                ) as Class<*>).getMethod(methodName, Int::class.java)
                                cache[-373755313] = method
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        position--
                        continue
                    }
                    val encoded = table[position]
                    decodedTable[position] = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-373755313]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                ViewConfiguration.getMaximumFlingVelocity() shr 16,
                                (41506 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                50 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>).getMethod(methodName, Int::class.java)
                            cache[-373755313] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    position++
                }
                table = decodedTable
            }
            val constant = decryptionConst
            val mask = try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-375453400]
                if (method == null) {
                    val threadShift = android.os.Process.myTid() shr 22
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectiveLoader.loadClass(
                        threadShift,
                        (41507 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 50
                    ) as Class<*>).getMethod(StringUtil2.decodeStringSecure("20280"), Int::class.java)
                    cache[-375453400] = method
                }
                (method as Method).invoke(null, constant) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!forwardFlag) {
                if (reverseFlag) {
                    val source = chars!!
                    stateHolder.length = source.size
                    val out = CharArray(stateHolder.length)
                    stateHolder.index = 0
                    while (stateHolder.index < stateHolder.length) {
                        val position = stateHolder.index
                        out[position] = (table!![source[stateHolder.length - 1 - position].code - offset].code - mask).toChar()
                        try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[-292600380]
                            if (method == null) {
                                val deadChar = KeyEvent.getDeadChar(0, 0)
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectiveLoader.loadClass(
                                    deadChar,
                                    (uptimeMillis.compareTo(0L) + 41505).toChar(),
                                    globalActionKeyTimeout.compareTo(0L) + 49
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[-292600380] = method
                            }
                            (method as Method).invoke(null, stateHolder, stateHolder)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    return String(out)
                }
                val source = codes!!
                stateHolder.length = source.size
                val out = CharArray(stateHolder.length)
                stateHolder.index = 0
                while (stateHolder.index < stateHolder.length) {
                    val position = stateHolder.index
                    out[position] = (table!![source[stateHolder.length - 1 - position] - offset].code - mask).toChar()
                    stateHolder.index = position + 1
                }
                val result = String(out)
                step = decodeCounterA + 115
                decodeCounterB = step % 128
                if (step % 2 != 0) {
                    return result
                }
                throw ArithmeticException("/ by zero")
            }

            val source = bytes!!
            stateHolder.length = source.size
            val out = CharArray(stateHolder.length)
            stateHolder.index = 0
            step = decodeCounterB + 73
            decodeCounterA = step % 128
            while (stateHolder.index < stateHolder.length) {
                val position = stateHolder.index
                out[position] = (table!![source[stateHolder.length - 1 - position] + offset].code - mask).toChar()
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-292600380]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            TextUtils.lastIndexOf("", '0') + 1,
                            (TextUtils.getCapsMode("", 0, 0) + 41506).toChar(),
                            49 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-292600380] = method
                    }
                    (method as Method).invoke(null, stateHolder, stateHolder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out)
        }
    }
}

// Reports the issuer token id of the card among the tokens listed by the GMS SDK
class IssuerTokenIdCallback internal constructor(
    private val continuation: Continuation<String?>,
    private val tokenFilter: CardProvisioner
) : TokenCallback {
    override fun onTokensLoaded(tokenList: List<TokenInfo>) {
        var step = callCounterA + 5
        callCounterB = step % 128
        val emptyResult = StringUtil2.decodeStringSecure("")
        val tokenListIterator = tokenList.iterator()
        var matchingToken: TokenInfo? = null
        if (tokenList.isEmpty()) {
            step = callCounterA + 55
            callCounterB = step % 128
            continuation.resume(emptyResult)
            return
        }
        while (tokenListIterator.hasNext()) {
            val currentToken = tokenListIterator.next()
            if (tokenFilter.matchesCard(currentToken)) {
                matchingToken = currentToken
                break
            }
        }
        if (null == matchingToken) {
            val seed = View.resolveSize(0, 0)
            val xorChar = View.MeasureSpec.getSize(0).toChar()
            Logger.log(decodeString(seed, "", StringUtil2.decodeStringSecure(""), "\u0000\u0000\u0000\u0000", xorChar).intern())
            continuation.resume(emptyResult)
            return
        }
        step = callCounterA + 1
        callCounterB = step % 128
        Logger.log(StringUtil2.decodeStringSecure("") + matchingToken.issuerTokenId)
        continuation.resume(matchingToken.issuerTokenId)
        step = callCounterB + 19
        callCounterA = step % 128
    }

    override fun onError() {
        var step = callCounterA + 27
        callCounterB = step % 128
        val seed = 1224905170 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val xorChar = (13480 - (android.os.Process.myPid() shr 22)).toChar()
        Logger.log(decodeString(seed, StringUtil2.decodeStringSecure(""), "", StringUtil2.decodeStringSecure(""), xorChar).intern())
        continuation.resume("")
        step = callCounterB + 3
        callCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var intMask = 1131839486
        private var charMask = '\u43b4'
        private var longMask = 7726473947037204478L
        private var callCounterA = 0
        private var callCounterB = 1

        // Decodes an obfuscated string; the helper methods are resolved reflectively and cached by id
        private fun decodeString(seed: Int, keySeed: String?, ciphertext: String?, tableSeed: String?, xorChar: Char): String {
            var step = decodeCounterB + 101
            decodeCounterA = step % 128
            val tableSource = tableSeed?.toCharArray()
            if (tableSeed != null) {
                step = decodeCounterA + 103
                decodeCounterB = step % 128
            }
            val cipherChars = ciphertext?.toCharArray()
            if (keySeed != null) {
                step = decodeCounterA + 67
                decodeCounterB = step % 128
            }
            val keySource = keySeed?.toCharArray()
            val stateHolder = DecodeState5()
            val key = keySource!!.copyOf()
            val table = tableSource!!.copyOf()
            key[0] = (key[0].code xor xorChar.code).toChar()
            table[2] = (table[2].code + seed).toChar()
            val cipher = cipherChars!!
            val out = CharArray(cipher.size)
            stateHolder.index = 0
            while (stateHolder.index < cipher.size) {
                step = decodeCounterA + 73
                decodeCounterB = step % 128
                val cache = ReflectiveLoader.methodCache
                val first = try {
                    var method = cache[304829431]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getFadingEdgeLength() shr 16,
                            (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[304829431] = method
                    }
                    (method as Method).invoke(null, stateHolder) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val second = try {
                    var method = cache[938882170]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ViewConfiguration.getTouchSlop() shr 8,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41506).toChar(),
                            49 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>).getMethod(StringUtil2.decodeStringSecure(""), Any::class.java)
                        cache[938882170] = method
                    }
                    (method as Method).invoke(null, stateHolder) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyProduct = key[stateHolder.index % 4].code * 32718
                val tableChar = table[first]
                try {
                    var method = cache[892040091]
                    if (method == null) {
                        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectiveLoader.loadClass(
                            absoluteGravity,
                            (elapsedCpuTime.compareTo(0L) + 41505).toChar(),
                            packedPosition.compareTo(0L) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Int::class.java, Int::class.java)
                        cache[892040091] = method
                    }
                    (method as Method).invoke(null, stateHolder, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = key[second].code * 32718
                val secondTableChar = table[first]
                val swapped = try {
                    var method = cache[-1530874648]
                    if (method == null) {
                        val indexOffset = TextUtils.indexOf(StringUtil2.decodeStringSecure(""), '0') + 1
                        val charArg = (KeyEvent.getModifierMetaStateMask().toByte() + 41507).toChar()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectiveLoader.loadClass(
                            indexOffset,
                            charArg,
                            51 - elapsedCpuTime.compareTo(0L)
                        ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                        cache[-1530874648] = method
                    }
                    (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                table[second] = swapped
                val current = stateHolder.currentChar
                key[second] = current
                val position = stateHolder.index
                val mixed = (current.code xor cipher[position].code).toLong() xor (longMask xor 0x6b39f31e43767ffeL)
                out[position] = ((intMask.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor mixed xor
                        (charMask.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()).toInt().toChar()
                stateHolder.index = position + 1
            }
            return String(out)
        }
    }
}

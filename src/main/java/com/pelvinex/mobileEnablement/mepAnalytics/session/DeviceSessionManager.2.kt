package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.settings.SessionInfo
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DeviceSessionManager {

    internal class DeviceAuthCallback constructor(
        private var tokenStore: SessionInfo,
        private var callback: SessionCallback?
    ) : CardCallback {

        override fun onShow(listener: CardEventListener) {
            Logger.log("mepAnalytics " + "deviceAuthenticated")
            startExpiry(tokenStore.cryptoTimestamp)
            registered = false
            callback?.onAuthenticated()
        }

        override fun onShowWith(listener: CardEventListener, error: DisplayCardError) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 37, os)
            Logger.log((os[0] as String).intern())
            registered = false
        }

        override fun onHide(listener: CardEventListener) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), TextUtils.indexOf("", "") + 29, os)
            Logger.log((os[0] as String).intern())
            CoroutineScope(Dispatchers.IO).launch {
                DeviceAuthJob(tokenStore, listener).run()
            }
        }

        override fun onHideWith(listener: CardEventListener, error: DisplayCardError) {
            val text = StringUtil2.decodeStringSecure("20303")
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), TextUtils.indexOf(text, text, 0, 0) + 35, os)
            Logger.log((os[0] as String).intern())
            sessionService.onResult(null)
        }

        override fun onDismiss(listener: CardEventListener) {
            val length = PointF.length(0.0f, 0.0f)
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), 38 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), os)
            Logger.log((os[0] as String).intern())
            startExpiry(tokenStore.cryptoTimestamp)
        }

        override fun onDismissWith(listener: CardEventListener, error: DisplayCardError) {
            val os = arrayOfNulls<Any>(1)
            decodeValues(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 39, os)
            Logger.log((os[0] as String).intern())
            registered = false
        }

        companion object {
            const val stringKey = 154

            @JvmField
            val stringTable: ByteArray? = byteArrayOf()

            private val keyTable = intArrayOf()

            // Builds a string from the byte table; used for reflectively looked-up method names.
            private fun decodeString(offset: Int, start: Int, size: Short, out: Array<Any?>) {
                val table = stringTable
                val length = size * 3 + 1
                var index = 3 - offset * 4
                var value = 66 - start * 4
                val bytes = ByteArray(length)
                var pos: Int
                if (table == null) {
                    value = index + value
                    pos = 0
                } else {
                    pos = 0
                }
                while (true) {
                    val next = pos + 1
                    bytes[pos] = value.toByte()
                    index++
                    if (next == length) {
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value += table!![index]
                    pos = next
                }
            }

            // Decodes packed int pairs with the mapped key table and stores the first count chars in out[0].
            private fun decodeValues(values: IntArray, count: Int, out: Array<Any?>) {
                val cipher = CipherWords()
                val chars = CharArray(4)
                val result = CharArray(2 * values.size)
                var keyArr = keyTable
                val text = StringUtil2.decodeStringSecure("20300")
                run {
                    val mappedKey = IntArray(keyArr.size)
                    for (index in keyArr.indices) {
                        val mapped: Int
                        try {
                            val args = arrayOf<Any?>(keyArr[index])
                            val cache = ResourceLoader.methodCache
                            var method = cache[1487449648]
                            if (method == null) {
                                val tag = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ResourceLoader.loadClass(tag,
                                    47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    TextUtils.indexOf(text, '0') + 2165) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType)
                                cache[1487449648] = method
                            }
                            mapped = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mappedKey[index] = mapped
                    }
                    keyArr = mappedKey
                }
                val reversedKey = IntArray(keyArr.size)
                keyArr = keyTable
                run {
                    val rev = IntArray(keyArr.size)
                    var i = 0
                    while (i < rev.size) {
                        val mapped: Int
                        try {
                            val args = arrayOf<Any?>(keyArr[i])
                            val cache = ResourceLoader.methodCache
                            var method = cache[1487449648]
                            if (method == null) {
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                method = (ResourceLoader.loadClass(
                                    (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                                    47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    TextUtils.getCapsMode(text, 0, 0) + 2164) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType)
                                cache[1487449648] = method
                            }
                            mapped = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        rev[i] = mapped
                        i++
                    }
                    keyArr = rev
                }
                System.arraycopy(keyArr, 0, reversedKey, 0, reversedKey.size)
                cipher.position = 0

                while (true) {
                    if (cipher.position >= values.size) {
                        out[0] = String(result, 0, count)
                        break
                    }
                    chars[0] = (values[cipher.position] ushr 16).toChar()
                    chars[1] = values[cipher.position].toChar()
                    chars[2] = (values[cipher.position + 1] ushr 16).toChar()
                    chars[3] = values[cipher.position + 1].toChar()
                    cipher.word1 = (chars[0].code shl 16) + chars[1].code
                    cipher.word0 = (chars[2].code shl 16) + chars[3].code
                    CipherWords.reverseWords(reversedKey)

                    var i = 0

                    while (i < 16) {
                        cipher.word1 = cipher.word1.xor(reversedKey[i])
                        val tableValue = CipherWords.tableMix(cipher.word1)
                        val mixed: Int
                        try {
                            val args = arrayOf<Any?>(cipher, tableValue, cipher, cipher)
                            val cache = ResourceLoader.methodCache
                            var method = cache[-554022626]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                method = (ResourceLoader.loadClass(
                                    (55409 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 47,
                                    Color.argb(0, 0, 0, 0) + 2117) as Class<*>)
                                    .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache[-554022626] = method
                            }
                            mixed = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        cipher.word1 = cipher.word0
                        cipher.word0 = mixed
                        i++
                    }
                    val left = cipher.word1
                    val right = cipher.word0
                    val newRight = left.xor(reversedKey[16])
                    cipher.word0 = newRight
                    val newLeft = right.xor(reversedKey[17])
                    cipher.word1 = newLeft
                    chars[0] = (newLeft ushr 16).toChar()
                    chars[1] = newLeft.toChar()
                    chars[2] = (newRight ushr 16).toChar()
                    chars[3] = newRight.toChar()
                    CipherWords.reverseWords(reversedKey)

                    result[2 * cipher.position] = chars[0]
                    result[2 * cipher.position + 1] = chars[1]
                    result[2 * cipher.position + 2] = chars[2]
                    result[2 * cipher.position + 3] = chars[3]
                    try {
                        val args = arrayOf<Any?>(cipher, cipher)
                        val cache = ResourceLoader.methodCache
                        var method = cache[376521775]
                        if (method == null) {
                            val tag = (ExpandableListView.getPackedPositionType(0L) + 55239).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val stepClass = ResourceLoader.loadClass(tag,
                                47 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                1554 - KeyEvent.keyCodeFromString(text)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, nameOut)
                            method = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[376521775] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

        }
    }

}

/*
 * Keeps Samsung Pay partner settings and a card key in a process-wide map and turns them into the
 * SDK objects needed to start push provisioning. Every map key and returned code is produced at
 * run time by one of two companion decoders. Each decoder walks an encoded string character by
 * character and hands the per-character math and the index advance to methods fetched through
 * ReflectiveLoader and cached by numeric id. storePartnerIds and setCardKey fill the map, while
 * getPartnerIds, getCardKey and buildPartnerInfo read it, so the setters must run first or the
 * reads yield null or an empty string. createCardManager and createSamsungPay each rebuild a
 * PartnerInfo from the current map contents on every call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.provider

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.SpaySdk
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.BlockDecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel

import app.strings.StringDecoder

import java.lang.reflect.Method

/**
 * Implements ConfirmationHandler for Samsung Pay; instances hold no state of their own, since the
 * map and keys live in the companion and are shared by all instances.
 */
class SamsungPayProvider: ConfirmationHandler {
    companion object {
        private var xorKey = 0L
        private var mixKey = 0
        /**
         * Runs after the two property initializers above, so initConstants replaces the zero
         * defaults before any decoder can read them.
         */
        init {
            initConstants()
        }
        /**
         * Held in memory only: entries are lost when the process ends, and every instance sees the
         * same entries.
         */
        private val cache: MutableMap<String, String> = mutableMapOf()
        private fun initConstants() {
            xorKey = 3315650644119473888L
            mixKey = -845744195
        }
        /**
         * Decodes out with the key id and writes the resulting String into result[0]; callers pass
         * a one-element array and cast that slot.
         */
        private fun decodeString(out: String, id: Int, result: Array<Any?>) {
            result[0] = (run {
                val decodeFrom = out.toCharArray()
                val state = DecodeState6()
                state.key = id
                val decodedCharArray = LongArray(decodeFrom.size)
                state.index = 0
                var marker = StringDecoder.decode("")
                // The loop never increments state.index itself; it ends only because the second
                // reflected call advances the index held in state.
                while (state.index < decodeFrom.size) {
                    val index = state.index
                    val methods = ReflectiveLoader.methodCache
                    // Each character is mixed by a reflectively loaded routine
                    val decodedValue = try {
                        // The reflected method is looked up once and stored in the shared cache
                        // under this id, so later characters and later calls skip loadClass.
                        var method = methods[2118262480]
                        if (method == null) {
                            val firstTime = SystemClock.currentThreadTimeMillis()
                            val secondTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectiveLoader.loadClass(
                                firstTime.compareTo(-1L) - 1,
                                (41507 - secondTime.compareTo(-1L)).toChar(),
                                TextUtils.indexOf(marker, '0') + 51
                            ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                            methods[2118262480] = method
                        }
                        (method as Method).invoke(null, decodeFrom[index].code, state, state) as Long
                    } catch (e: Throwable) {
                        // Reflective invocation wraps failures in InvocationTargetException;
                        // rethrowing the cause lets callers see the underlying exception.
                        throw e.cause ?: e
                    }
                    // The raw Long is unmasked with a value derived from xorKey, so changing
                    // xorKey changes every decoded string.
                    decodedCharArray[index] = decodedValue xor (xorKey xor 0x5f0fa6fe9cebb634L)

                    try {
                        var method = methods[-1497967375]
                        if (method == null) {
                            val trimmedLength = TextUtils.getTrimmedLength(marker)
                            val length = PointF.length(0.0f, 0.0f)
                            method = (ReflectiveLoader.loadClass(
                                trimmedLength,
                                (41506 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                                50 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[-1497967375] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    marker = StringDecoder.decode("")
                }
                // The second pass narrows each Long to a Char, keeping only its low 16 bits.
                val decompressedCharArray = CharArray(decodedCharArray.size)
                state.index = 0
                // Like the first loop, this one depends on the reflected call at the end of each
                // step to move state.index forward.
                while (state.index < decodeFrom.size) {
                    val index = state.index
                    decompressedCharArray[index] =
                        decodedCharArray[index].toInt().toChar()
                    try {
                        val methods = ReflectiveLoader.methodCache
                        var method = methods[-1497967375]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                TextUtils.getCapsMode(marker, 0, 0),
                                (41506 - TextUtils.getOffsetBefore(marker, 0)).toChar(),
                                49 - TextUtils.lastIndexOf(marker, '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[-1497967375] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The result has one character per character of out.
                String(decompressedCharArray)
            })
        }
        /**
         * Decodes the first count characters of out and stores the String in result[0]; shift then
         * rotates the output left, and reverse flips it afterwards.
         */
        private fun decodeChars(shift: Int, id: Int, out: String, reverse: Boolean, count: Int, result: Array<Any?>) {
            result[0] = (run {
                val decodeFrom = out.toCharArray()
                val state = BlockDecodeState()
                val decodedCharArray = CharArray(count)
                state.index = 0
                var marker = StringDecoder.decode("")
                while (state.index < count) {
                    val index = state.index
                    // Only indexes below count are read, so count must not exceed the length of
                    // out or the array access throws.
                    state.value = decodeFrom[index].code
                    // Adds id to the character code: with id 200, a character of code 10 becomes
                    // 210 before the reflected step mixes it.
                    val shiftedChar = (id + state.value).toChar()
                    decodedCharArray[index] = shiftedChar
                    val methods = ReflectiveLoader.methodCache
                    decodedCharArray[index] = try {
                        var method = methods[1623683776]
                        if (method == null) {
                            val loadedClass = ReflectiveLoader.loadClass(
                                KeyEvent.normalizeMetaState(0),
                                (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                50 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            method = loadedClass.getMethod(StringDecoder.decode(""), Int::class.java, Int::class.java)
                            methods[1623683776] = method
                        }
                        (method as Method).invoke(null, shiftedChar.code, mixKey) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    try {
                        var method = methods[795766463]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectiveLoader.loadClass(
                                ViewConfiguration.getScrollBarSize() shr 8,
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 41506).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 50
                            ) as Class<*>).getMethod(marker, Any::class.java, Any::class.java)
                            methods[795766463] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    marker = StringDecoder.decode("")
                }
                // Rotates left by shift: count 5 and shift 2 turn abcde into cdeab. A shift larger
                // than count gives a negative copy length, and arraycopy throws.
                if (shift > 0) {
                    state.shift = shift
                    val decompressedCharArray = CharArray(count)
                    // The snapshot keeps the original head, which the first shifted copy
                    // overwrites before the second copy needs it.
                    System.arraycopy(decodedCharArray, 0, decompressedCharArray, 0, count)
                    System.arraycopy(decompressedCharArray, state.shift, decodedCharArray, 0, count - state.shift)
                    System.arraycopy(
                        decompressedCharArray, 0, decodedCharArray,
                        count - state.shift, state.shift)
                }
                val reflectionDecoded =
                    if (reverse) {
                        val decompressedCharArray = CharArray(count)
                        state.index = 0
                        // Fills the new array back to front, so cdeab becomes baedc; the loop
                        // again waits on the reflected call to advance state.index.
                        while (state.index < count) {
                            val index = state.index
                            decompressedCharArray[index] =
                                decodedCharArray[count - index - 1]
                            try {
                                val methods = ReflectiveLoader.methodCache
                                var method = methods[795766463]
                                if (method == null) {
                                    val cpuTime = Process.getElapsedCpuTime()
                                    method = (ReflectiveLoader.loadClass(
                                        -1 - KeyEvent.getModifierMetaStateMask().toByte(),
                                        (41507 - cpuTime.compareTo(0L)).toChar(),
                                        50 - TextUtils.indexOf("", "")
                                    ) as Class<*>).getMethod(marker, Any::class.java, Any::class.java)
                                    methods[795766463] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // Copies the reversed characters back, so both branches build the String
                        // from the same array.
                        System.arraycopy(decompressedCharArray, 0, decodedCharArray, 0, count)
                        String(decodedCharArray)
                    } else String(decodedCharArray)
                reflectionDecoded
            })
        }
    }
    /**
     * Uses the cached service id as the PartnerInfo id, plus a Bundle holding two decoded keys:
     * one for the APP2APP service type and one for the issuer name.
     */
    private fun buildPartnerInfo(): PartnerInfo {
        // Reads the map through getPartnerIds, so values set by storePartnerIds are picked up; a
        // missing entry gives null.
        val spaySdkService = getPartnerIds().samsungPayServiceId
        val serviceType = Bundle()
        val result = Array<Any?>(1) { null }
        decodeChars(
            4 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            View.resolveSizeAndState(0, 0, 0) + 200,
            "",
            false,
            17 - TextUtils.lastIndexOf(StringDecoder.decode(""), '0'),
            result)
        // The decoded text becomes the Bundle key, and the value is the enum constant's toString.
        serviceType.putString((result[0] as String).intern(), SpaySdk.ServiceType.APP2APP.toString())
        val code = Array<Any?>(1) { null }
        decodeChars(
            ExpandableListView.getPackedPositionChild(0L) + 3,
            202 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            StringDecoder.decode(""),
            false,
            (Process.myTid() shr 22) + 10,
            code)
        // A second getPartnerIds call supplies the issuer name, which is null when storePartnerIds
        // last received null for it.
        serviceType.putString((code[0] as String).intern(), getPartnerIds().samsungPayTspIssuerName)
        val pushMessage = PartnerInfo(spaySdkService, serviceType)
        return pushMessage
    }
    /**
     * Looks up two decoded keys in the map and returns their values as a CardDetails2; either
     * value is null when its entry is absent.
     */
    override fun getPartnerIds(): CardModel.CardDetails2 {
        val result = Array<Any?>(1) { null }
        decodeString(
            "",
            View.MeasureSpec.makeMeasureSpec(0, 0) + 58937,
            result)
        val status = (cache[(result[0] as String).intern()])
        val marker = StringDecoder.decode("")
        val token = Array<Any?>(1) { null }
        decodeChars(
            TextUtils.lastIndexOf(marker, '0') + 7,
            204 - TextUtils.getOffsetBefore(marker, 0),
            "",
            true,
            View.combineMeasuredStates(0, 0) + 31,
            token)
        val data = (cache[(token[0] as String).intern()])
        return CardModel.CardDetails2(status, data)
    }

    /**
     * Returns the stored card key, or an empty string when setCardKey has not stored one.
     */
    override fun getCardKey(): String {
        val marker = StringDecoder.decode("")
        val result = Array<Any?>(1) { null }
        decodeString(
            marker,
            49681 - TextUtils.getOffsetAfter("", 0),
            result
        )
        // getOrDefault supplies "" for a missing key, and the map holds only non-null Strings, so
        // this never returns null.
        return cache.getOrDefault((result[0] as String).intern(), "").toString()
    }

    /**
     * Maps a CardType name to a decoded code by comparing against the enum names; any name other
     * than CREDIT, DEBIT or PREPAID falls to the final branch.
     */
    override fun getCardTypeCode(cardType: String): String {
        val marker = StringDecoder.decode("")
        return if (cardType == CardModel.CardType.CREDIT.name) {
            val decodeFrom = Array<Any?>(1) { null }
            decodeString(
                "", 16879 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                decodeFrom
            )
            (decodeFrom[0] as String).intern()
        } else {
            val isDebit = cardType == CardModel.CardType.DEBIT.name
            val typeSource = StringDecoder.decode("")
            if (isDebit) {
                val decodeFrom = Array<Any?>(1) { null }
                decodeString(
                    typeSource, ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 61042,
                    decodeFrom
                )
                (decodeFrom[0] as String).intern()
            } else if (cardType == CardModel.CardType.PREPAID.name) {
                val decodeFrom = Array<Any?>(1) { null }
                decodeChars(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 6,
                    173 - TextUtils.lastIndexOf(marker, '0', 0),
                    "",
                    true,
                    KeyEvent.getDeadChar(0, 0) + 7,
                    decodeFrom
                )
                (decodeFrom[0] as String).intern()
            } else {
                val decodeFrom = Array<Any?>(1) { null }
                decodeString(
                    typeSource, 61042 - TextUtils.indexOf(marker, '0', 0),
                    decodeFrom
                )
                (decodeFrom[0] as String).intern()
            }
        }
    }
    /**
     * Each call builds a new PartnerInfo from the current map, so storePartnerIds must run first
     * for the ids to be present.
     */
    override fun createCardManager(context: Context): CardManager {
        return CardManager(
            context, buildPartnerInfo()
        )
    }
    /**
     * Maps a CardBrand name to a decoded code: VISA and the fallback use decodeChars with reverse
     * set, while MASTER_CARD uses decodeString.
     */
    override fun getCardBrandCode(type: String): String {
        return if (type == CardModel.CardBrand.VISA.name) {
            val token = Array<Any?>(1) { null }
            // Color.blue(0) is 0, so the decoded VISA code is two characters long.
            decodeChars(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1,
                ImageFormat.getBitsPerPixel(0) + 177,
                StringDecoder.decode(""),
                true,
                2 - Color.blue(0),
                token
            )
            val intVar = token[0] as String
            intVar.intern()
        } else if (type == CardModel.CardBrand.MASTER_CARD.name) {
            val codeStr = Array<Any?>(1) { null }
            decodeString(
                "", TextUtils.getCapsMode("", 0, 0) + 56401,
                codeStr
            )
            val cCodeStr = codeStr[0] as String
            cCodeStr.intern()
        } else {
            val code = Array<Any?>(1) { null }
            decodeChars(
                KeyEvent.normalizeMetaState(0) + 1,
                MotionEvent.axisFromString("") + 177,
                StringDecoder.decode(""),
                true,
                2 - KeyEvent.keyCodeFromString(""),
                code
            )
            (code[0] as String).intern()
        }
    }
    /**
     * Like createCardManager, this builds its PartnerInfo from whatever the map holds at call
     * time.
     */
    override fun createSamsungPay(context: Context): SamsungPay {
        return SamsungPay(context, buildPartnerInfo())
    }

    /**
     * Writes each non-null field under its decoded key and removes the key for a null field, so a
     * later getPartnerIds returns exactly what was last stored.
     */
    override fun storePartnerIds(partnerIds: CardModel.CardDetails2) {
        val marker = StringDecoder.decode("")
        val serviceId = partnerIds.samsungPayServiceId
        if (serviceId != null) {
            val result = Array<Any?>(1) { null }
            decodeString(
                "", 58937 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                result)
            cache[(result[0] as String).intern()] = serviceId
        } else {
            val result = Array<Any?>(1) { null }
            decodeString(
                "", 58937 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                result)
            // The map cannot hold null values, so a null service id clears the entry instead.
            cache.remove((result[0] as String).intern())
        }
        val issuerName = partnerIds.samsungPayTspIssuerName
        if (issuerName != null) {
            val code = Array<Any?>(1) { null }
            decodeChars(
                TextUtils.getCapsMode(marker, 0, 0) + 6,
                204 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                "",
                true,
                Process.getGidForName(marker) + 32,
                code
            )
            cache[(code[0] as String).intern()] = issuerName
        } else {
            // convertQuartSecToDecDegrees(0) is 0.0, so the sign expression below adds 0 and the
            // id stays 204, matching the id getPartnerIds uses when its offset term is 0.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val token = Array<Any?>(1) { null }
            decodeChars(
                6 - TextUtils.getOffsetBefore(marker, 0),
                204 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                StringDecoder.decode(""),
                true,
                Color.blue(0) + 31,
                token
            )
            cache.remove((token[0] as String).intern())
        }
    }
    /**
     * Stores the card key under a decoded name that getCardKey reads back; both methods start from
     * the same 49681 base id.
     */
    override fun setCardKey(key: String) {
        val marker = StringDecoder.decode("")
        val result = Array<Any?>(1) { null }
        decodeString(
            "", 49681 - TextUtils.getCapsMode(marker, 0, 0),
            result)
        cache[(result[0] as String).intern()] = key
    }
}

/*
 * Keeps a shared in-memory map of session values whose keys are produced at run time by
 * decodeString. decodeString is a per-character routine that calls helper methods found by
 * reflection and cached in ResourceLoader.methodCache, and decodeChunks does the same for log
 * texts in two-character blocks. clear() copies subtitle, title, user id and refresh token from
 * StringDecoder's handler into the map, then writes the whole map as one JSON string to the
 * injected StorageInterface. isValid() loads that JSON back into the map and reports whether four
 * getters all return non-empty values. refresh() compares a stored string with environment plus
 * app id from InAppSdkManager, and the map lives in the companion object, so every instance shares
 * its entries.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.model.StringDecoder
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.storage.StorageInterface
import app.strings.StringUtil2
import org.json.JSONObject
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * getStorageKey, getEnvironmentName, getDeviceId and getExpiresAt defer to the CardStorage
 * defaults, and storage is the only per-instance state.
 */
class CardSettings(
    private val storage: StorageInterface
) : CardStorage {

    companion object {
        /**
         * buildName reads this only after writing its first char, so calls with count 0 never
         * touch it.
         */
        private val keyBytes: ByteArray = ByteArray(0)
        /**
         * Only the low four bits are used: 187 and 0xf is 11, which decodeChunks passes to
         * buildName as start.
         */
        private const val keySeed: Int = 187

        /**
         * These salts are XORed with a fixed mask in decodeString, so changing either changes
         * every decoded char and therefore every cache and storage key.
         */
        private var saltLong: Long = -2616830882649766518
        private var saltInt: Int = -999629415

        private var keyCharF: Char = '\u858a'
        private var keyCharG: Char = '\u250c'
        private var keyCharH: Char = '\ua216'
        private var keyCharI: Char = '\u88c3'
        private var keyCharJ: Char = '\uf8ea'

        /**
         * Filled by the put helpers and isValid, read by the getters and serialised whole by
         * clear. Keys are interned decoded strings, so equal decodings hit the same entry.
         */
        private val cache: MutableMap<String, String> = mutableMapOf()

        // Builds a reflective method name; each byte becomes one char with a zero high byte
        private fun buildName(start: Int, shift: Short, count: Int): String {
            // acc drops by 2 per unit of start: start 7 gives 105 and start 11 gives 97.
            var acc = 119
            acc -= start * 2
            val len = count * 2 + 1
            val out = ByteArray(len)
            var idx = 4
            idx -= shift * 2
            var i = 0
            while (true) {
                out[i] = acc.toByte()
                // len is 2*count+1, so count 0 writes one char and breaks at once; every call here
                // passes count 0, which makes each result a one-char name.
                if (i == len - 1) break
                i++
                acc += keyBytes[idx].toInt()
                idx++
            }
            // Masking with 0xff maps each signed byte to a char from 0 to 255 instead of
            // sign-extending negative bytes.
            return String(CharArray(len) { (out[it].toInt() and 0xff).toChar() })
        }
    }

    // Decrypts an obfuscated string constant; the cipher steps are resolved through reflection
    private fun decodeString(mask: Char, nameText: String, cipherText: String, keyText: String, offset: Int): String {
        // Works on copies, so the caller's strings stay untouched. keyText needs at least one char
        // and nameText at least three, because indexes 0 and 2 are changed before the loop.
        val keySlots = keyText.toCharArray()
        val data = cipherText.toCharArray()
        val nameSlots = nameText.toCharArray()
        val slot = CharSlot()
        val keys = keySlots.copyOf()
        val names = nameSlots.copyOf()
        // mask alters only the first key char and offset only the third name char, so callers
        // passing the same texts still get different results.
        keys[0] = (keys[0].code xor mask.code).toChar()
        names[2] = (names[2].code + offset).toChar()
        val out = CharArray(data.size)
        slot.index = 0
        // slot carries index and value between the reflected helpers. The loop ends once
        // slot.index reaches data.size, so the output always has the cipherText's length.
        while (slot.index < data.size) {
            val methodCache = ResourceLoader.methodCache
            val nameIndex = try {
                // Each helper is looked up once under a fixed int key in
                // ResourceLoader.methodCache and reused for later chars and later calls.
                var method: Any? = methodCache[-1035726745]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        (11519 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        48 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        View.resolveSizeAndState(0, 0, 0) + 1788
                    ) as Class<*>
                    method = owner.getMethod(buildName(0, 0, 0), Any::class.java)
                    methodCache[-1035726745] = method
                }
                (method as Method).invoke(null, slot) as Int
            } catch (error: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException;
                // rethrowing its cause lets the helper's own exception reach the caller, falling
                // back to the error itself when there is no cause.
                throw error.cause ?: error
            }
            val text = StringUtil2.lookup("")
            val keyIndex = try {
                var method: Any? = methodCache[-441344094]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    method = (ResourceLoader.loadClass(
                        (552 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).toChar(),
                        packedPosition.sign + 47,
                        TextUtils.lastIndexOf(text, '0', 0, 0) + 1931
                    ) as Class<*>).getMethod("", Any::class.java)
                    methodCache[-441344094] = method
                }
                (method as Method).invoke(null, slot) as Int
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // The key char is picked by index mod 4, so only the first four key chars feed this
            // step.
            val slotMix = keys[slot.index % 4].code * 32718
            val slotName = names[nameIndex]
            // This helper returns nothing; it is called for its effect on slot, which supplies the
            // slot.value read below.
            try {
                var method: Any? = methodCache[2046300029]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 47,
                        Process.myTid() shr 22
                    ) as Class<*>
                    method = owner.getMethod(StringUtil2.lookup(""), Any::class.java, Int::class.java, Int::class.java)
                    methodCache[2046300029] = method
                }
                (method as Method).invoke(null, slot, slotMix, slotName.code)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            val keyMix = keys[keyIndex].code * 32718
            val keyName = names[nameIndex]
            val mixedChar = try {
                var method: Any? = methodCache[-1952208969]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        (25002 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        47 - (Process.myTid() shr 22),
                        TextUtils.indexOf(text, '0') + 2071
                    ) as Class<*>
                    method = owner.getMethod("", Int::class.java, Int::class.java)
                    methodCache[-1952208969] = method
                }
                (method as Method).invoke(null, keyMix, keyName.code) as Char
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // A name char is replaced by the helper's result and a key char by slot.value, so each
            // char depends on the ones before it and decoding must run in order from index 0.
            names[keyIndex] = mixedChar
            val current = slot.value
            keys[keyIndex] = current
            val index = slot.index
            // Each output char is slot.value XOR the input char XOR three salt terms, each salt
            // first XORed with the same 64-bit mask. The saltInt term is cut to 32 bits and the
            // keyCharF term to 16 bits, and the final result is cut to a char.
            out[index] = (current.code.toLong()
                    xor data[index].code.toLong()
                    xor (saltLong xor 0xdbaf262d4263858aUL.toLong())
                    xor (saltInt.toLong() xor 0xdbaf262d4263858aUL.toLong()).toInt().toLong()
                    xor (keyCharF.code.toLong() xor 0xdbaf262d4263858aUL.toLong()).toInt().toChar().code.toLong()
                    ).toInt().toChar()
            slot.index = index + 1
        }
        return String(out)
    }

    // Decrypts an obfuscated string constant in two-character blocks over sixteen rounds
    private fun decodeChunks(text: String, length: Int): String {
        // Reads input in pairs at cursor.position and position+1, so input needs an even length.
        // The result keeps only the first length chars, so length must not exceed the input size.
        val input = text.toCharArray()
        val cursor = Cursor2()
        val result = CharArray(input.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (cursor.position < input.size) {
            var position = cursor.position
            pair[0] = input[position]
            position++
            pair[1] = input[position]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, giving 17721 in
            // round two and -22782 in round three.
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                // leftMix and leftShift are built from the left char, and the reflected helper
                // combines them with the right char and keyCharI to give the new right char.
                val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharH.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val roundKeyI = keyCharI
                val methodCache = ResourceLoader.methodCache
                val newRight = try {
                    var method: Any? = methodCache[-220918014]
                    if (method == null) {
                        val ownerSeed = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        val uptime = SystemClock.uptimeMillis()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            ownerSeed,
                            48 - uptime.sign,
                            (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1) + 1321
                        ) as Class<*>
                        val intType = Int::class.java
                        method = owner.getMethod(
                            buildName((keySeed and 0xf).toByte().toInt(), 0, 0),
                            intType, intType, intType, intType
                        )
                        methodCache[-220918014] = method
                    }
                    (method as Method).invoke(null, right.code, leftMix, leftShift, roundKeyI.code) as Char
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                pair[1] = newRight
                val oldLeft = pair[0]
                // The second half-round mirrors the first: mixes come from the new right char with
                // keyCharJ, and the helper combines them with the old left char and keyCharG.
                val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyCharJ.code.toLong() xor 0xeb6b8ba17368abcbUL.toLong()).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val roundKeyG = keyCharG
                val newLeft = try {
                    // Uses the same cache key as the first half-round, so whichever half-round
                    // runs first loads the helper and the other reuses it.
                    var method: Any? = methodCache[-220918014]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val ownerSeed = (uptime.sign - 1).toChar()
                        val ownerSize = 47 - View.MeasureSpec.getMode(0)
                        val cpuTime = Process.getElapsedCpuTime()
                        val owner = ResourceLoader.loadClass(ownerSeed, ownerSize, cpuTime.sign + 1320) as Class<*>
                        val intType = Int::class.java
                        method = owner.getMethod(
                            buildName((keySeed and 0xf).toByte().toInt(), 0, 0),
                            intType, intType, intType, intType
                        )
                        methodCache[-220918014] = method
                    }
                    (method as Method).invoke(null, oldLeft.code, rightMix, rightShift, roundKeyG.code) as Char
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                pair[0] = newLeft
                sum -= 40503
            }
            val current = cursor.position
            // Both chars of the finished block are written back at the block's start position
            // before the cursor moves on.
            result[current] = pair[0]
            result[current + 1] = pair[1]
            // The while loop advances only through this reflected call, which receives the cursor
            // as both of its arguments.
            try {
                val methodCache = ResourceLoader.methodCache
                var method: Any? = methodCache[-657481503]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(
                        (60250 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 48,
                        1228 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    method = owner.getMethod(buildName(7, 0, 0), Any::class.java, Any::class.java)
                    methodCache[-657481503] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
        return String(result, 0, length)
    }

    /**
     * Each put helper ignores a null value, derives its key through decodeString from fixed seeds,
     * and otherwise overwrites any existing entry under that key.
     */
    private fun putLocale(value: String?) {
        if (value == null) return
        val seed = (TextUtils.indexOf("", '0', 0) + 1).toChar()
        val offset = -1111553367 - KeyEvent.keyCodeFromString("")
        val key = decodeString(seed, StringUtil2.lookup(""), "", StringUtil2.lookup(""), offset)
        cache[key.intern()] = value
    }

    private fun putBaseUrl(value: String?) {
        if (value == null) return
        // Color.red(0) is 0 and elapsedRealtime is positive on a running device, so seed is 35801
        // and offset -1959684500. These are the same arguments getSessionId passes, so the
        // subtitle is what getSessionId returns.
        val seed = (Color.red(0) + 35801).toChar()
        val offset = SystemClock.elapsedRealtime().sign - 1959684501
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        cache[key.intern()] = value
    }

    private fun putTimeout(value: String?) {
        if (value == null) return
        val seed = (SystemClock.elapsedRealtimeNanos().sign + 20966).toChar()
        val offset = MotionEvent.axisFromString(StringUtil2.lookup("")) - 1041670586
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        cache[key.intern()] = value
    }

    private fun putDefault(value: String?) {
        if (value == null) return
        val seed = (-1 - TextUtils.indexOf(StringUtil2.lookup(""), '0', 0, 0)).toChar()
        // Color.rgb(0, 0, 0) is opaque black, which is -16777216 as a signed int, so offset here
        // is 0.
        val offset = -16777216 - Color.rgb(0, 0, 0)
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        cache[key.intern()] = value
    }

    /**
     * Getters read only the in-memory cache, so they return null until clear or isValid has filled
     * the matching entry.
     */
    override fun getAccessToken(): String? {
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and seed is 20967.
        val seed = ((if (length > 0f) 1 else if (length == 0f) 0 else -1) + 20967).toChar()
        val offset = -1041670586 - Process.getElapsedCpuTime().sign
        val key = decodeString(seed, StringUtil2.lookup(""), "", StringUtil2.lookup(""), offset)
        return cache[key.intern()]
    }

    override fun getRefreshToken(): String? {
        val length = PointF.length(0.0f, 0.0f)
        val seed = (if (length > 0f) 1 else if (length == 0f) 0 else -1).toChar()
        val offset = (ViewConfiguration.getJumpTapTimeout() shr 16) - 1111553367
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        return cache[key.intern()]
    }

    override fun getStorageKey(context: Context): String = super.getStorageKey(context)

    override fun getUserId(): String? {
        val seed = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val offset = 1 - ViewConfiguration.getGlobalActionKeyTimeout().sign
        val key = decodeString(seed, StringUtil2.lookup(""), "", StringUtil2.lookup(""), offset)
        return cache[key.intern()]
    }

    override fun getSessionId(): String? {
        val seed = (Color.blue(0) + 35801).toChar()
        val offset = -1959684499 - SystemClock.elapsedRealtime().sign
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        return cache[key.intern()]
    }

    /**
     * Fills the cache from StringDecoder's handler and persists it rather than emptying anything.
     * A null handler value leaves the earlier entry under its key in place.
     */
    override fun clear() {
        val complexToFloat = TypedValue.complexToFloat(0)
        val seed = (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1).toChar()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val offset = (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) - 1
        val method = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        Logger.log(method.intern())
        val handler = StringDecoder.getHandler()
        putBaseUrl(handler.getSubtitle())
        putTimeout(handler.getTitle())
        putDefault(handler.getState().getUserId())
        putLocale(handler.getState().getRefreshToken())
        val complexToFloat2 = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0, so seed is 13081. These are the same argument positions isValid
        // uses to read the JSON back.
        val keySeedChar = ((if (complexToFloat2 > 0f) 1 else if (complexToFloat2 == 0f) 0 else -1) + 13081).toChar()
        val keyOffset = -213718968 - (ViewConfiguration.getTapTimeout() shr 16)
        val key = decodeString(keySeedChar, StringUtil2.lookup(""), "", StringUtil2.lookup(""), keyOffset)
        // The whole shared map is written as one JSON object, including entries merged in earlier
        // by isValid.
        val json = JSONObject(cache as Map<*, *>).toString()
        storage.put(key.intern(), json)
        val method2 = decodeString(
            (32215 - Drawable.resolveOpacity(0, 0)).toChar(),
            "",
            StringUtil2.lookup(""),
            "",
            ViewConfiguration.getMinimumFlingVelocity() shr 16
        )
        Logger.log(method2.intern())
    }

    override fun getEnvironmentName(): String = super.getEnvironmentName()

    /**
     * Stored entries are merged into the cache before the check, so the getters see persisted
     * values. Stored keys overwrite same-named cache entries, and a missing stored string leaves
     * the cache as it is.
     */
    override fun isValid(): Boolean {
        val text = StringUtil2.lookup("")
        val method = decodeChunks("", TextUtils.getOffsetBefore(text, 0) + 24)
        Logger.log(method.intern())
        // seed and offset are built in the same argument positions as the key clear writes under,
        // so isValid reads back the JSON that clear stored.
        val seed = (13081 - TextUtils.getOffsetBefore(text, 0)).toChar()
        val offset = -213718969 - TextUtils.lastIndexOf(text, '0', 0, 0)
        val key = decodeString(seed, StringUtil2.lookup(""), "", StringUtil2.lookup(""), offset)
        val json = storage.getString(key.intern())
        val obj = if (json != null) JSONObject(json) else null
        val keys = obj?.keys()
        if (obj != null && keys != null) {
            while (keys.hasNext()) {
                val next = keys.next()
                // Every key comes from the object itself, so each lookup finds a value; getString
                // returns non-string values converted to text.
                val value = obj.getString(next)
                cache[next] = value
            }
        }
        val sessionId = getSessionId()
        var valid = false
        // All four values must be non-empty, and the && chain stops at the first empty one.
        if (!sessionId.isNullOrEmpty() && !getAccessToken().isNullOrEmpty() &&
            !getUserId().isNullOrEmpty() && !getRefreshToken().isNullOrEmpty()
        ) {
            valid = true
        }
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so 28 chars of the decoded text are kept.
        val method2 = decodeChunks("", 28 - (if (length > 0f) 1 else if (length == 0f) 0 else -1))
        Logger.log(method2.intern())
        return valid
    }

    /**
     * Logs the value stored under one key next to environment plus app id. When they differ, it
     * calls storage.clear() and writes the new value under a second decoded key. The in-memory
     * cache is never touched here.
     */
    override fun refresh() {
        val method = decodeString(
            (Drawable.resolveOpacity(0, 0) + 24754).toChar(),
            StringUtil2.lookup(""),
            "",
            StringUtil2.lookup(""),
            Color.green(0)
        )
        Logger.log(method.intern())
        val seed = (7957 - KeyEvent.getDeadChar(0, 0)).toChar()
        val offset = -2059018083 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val key = decodeString(seed, "", StringUtil2.lookup(""), "", offset)
        val current = storage.getString(key.intern())
        Logger.log(StringUtil2.lookup("") + current)
        val manager = InAppSdkManager
        val env = manager.getInAppConfig().environment
        val appId = manager.getInAppConfig().appId
        // Concatenating onto "" turns a null environment or app id into the text null instead of
        // throwing.
        val expected = "" + env + appId
        Logger.log(expected)
        // A missing stored value is null and never equals expected, so a first run always takes
        // this branch.
        if (expected != current) {
            storage.clear()
            val seed2 = (Color.argb(0, 0, 0, 0) + 7957).toChar()
            val offset2 = -2059018083 - View.MeasureSpec.getMode(0)
            val key2 = decodeString(seed2, StringUtil2.lookup(""), "", StringUtil2.lookup(""), offset2)
            storage.put(key2.intern(), expected)
        }
        val method4 = decodeString(
            (23169 - Color.alpha(0)).toChar(),
            "",
            StringUtil2.lookup(""),
            "",
            ViewConfiguration.getKeyRepeatTimeout() shr 16
        )
        Logger.log(method4.intern())
    }

    override fun getDeviceId(): String = super.getDeviceId()

    override fun getExpiresAt(): Long = super.getExpiresAt()
}

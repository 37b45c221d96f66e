/*
 * Runs a card's device enrollment and authentication, choosing per callback whether to save data
 * locally, call a remote service, or only log. The state they share is the token held in
 * `cardConfig` on the `Registry` entry for the configured crypto client id. `onStart` fetches a
 * device token and stores it through `setListener`, and `onSubmit`, `onUpdate` and `onToggle` then
 * branch on whether that token is present. Log text and one response header name are rebuilt at
 * run time by `decodeString`, which resolves its helper methods reflectively through
 * `invokeCached` and `methodName`.
 */
package com.pelvinex.mobileEnablement.displayCard.enrollment

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cache.CardActionHandler
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardFactory
import com.pelvinex.mobileEnablement.displayCard.crypto.Offset
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceAuthService
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceAuthenticationService
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceEnrollService
import com.pelvinex.mobileEnablement.displayCard.keys.AuthorizationType
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.model.StringDecoder
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.utils.getOrThrow
import com.pelvinex.mobileEnablement.service.utils.requireSuccess
import com.pelvinex.mobileFoundation.dataProvider.Logger
import protection.strings.EncodedStrings
import java.lang.reflect.Method

/**
 * Implements the `CardActionHandler` callbacks; a non-null `existingEnrollment` makes `onUpdate`
 * return early and makes `onToggle` store its security keys instead of authenticating.
 */
internal class DeviceEnrollmentManager(
    private val environmentConfiguration: EnvironmentConfiguration,
    private val enrollmentStore: DeviceEnrollment,
    private val enrollmentApi: DeviceEnrollService,
    private val authApi: DeviceAuthService,
    private val tokenApi: DeviceAuthenticationService,
    private val existingEnrollment: DisplayCardFactory.CacheKey?
) : CardActionHandler {

    /**
     * Runs only when an existing enrollment key was passed in; inside `apply`, `cardConfig()` is
     * called on that key and the result goes to `StringDecoder`.
     */
    init {
        existingEnrollment?.apply {
            StringDecoder.setHandler(cardConfig())
        }
    }

    /**
     * Any exception from the lookup or the property read yields null, so a failed lookup counts
     * the same as having no stored token.
     */
    private fun currentCredentials(): ExpiringToken? =
        try {
            Registry.lookup(environmentConfiguration.cryptoClientId).cardConfig
        } catch (e: Exception) {
            null
        }

    private fun hasCredentials(): Boolean =
        currentCredentials() != null

    override suspend fun onStart() {
        // The fetched access token and expiry are wrapped as a DEVICE token and stored via
        // `setListener`, so callbacks after this see `hasCredentials()` as true.
        val auth = tokenApi.fetchDeviceAuthDetails().getOrThrow()
        setListener(
            ExpiringToken(auth.accessToken, auth.expiresIn, AuthorizationType.DEVICE)
        )
    }

    override suspend fun onSubmit(
        modelId: String,
        prefix: String,
        lastFour: String,
        pin: String,
        cvv2: String?
    ) {
        // Only `modelId` and `prefix` go into this log line; `lastFour`, `pin` and `cvv2` are
        // passed only to the store.
        Logger.log(decodeString(false, "", intArrayOf()).intern() + modelId + " " + prefix)
        // When a token is already stored the submitted fields are not saved and only a message is
        // logged.
        when {
            hasCredentials() -> Logger.log(decodeString(false, EncodedStrings.decode(""), intArrayOf()).intern())
            else -> enrollmentStore.saveEnrollmentData(modelId, prefix, lastFour, pin, cvv2)
        }
    }

    override suspend fun onUpdate(modelId: String, cvv2: String?) {
        Logger.log(decodeString(true, EncodedStrings.decode(""), intArrayOf()).intern())
        // The token check comes before the `existingEnrollment` check, so a stored token leads to
        // logging even when an existing enrollment was supplied.
        when {
            hasCredentials() -> Logger.log(decodeString(true, null, intArrayOf()).intern())
            existingEnrollment != null -> return
            else -> {
                // The request is built by the store, sent to the enrollment service, and the
                // service's reply is handed back to the same store, in that order.
                val request = enrollmentStore.createEnrollRequest(modelId, cvv2)
                val enrollment = enrollmentApi.enrollDevice(request).getOrThrow()
                enrollmentStore.handleEnrollResponse(enrollment)
            }
        }
    }

    override suspend fun onToggle(redeem: Boolean) {
        existingEnrollment?.let {
            enrollmentStore.storeSecurityResult(it.securityKeys())
        } ?: when {
            hasCredentials() -> Logger.log(decodeString(true, null, intArrayOf()).intern())
            else -> {
                // The request is built with `valid = false` and the current wall-clock time in
                // milliseconds.
                val request = enrollmentStore.createAuthenticationRequest(
                    valid = false,
                    timestamp = System.currentTimeMillis()
                )
                val success = authApi.requestDeviceAuthentication(request).requireSuccess()
                // `authData` is the response header looked up under a name rebuilt by
                // `decodeString`; a missing header gives null here.
                enrollmentStore.authenticateDevice(
                    authData = success.headers[decodeString(true, EncodedStrings.decode(""), intArrayOf()).intern()],
                    response = success.result
                )

                // Logs the HTTP status code and the result after the store has processed the
                // response.
                Logger.log(decodeString(true, "", intArrayOf()).intern() +
                    success.statusCode + " " + success.result
                )
            }
        }
    }

    /**
     * Passing null clears the stored token, after which `hasCredentials()` returns false.
     */
    override fun setListener(token: ExpiringToken?) {
        Registry.lookup(environmentConfiguration.cryptoClientId).cardConfig = token
    }

    companion object {
        /**
         * Character table that `decodeString` maps entry by entry before slicing.
         */
        private val encodedChars = charArrayOf()
        /**
         * Per-step byte deltas read by `methodName` after its first byte.
         */
        private val nameBytes = byteArrayOf()

        /**
         * Rebuilds a protected string from the shared character table: maps the table,
         * takes a slice, optionally mixes it with a mask, rotates, reverses and shifts it.
         */
        private fun decodeString(reverse: Boolean, mask: String?, params: IntArray): String {
            val maskBytes = mask?.toByteArray(charset(EncodedStrings.decode("")))
            val offset = Offset()
            // `params` must hold four values: start index, length, shift and rotation, in that
            // order.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val source = encodedChars
            // Every entry of the source table is mapped through the cached static helper under
            // this key, passing its char code, before the slice is taken.
            val table = CharArray(source.size) { index ->
                invokeCached(-201190135, arrayOf(source[index].code)) {
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    (ResourceLoader.loadClass(
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 46,
                        1977 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                } as Char
            }
            var chars = CharArray(length)
            // Takes `length` chars starting at `start`; `start + length` must not exceed the table
            // size.
            System.arraycopy(table, start, chars, 0, length)
            // For each position, a mask byte of 1 selects one helper and any other value selects
            // the other; both receive the current char and the previous output char, so each
            // result depends on the one before.
            if (maskBytes != null) {
                val mixed = CharArray(length)
                offset.position = 0
                // The first position is mixed with the NUL char, as it has no predecessor.
                var previous = '\u0000'
                while (offset.position < length) {
                    val index = offset.position
                    val empty = EncodedStrings.decode("")
                    if (maskBytes[index] == 1.toByte()) {
                        mixed[index] = invokeCached(-1073120870, arrayOf(chars[index].code, previous.code)) {
                            (ResourceLoader.loadClass(
                                (TextUtils.lastIndexOf(empty, '0', 0, 0) + 1).toChar(),
                                View.getDefaultSize(0, 0) + 47,
                                ViewConfiguration.getPressedStateDuration() shr 16
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        mixed[index] = invokeCached(1718300036, arrayOf(chars[index].code, previous.code)) {
                            val type = ResourceLoader.loadClass(
                                (20898 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 47,
                                1180 - TextUtils.lastIndexOf(empty, '0', 0, 0)
                            ) as Class<*>
                            type.getMethod(methodName(0, 1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // The chain uses the mixed output, not the original char.
                    previous = mixed[offset.position]
                    // Advances the shared position
                    invokeCached(-105364955, arrayOf(offset, offset)) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ResourceLoader.loadClass(
                            (4481 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toChar(),
                            KeyEvent.keyCodeFromString(empty) + 47,
                            1086 - TextUtils.indexOf(empty, '0', 0)
                        ) as Class<*>
                        type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    }
                }
                chars = mixed
            }
            // Rotates left by `rotation`: with length 5 and rotation 2, "abcde" becomes "cdeab",
            // because split is 3, "ab" moves to positions 3–4 and "cde" to 0–2. `rotation` must
            // not exceed `length`.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so with reverse set the example above gives "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                offset.position = 0
                while (offset.position < length) {
                    reversed[offset.position] = chars[length - offset.position - 1]
                    offset.position++
                }
                chars = reversed
            }
            // Subtracts the shift from each char code, for example 'd' (100) with shift 3 becomes
            // 'a' (97); this is the last step applied.
            if (shift > 0) {
                offset.position = 0
                while (offset.position < length) {
                    chars[offset.position] = (chars[offset.position].code - params[2]).toChar()
                    offset.position++
                }
            }
            return String(chars)
        }

        /** Looks up a static helper method once, caches it and invokes it, unwrapping reflection errors. */
        private fun invokeCached(key: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
            // Helpers are cached in `ResourceLoader.methodCache` under their int key, so `lookup`
            // runs only on the first call for that key. They are invoked with a null receiver, so
            // they must be static.
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in one with a cause, so the cause is
                // rethrown; errors without a cause, such as a failed method lookup, propagate
                // unchanged.
                throw e.cause ?: e
            }
        }

        /** Builds a reflective method name from the name table. */
        private fun methodName(first: Byte, second: Byte, third: Byte): String {
            // The output length is `1 - third * 4`, so the calls here with `third` 0 produce one
            // byte: `methodName(0, 1, 0)` stores 72 and returns before reading `nameBytes`.
            var index = first * 3 + 4
            var value = second + 71
            val source = nameBytes
            val size = 1 - third * 4
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // For longer names, each further byte is the previous one plus the next delta from
                // `nameBytes`, starting at `first * 3 + 4`.
                val step = source[index]
                position++
                index++
                value += step
            }
        }
    }
}

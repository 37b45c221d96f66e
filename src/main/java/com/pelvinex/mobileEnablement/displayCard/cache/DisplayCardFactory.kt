/*
 * Builds card action handlers keyed by the environment's crypto client id and wraps them in
 * presenters bound to a caller's callback. createCard calls createRepository, which passes a
 * builder lambda to getOrCompute. That call is handed straight to the shared cache, which decides
 * when the lambda runs. When it runs, the lambda constructs a DeviceEnrollmentManager from an
 * enrollment record and three device services. CacheKey pairs a signer with a card state source
 * under value equality. Its companion holds a character decoder, used by toString, that reaches
 * static helpers through ResourceLoader's method cache.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.enrollment.CardPresenter
import com.pelvinex.mobileEnablement.displayCard.enrollment.DeviceEnrollment
import com.pelvinex.mobileEnablement.displayCard.enrollment.DeviceEnrollmentManager
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceAuthService
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceAuthenticationService
import com.pelvinex.mobileEnablement.displayCard.deviceAuth.DeviceEnrollService
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.model.CardStateSource
import com.pelvinex.mobileEnablement.dms.security.AuthenticatedMessageSigner
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.lang.reflect.Method

/**
 * As an object, it is a single instance, and the cache below is shared by every caller of this
 * factory.
 */
object DisplayCardFactory : Cache2<String, CardActionHandler> {

    private val cache = createCache<String, CardActionHandler>()

    /**
     * This getter always returns null, so every DeviceEnrollmentManager built here receives a null
     * key.
     */
    val cacheKey: CacheKey?
        get() = null

    fun createRepository(
        environmentConfig: EnvironmentConfiguration,
        httpConfig: HttpConfiguration
    ): CardActionHandler {
        // Only cryptoClientId forms the key, so httpConfig has no effect on which cache entry is
        // used.
        return getOrCompute(environmentConfig.cryptoClientId) {
            // The enrollment record and the three services are newly constructed each time this
            // lambda runs, with each service given both configurations.
            val deviceEnrollment = DeviceEnrollment(environmentConfig)

            val deviceEnrollService = DeviceEnrollService(environmentConfig, httpConfig)
            val deviceAuthService   = DeviceAuthService(environmentConfig, httpConfig)
            val deviceAuthenticationService = DeviceAuthenticationService(environmentConfig, httpConfig)

            DeviceEnrollmentManager(
                environmentConfig, deviceEnrollment, deviceEnrollService, deviceAuthService, deviceAuthenticationService, cacheKey
            )
        }
    }

    override fun getOrCompute(
        key: String,
        compute: (String) -> CardActionHandler
    ): CardActionHandler {
        return cache.getOrCompute(key, compute)
    }

    /**
     * A new CardPresenter is returned on every call, while its handler comes through the cached
     * repository path.
     */
    fun createCard(
        environment: EnvironmentConfiguration,
        httpConfig: HttpConfiguration,
        cardCallback: CardCallback
    ): CardEventListener {

        return CardPresenter(
            createRepository(environment, httpConfig),
            cardCallback
        )
    }

    /**
     * Holds the two parts compared by equals and hashCode. Both methods read the fields directly
     * rather than through the accessor functions below.
     */
    class CacheKey(private val securityKeys: AuthenticatedMessageSigner, private val cardConfig: CardStateSource) {

        fun securityKeys(): AuthenticatedMessageSigner {
            accessToggle = (accessCounter + 13) % 128
            val step = accessToggle + 87
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return securityKeys
        }

        fun cardConfig(): CardStateSource {
            val toggle = accessToggle
            accessCounter = (toggle + 29) % 128
            val step = toggle + 35
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return cardConfig
        }

        /**
         * Fields are compared with their own equals, cardConfig first and then securityKeys, so
         * the result is false as soon as the first one differs.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheKey) {
                accessToggle = (accessCounter + 23) % 128
                return false
            }

            if (cardConfig != other.cardConfig) {
                accessCounter = (accessToggle + 29) % 128
                return false
            }
            if (securityKeys != other.securityKeys) {
                accessToggle = (accessCounter + 117) % 128
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            // This combines the same two fields that equals compares. For example, hashes 2 and 5
            // give 31 * 2 + 5 = 67.
            return 31 * cardConfig.hashCode() + securityKeys.hashCode()
        }

        override fun toString(): String {
            // The text is a decoded prefix, then cardConfig, then a decoded separator, then
            // securityKeys in its string form.
            val prefix = decrypt(StringDecoder.decode(""), ExpandableListView.getPackedPositionType(0L) + 1).intern()
            val config = cardConfig.toString()
            val separator = decrypt("", 1 - (ViewConfiguration.getTapTimeout() shr 16)).intern()
            val text = prefix + config + separator + securityKeys + ""
            val step = accessCounter + 49
            accessToggle = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return text
        }

        companion object {
            @JvmField
            val nameBytes: ByteArray? = byteArrayOf()
            const val NAME_SEED = 249

            private var cipherCounter = 0
            private var cipherToggle = 1
            private var accessCounter = 0
            private var accessToggle = 1
            /**
             * The key is XORed with a second constant before permuting, and it is passed unchanged
             * to the per-character helper.
             */
            private val cipherKey = -717057146511606817L

            // Decodes an obfuscated string character by character after an initial permutation
            private fun decrypt(data: String?, length: Int): String {
                val toggle = cipherToggle
                cipherCounter = (toggle + 59) % 128
                // A null data is passed on as null to CharPermuter.permute.
                val chars = if (data != null) {
                    cipherCounter = (toggle + 31) % 128
                    val result = data.toCharArray()
                    cipherToggle = (cipherCounter + 73) % 128
                    result
                } else {
                    null
                }
                val permuter = CharPermuter()
                // Decoding starts at index 4 because the first four chars of buffer act as a
                // rolling key. Each char is XORed with buffer[index % 4], so index 9 uses
                // buffer[1].
                val buffer = CharPermuter.permute(cipherKey xor 0x6b51156d169905f2L, chars, length)
                permuter.position = 4
                while (true) {
                    val index = permuter.position
                    if (index >= buffer.size) {
                        // The four leading key chars are dropped, so the result has buffer.size -
                        // 4 chars.
                        return String(buffer, 4, buffer.size - 4)
                    }
                    cipherToggle = (cipherCounter + 109) % 128
                    // offset is the position within the decoded text, starting at 0. It goes to
                    // the helper as a long and is also stored on the permuter.
                    val offset = index - 4
                    permuter.offset = offset
                    val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                    // The helper takes three longs and returns a Char that replaces the char in
                    // place, so later positions still see the original first four key chars.
                    buffer[index] = invokeCached(-1509144643, arrayOf(mixed, offset.toLong(), cipherKey)) {
                        val owner = ResourceLoader.loadClass(
                            (((Process.getThreadPriority(0) + 20) shr 6) + 35543).toChar(),
                            TextUtils.indexOf("", '0') + 48,
                            946 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val name = methodName(0, 0, 0)
                        val longType = Long::class.javaPrimitiveType
                        owner.getMethod(name, longType, longType, longType)
                    } as Char
                    // The permuter is passed as both arguments, and position changes only through
                    // this call, which is what moves the loop forward.
                    invokeCached(2055012183, arrayOf(permuter, permuter)) {
                        val owner = ResourceLoader.loadClass(
                            (TextUtils.lastIndexOf("", '0', 0) + 20160).toChar(),
                            AudioTrack.getMaxVolume().compareTo(0.0f) + 45,
                            1461 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        owner.getMethod(methodName(0, 1, 0), Any::class.java, Any::class.java)
                    }
                }
            }

            // Looks up a static helper once, caches it and calls it, unwrapping the reflective exception
            private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
                // Lookup, cast and invocation failures are all rethrown as their cause when
                // present.
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[key] as Method?
                    if (method == null) {
                        method = lookup()
                        cache[key] = method
                    }
                    // The null receiver requires the cached method to be static.
                    return method.invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * A name has 1 - 4 * lengthFactor bytes. For lengthFactor 0 the single byte is base *
             * 3 + 117, so calls with base 0 and base 1 give 117 and 120, and the table is never
             * read.
             */
            private fun methodName(lengthFactor: Int, base: Short, offset: Int): String {
                val table = nameBytes
                var index = 3 - offset * 3
                val length = 1 - lengthFactor * 4
                var value = base * 3 + 117
                val out = ByteArray(length)
                var position = 0
                // With no table, the first value becomes length minus value.
                if (table == null) {
                    value = length + -value
                }
                while (true) {
                    val next = position + 1
                    // index is advanced before each byte is written, so a name needing further
                    // bytes starts reading the table at 3 - offset * 3 + 1.
                    index++
                    out[position] = value.toByte()
                    if (next == length) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    value += -table!![index]
                    position = next
                }
            }
        }
    }

}

/*
 * Implements CardContentProvider by turning objects into JSON, encrypting it with the
 * MessageCipher and, for the render methods, wrapping the ciphertext in a request model that is
 * turned into JSON again. Incoming JSON is decrypted before it is parsed. Token state is read and
 * written through the cipher's config. Authorization headers come from an AuthenticatedMessage
 * builder that the cipher fills in. The companion object builds some literal strings at runtime
 * through helper methods that it finds by reflection and caches in ResourceLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.keys.CardContentProvider
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.displayCard.keys.KeyBundle
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage
import com.pelvinex.mobileEnablement.dms.model.BaseEncARMDataModel
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.model.BaseRequestModel
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Holds no mutable state of its own; every encrypt, decrypt and config call goes through the
 * single MessageCipher passed in.
 */
internal class RequestEncryptor(
    private val provider: KeyBundle,
    private val cipher: MessageCipher
) : CardContentProvider {

    /**
     * Encrypts with encryptRequest and wraps the result in BaseRequestModel, so the content is
     * JSON around ciphertext, not the card's own JSON.
     */
    override fun renderCard(card: Any): Content {
        val json = cipher.encryptRequest(JsonUtil.convertObjectToJson(card))
        val model = BaseRequestModel(json)
        return Content(JsonUtil.convertObjectToJson(model))
    }

    /**
     * Follows the same path as renderCard, but the ciphertext goes into BaseEncDataModel.
     */
    override fun renderPreview(preview: Any): Content {
        val json = cipher.encryptRequest(JsonUtil.convertObjectToJson(preview))
        val model = BaseEncDataModel(json)
        return Content(JsonUtil.convertObjectToJson(model))
    }

    /**
     * Uses cipher.encrypt rather than encryptRequest and wraps the result in BaseEncARMDataModel.
     */
    override fun renderDetails(data: Any): Content {
        val json = cipher.encrypt(JsonUtil.convertObjectToJson(data))
        val model = BaseEncARMDataModel(json)
        return Content(JsonUtil.convertObjectToJson(model))
    }

    /**
     * Returns the bare ciphertext of the value's JSON with no wrapping model.
     */
    override fun formatValue(value: Any): String {
        return cipher.encrypt(JsonUtil.convertObjectToJson(value))
    }

    override fun <T> fromJson(json: String, type : Type): T {
        // The whole input is decrypted first, and only the plaintext is parsed into the requested
        // type.
        return JsonUtil.convertJsonToObject(cipher.decrypt(json), type)
    }

    override fun getLastUpdated(): Long {
        // Returns the config's timeoutMillis, or 0 when the cipher has no config.
        return cipher.getConfig()?.timeoutMillis ?: 0
    }

    override fun getToken(): String? {
        // Returns null when the cipher has no config.
        return cipher.getConfig()?.getName()
    }

    override fun getCardConfig(): ExpiringToken? {
        val token = cipher.getConfig()
        // Logs a decoded prefix followed by the token's string form, then returns the same token.
        Logger.log(decodeString(StringUtil2.lookup("20982"), 49 - AndroidCharacter.getMirror('0').code).intern() + token)
        return token
    }

    override fun setCardConfig(token: ExpiringToken?) {
        // A null token is passed to the cipher unchanged.
        cipher.setConfig(token)
    }

    override fun buildUrl(method: String, authority: String, path: String, body: String?, accessToken: String?): String {
        // Returns the authorization header string built from the message, not a URL.
        return buildAuthenticatedMessage(method, authority, path, body, accessToken).toAuthorizationHeader()
    }

    /**
     * Authority goes to setRequestUrl and path to setRequestQueryUrl, a null body is passed on as
     * is, and the scheme is decoded on every call.
     */
    fun buildAuthenticatedMessage(method: String, authority: String, path: String, body: String?, accessToken: String?): AuthenticatedMessage.Builder {
        val builder = AuthenticatedMessage.Builder()
            .setRequestMethod(method)
            .setRequestUrl(authority)
            .setRequestQueryUrl(path)
            .setRequestBody(body)
            .setScheme(decodeString(StringUtil2.lookup("20983"), 1 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).intern())
        // The cipher adds its own fields only after the request fields and scheme are set.
        cipher.configure(builder)
        // The access token is added only when it is non-null, and only after the cipher has
        // configured the builder.
        accessToken?.also { token ->
            builder.setAccessToken(token)
        }
        // Returns the builder unbuilt; buildUrl turns it into a header with toAuthorizationHeader.
        return builder
    }

    companion object {
        /**
         * Seed used by every decode: XORed with a constant for the permutation, and passed whole
         * to the per-character helper.
         */
        private const val stringKey = 3737372863166305125L

        /**
         * initStatics leaves this as a non-null empty array, which decides which branch buildName
         * takes.
         */
        private var keyBytes: ByteArray? = null

        private var keyLength = 0

        /**
         * Runs once from the companion init block before any decodeString call.
         */
        private fun initStatics() {
            val newArray = ByteArray(0x00)
            keyBytes = newArray
            keyLength = 0xa4 // 164
        }

        init {
            initStatics()
        }

        /**
         * Decodes an obfuscated string; the per-character decoder and the step function
         * are looked up reflectively and cached by id.
         */
        private fun decodeString(encoded: String?, seed: Int): String {
            // A null input is not rejected here; chars is passed on to permute as null.
            val chars = encoded?.toCharArray()
            val permuter = CharPermuter()
            // The permuted array starts with four header chars; the loop begins after them and the
            // result drops them.
            val decoded = CharPermuter.permute(stringKey xor 0x6b51156d169905f2L, chars, seed)
            permuter.index = 4
            while (permuter.index < decoded.size) {
                val index = permuter.index
                // Position counts chars after the header, so index 4 is position 0.
                val position = index - 4
                permuter.position = position
                // Each char is XORed with the header char at index % 4 before the helper maps it;
                // for example, index 6 uses header char 2.
                val value = (decoded[index].code xor decoded[index % 4].code).toLong()
                val cache = ResourceLoader.methodCache
                val marker = StringUtil2.lookup("20981")
                try {
                    // The helper Method is looked up once and cached under a fixed key, so later
                    // chars and later calls skip class loading and reflection.
                    var charMethod = cache[-1509144643]
                    if (charMethod == null) {
                        val owner = ResourceLoader.loadClass(
                            (TextUtils.lastIndexOf(marker, '0', 0) + 35544).toChar(),
                            Color.rgb(0, 0, 0) + 16777263,
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 946
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        // The helper is static and takes three primitive longs: the masked char,
                        // its position and stringKey.
                        charMethod = owner.getMethod(buildName(1, 0, -1), longType, longType, longType)
                        cache[-1509144643] = charMethod
                    }
                    decoded[index] = (charMethod as Method).invoke(null, value, position.toLong(), stringKey) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so an InvocationTargetException surfaces as
                    // the helper's own exception.
                    throw e.cause ?: e
                }
                // Nothing else in the loop changes permuter.index, so the loop ends only if this
                // step call moves it.
                try {
                    var stepMethod = cache[2055012183]
                    if (stepMethod == null) {
                        val owner = ResourceLoader.loadClass(
                            (20159 - (Process.myPid() shr 22)).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 46,
                            1461 - TextUtils.getOffsetBefore(marker, 0)
                        ) as Class<*>
                        stepMethod = owner.getMethod(buildName(0, 0, -1), Any::class.java, Any::class.java)
                        cache[2055012183] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four header chars; a permuted array of size 4 yields an empty string.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a short method name from keyBytes
        private fun buildName(base: Int, length: Short, start: Int): String {
            // With length 0, size is 1, so the loop writes one byte, 120 - base*3, and returns
            // before reading keyBytes; base 1 gives 117 and base 0 gives 120.
            var index = start + 4
            var value = 120 - base * 3
            val bytes = keyBytes
            val size = 1 - length * 2
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            // The start offset is added to the value only when keyBytes is null, which initStatics
            // prevents.
            if (bytes == null) {
                value += index
            }
            while (true) {
                position++
                index++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each further byte adds the keyBytes entry at the next index, starting at
                // start+5, so names longer than one byte need those entries to exist.
                value += bytes!![index]
            }
        }
    }
}

/*
 * Posts a validate-payload request to a path built from the environment configuration, sending an
 * encrypted body and decoding the encrypted reply into a ValidatePayloadResponse. The request
 * headers extend the base service's default headers with one extra entry: its name comes from the
 * companion's decrypt routine, and its value is built by createAuthHeader over the request path.
 * The companion's decrypt rewrites each character after a four-character header by calling two
 * methods that are looked up once by reflection and then kept in ResourceLoader.cache. decodeName
 * builds those methods' names from the companion's byte table.
 */
package com.pelvinex.mobileEnablement.displayCard.payload

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import app.strings.StringUtil2
import java.lang.reflect.Method

class ValidatePayloadService(
    environmentConfig: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(environmentConfig, httpConfiguration) {

    /*
   post validatePayload, will encrypt the request object, and decode the response object
    */
    //TAG: POST call
    suspend fun validatePayload(request: ValidatePayloadRequest): NetworkResult<ValidatePayloadResponse> {
        // The path is built once and used both for the endpoint URL and as the input to
        // createAuthHeader, so both always see the same string.
        val apiProductPath = environmentConfig.apiProductPath
        val externalAppId = environmentConfig.externalAppId
        val path = "/" + apiProductPath + StringUtil2.lookup("17398") + externalAppId + "/validatePayload"
        val endpoint = Endpoint(environmentConfig.baseUrl + path)
        // Each seed comes from a platform timing value shifted right by 16 bits, so only its high
        // bits reach decrypt. intern hands back the pooled instance of each decoded string.
        val headers = defaultHeaders.newBuilder()
                    .add(decrypt(StringUtil2.lookup("17399"), ViewConfiguration.getDoubleTapTimeout() shr 16).intern(),
                        createAuthHeader(decrypt("", ViewConfiguration.getPressedStateDuration() shr 16).intern(), path))
                    .build()
        // The post is typed as BaseEncDataModel through ValidatePayloadTypeToken. Only the decode
        // step below maps that body to the response model.
        val rawResult = dataProvider.post<BaseEncDataModel>(endpoint, headers, encryptBody(request), ValidatePayloadTypeToken().type)
        //TAG: Data Decryption
        val result = rawResult.decode(ValidatePayloadResponse::class.java)
        return result
    }

    companion object ThisINACLASS{
        /**
         * decodeName reads its bytes from this table.
         */
        @JvmField
        val encodedStrings: ByteArray? = ByteArray(0)
        @JvmField
        val stringTableKey: Int = 181
        /**
         * Passed unchanged as the third argument of the per-character method. XORed with a second
         * constant, it also forms the key handed to CharPermuter.prepare.
         */
        private const val STRING_KEY = -4443345216900515332L

        // Builds a reflective method name from the encoded byte table
        private fun decodeName(start: Byte, length: Int, seed: Byte, result: Array<Any?>) {
            // The output is length*2+1 chars. The first char is seed*3+117, and each later one
            // subtracts the next table byte from the running value, reading from index start+5
            // onward. With length 0, as both callers pass, the size is 1, so the loop stores one
            // seed-derived char and returns before reading the table.
            var value = seed * 3 + 117
            val size = length * 2 + 1
            var index = start + 4
            val source = encodedStrings
            val buf = ByteArray(size)
            var i = 0
            if (source == null) {
                value = -size + value
            }
            while (true) {
                val next = i + 1
                buf[i] = value.toByte()
                if (next == size) {
                    // Each byte is read as unsigned (0..255), so negative bytes become chars above
                    // 127 rather than sign-extended values.
                    result[0] = String(CharArray(size) { (buf[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val b = source!![index]
                i = next
                value = -b + value
            }
        }

        // Decodes an obfuscated string; the first four chars of the buffer are a header
        private fun decrypt(input: String?, seed: Int): String {
            // CharPermuter.prepare builds the working buffer from the input chars and the seed.
            // The input may be null. The chars at positions 0 to 3 act as a header, and the
            // returned string is everything from index 4 on after in-place rewriting.
            val chars = input?.toCharArray()
            val state = CharPermuter()
            val buffer = CharPermuter.prepare(STRING_KEY xor 0x6b51156d169905f2L, chars, seed)
            // Starting at 4 skips the header. The loop itself never changes position, so it ends
            // only once the second reflective call, which receives state, has moved position to
            // buffer.size or beyond.
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= buffer.size) {
                    return String(buffer, 4, buffer.size - 4)
                }
                val offset = position - 4
                state.offset = offset
                // Each char is XORed with the header char at position % 4; for example, position 6
                // pairs with buffer[2]. The result, its offset past the header and STRING_KEY are
                // then passed to the first method.
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val cache = ResourceLoader.cache
                val charValue = try {
                    // The lookup runs only while this cache key is empty; every later char reuses
                    // the stored Method.
                    var method = cache[-1509144643]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        // Each comparison chain maps a platform float to 1, 0 or -1, so a zero
                        // result leaves the base constant unchanged in the loadClass arguments.
                        val owner = ResourceLoader.loadClass(
                            (35543 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                            48 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            View.MeasureSpec.getMode(0) + 946
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(-1, 0, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[-1509144643] = method
                    }
                    (method as Method).invoke(null, mixed, offset.toLong(), STRING_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the wrapped cause is
                    // rethrown; a Throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                // The rewritten char is stored before the second call, so that call sees the new
                // value at this position.
                buffer[position] = charValue
                try {
                    var method = cache[2055012183]
                    if (method == null) {
                        val owner = ResourceLoader.loadClass(
                            (20159 - Color.argb(0, 0, 0, 0)).toChar(),
                            46 - View.MeasureSpec.getMode(0),
                            1461 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(-1, 0, 1, name)
                        // This method takes two Object parameters and is given the same state
                        // object for both.
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[2055012183] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

}

/*
 * Sends a provisioning confirmation to the service and returns the typed network result.
 * confirmProvisioning is the public entry and hands the request to postConfirmation. That method
 * builds the endpoint path from the environment configuration and resolves a header name and a
 * user string through StringDecoder and the companion's decrypt. It then signs the path with
 * createAuthHeader, serializes the request with Gson and posts it. The companion holds the
 * character table and key that every decrypt call reads, so the values are shared by all instances
 * of the service.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.apps

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.strings.StringDecoder
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CipherState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisioningRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Sends confirmation requests to the androidConfirmProvisioning endpoint.
 */
class ConfirmProvisioningService(configuration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) : BaseService(configuration, httpConfiguration) {
    /**
     * Subclassing TypeToken captures the generic response type at runtime, so its type can be
     * handed to post for Gson to deserialize the body into ConfirmProvisioningResponse.
     */
    class ConfirmResultType : TypeToken<ConfirmProvisioningResponse>()

    /**
     * Posts the request as JSON to /androidConfirmProvisioning with a signed authorization header.
     */
    private suspend fun postConfirmation(request: ProvisioningRequest): NetworkResult<ConfirmProvisioningResponse> {
        /**
         * The same path string is signed at the createAuthHeader call, so the requested path and
         * the signed path stay identical only while both use this one value.
         */
        val path = "/${environmentConfig.apiProductPath}${StringDecoder.decodeStringSecure("19354")}${environmentConfig.externalAppId}/androidConfirmProvisioning"
        val network = dataProvider

        /**
         * The path always begins with a slash, so a baseUrl that already ends in one would produce
         * a double slash in the URL.
         */
        val endpoint = Endpoint(environmentConfig.baseUrl + path)
        /**
         * In decrypt the first argument is the number of characters returned and the second is the
         * shift subtracted from unpaired or repeated characters.
         */
        val headerName = decrypt(
            Gravity.getAbsoluteGravity(0, 0) + 13,
            ((KeyEvent.getMaxKeyCode() shr 16) + 111).toByte(),
            StringDecoder.decodeStringSecure("19355")
        )
        /**
         * The decoded user string and the path are the two inputs from which the authorization
         * value is built.
         */
        val user: String = decrypt(
            4 - View.combineMeasuredStates(0, 0),
            (TextUtils.lastIndexOf("", '0', 0) + 50).toByte(),
            StringDecoder.decodeStringSecure("19356")
        )
        val auth = this.createAuthHeader(user, path)
        /**
         * The signed value is added under the decoded header name, alongside the default headers.
         */
        val headers = defaultHeaders.newBuilder().add(headerName, auth).build()
        val content = Content(GsonBuilder().disableHtmlEscaping().create().toJson(request))

        /**
         * The typed result from the suspending post call is passed back to the caller without
         * inspection.
         */
        val result = network.post<ConfirmProvisioningResponse>(endpoint, headers, content, ConfirmResultType().type)
        val counter = sequenceIndex + 17
        lastSequence = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The public entry point, which returns whatever postConfirmation produces for the request.
     */
    suspend fun confirmProvisioning(request: ProvisioningRequest): NetworkResult<ConfirmProvisioningResponse> {
        var counter = lastSequence + 71
        sequenceIndex = counter % 128
        val result = postConfirmation(request)
        counter = lastSequence + 113
        sequenceIndex = counter % 128
        if (counter % 2 == 0) {
            val unused = 46 / 0
        }
        return result
    }

    companion object {
		/**
		 * Declared to return RuntimeException but always throws its argument, so throw
		 * rethrow(error) lets any Throwable, checked ones included, leave decrypt unchanged.
		 */
		private fun rethrow(th: Throwable): RuntimeException {
			throw th
		}

		/**
		 * Each entry is mapped through a reflectively loaded method before use. Grid cells are
		 * addressed as row * key + column, so every such index must fall inside this table.
		 */
		private var cipherTable = charArrayOf(
            0xffa9.toChar(), 0xffab.toChar(), 0xff94.toChar(), 0xff86.toChar(),
            0xff97.toChar(), 0xffaa.toChar(), 0xffaf.toChar(), 0xffbd.toChar(),
            0xffa8.toChar(), 0xff88.toChar(), 0xff93.toChar(), 0xffb5.toChar(),
            0xffb3.toChar(), 0xffb2.toChar(), 0xffa6.toChar(), 0xffae.toChar()
        )
        private var lastSequence = 0
        /**
         * This value is converted at runtime into the grid width used as key in decrypt.
         */
        private var cipherKey: Char = 0xca59.toChar()
        private var sequenceIndex = 1
        private var callIndexA = 0

        private var callIndexB = 1

        /**
         * Decodes an obfuscated string: character pairs are substituted through the decoded
         * [cipherTable] grid, then every character is XOR-masked.
         */
        private fun decrypt(length: Int, shift: Byte, encoded: String): String {
            try {
                var counter = callIndexA + 27
                callIndexB = counter % 128
                if (counter % 2 == 0) {
                    val unused = 84 / 0
                }

                // The encoded string must hold at least length characters, or the indexed reads
                // below go out of bounds.
                val input = encoded.toCharArray()
                // The state carries the current pair and its position between this loop and the
                // reflectively invoked methods, which receive it as arguments.
                val state = CipherState()
                var table = cipherTable
				val size = table.size
                // Decoded characters go into a new array, leaving cipherTable untouched, so every
                // call starts from the same source table.
                val decodedTable = CharArray(size)
                for (index in 0 until size) {
                    counter = callIndexB + 17
                    callIndexA = counter % 128
                    val decoded = try {
                        // Reflective lookups are cached by integer key in
                        // ReflectiveLoader.methodCache. The key-computation block below uses this
                        // same key, so whichever lookup runs first stores the method that the
                        // other one then reuses.
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-373963850]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            method = (ReflectiveLoader.loadClass(
                                -1 - TextUtils.lastIndexOf("", '0', 0, 0),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 41506).toChar(),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 49
                            ) as Class<*>).getMethod(StringDecoder.decodeStringSecure("19357"), Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (error: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method, so the
                        // underlying cause is rethrown when present and the error itself
                        // otherwise.
                        val cause = error.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw error
                    }
					decodedTable[index] = decoded
                }
                table = decodedTable

                // key is the grid width. It serves as a modulus when shifting columns, so it must
                // be positive.
                val key = try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-373963850]
                    if (method == null) {
                        val scale = TypedValue.complexToFloat(0)
                        method = (ReflectiveLoader.loadClass(
                            if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1,
                            (41505 - TextUtils.lastIndexOf("", '0')).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 50
                        ) as Class<*>).getMethod("s", Int::class.javaPrimitiveType)
                        cache[-373963850] = method
                    }
                    ((method as Method).invoke(null, cipherKey.code) as Char).code
                } catch (error: Throwable) {
                    val cause = error.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw error
                }

                // With an odd length the last character is outside every pair and is decoded
                // alone. For example, length 13 gives pairedLength 12, output[12] = input[12] -
                // shift, and pairs cover indices 0 to 11.
                val output = CharArray(length)
                val pairedLength: Int
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    output[pairedLength] = (input[pairedLength].code - shift).toChar()
                } else {
                    pairedLength = length
                }

                // Pairs are consumed two characters at a time, and state.index advances by 2 at
                // the end of each iteration.
                if (pairedLength > 1) {
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= pairedLength) {
                            break
                        }

                        counter = callIndexA + 119
                        callIndexB = counter % 128
                        state.first = input[position]
                        state.second = input[position + 1]
                        // A pair of identical characters skips the grid, and each character just
                        // has shift subtracted.
                        if (state.first != state.second) {
                            val column = try {
                                val cache = ReflectiveLoader.methodCache
                                var method = cache[-686980292]
                                if (method == null) {
                                    val intType = Int::class.javaPrimitiveType
                                    method = (ReflectiveLoader.loadClass(
                                        TextUtils.indexOf("", '0', 0) + 1,
                                        (AndroidCharacter.getMirror('0').code + 41458).toChar(),
                                        50 - (ViewConfiguration.getEdgeSlop() shr 16)
                                    ) as Class<*>).getMethod(
                                        StringDecoder.decodeStringSecure("19358"),
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                        Any::class.java
                                    )
                                    cache[-686980292] = method
                                }
                                (method as Method).invoke(null, state, state, key, state, state, key, state, state, key, state, state, key, state) as Int
                            } catch (error: Throwable) {
                                val cause = error.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw error
                            }
							// When the column returned by the reflective call equals the second
							// character's column, the first cell index comes from another
							// reflective call and the second from secondRow * key + secondColumn.
							if (column == state.secondColumn) {
                                val cellIndex = try {
                                    val cache = ReflectiveLoader.methodCache
                                    var method = cache[-524935502]
                                    if (method == null) {
                                        val intType = Int::class.javaPrimitiveType
                                        method = (ReflectiveLoader.loadClass(
                                            ViewConfiguration.getScrollBarSize() shr 8,
                                            (Color.alpha(0) + 41506).toChar(),
                                            KeyEvent.normalizeMetaState(0) + 50
                                        ) as Class<*>).getMethod(
                                            "w",
                                            Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                            intType, intType, Any::class.java, intType, Any::class.java
                                        )
                                        cache[-524935502] = method
                                    }
                                    (method as Method).invoke(null, state, state, key, key, state, state, key, key, state, key, state) as Int
                                } catch (error: Throwable) {
                                    val cause = error.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw error
                                }
                                val secondCell = state.secondRow * key + state.secondColumn
                                val target = state.index
                                output[target] = table[cellIndex]
                                output[target + 1] = table[secondCell]

                                counter = callIndexA + 111
                                callIndexB = counter % 128
                            } else {
                                // Otherwise the pair is mapped either within its shared row or
                                // across the rectangle that its two cells span.
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                val secondColumn = state.secondColumn
                                if (firstRow == secondRow) {
                                    // Each column moves one step left with wraparound. With key 4,
                                    // column 0 becomes (0 + 4 - 1) % 4 = 3, and adding key - 1
                                    // instead of subtracting 1 keeps the result non-negative.
                                    state.firstColumn = (state.firstColumn + key - 1) % key
                                    state.secondColumn = (secondColumn + key - 1) % key
                                    val target = state.index
                                    output[target] = table[firstRow * key + state.firstColumn]
                                    output[target + 1] = table[secondRow * key + state.secondColumn]
                                } else {
                                    // For different rows each character takes the cell in its own
                                    // row at the other character's column.
                                    val target = state.index
                                    output[target] = table[firstRow * key + secondColumn]
                                    output[target + 1] = table[secondRow * key + state.firstColumn]
                                }
                            }
                        } else {
                            output[position] = (state.first.code - shift).toChar()
                            output[position + 1] = (state.second.code - shift).toChar()
                        }

                        state.index += 2
                        counter = callIndexB + 83
                        callIndexA = counter % 128
                    }
                }

                // Every output character, including the odd tail and identical pairs, is finally
                // XORed with 0x359a, and applying the same XOR again restores the value.
                var index = 0
                while (index < length) {
                    output[index] = (output[index].code xor 0x359a).toChar()
                    ++index
                    counter = callIndexB + 63
                    callIndexA = counter % 128
                }
				return String(output)
            }
			catch (error: Throwable) {
				// Any failure, from reflection or from indexing, is passed to the caller through
				// rethrow.
				throw rethrow(error)
			}
        }
    }
}

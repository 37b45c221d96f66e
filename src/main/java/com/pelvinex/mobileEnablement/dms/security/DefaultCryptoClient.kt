package com.pelvinex.mobileEnablement.dms.security

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.keys.Registry
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.dms.model.BaseEncARMDataModel
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.model.SoftwareStatementClaimset
import com.pelvinex.mobileEnablement.dms.model.TenancyContext
import com.pelvinex.mobileEnablement.dms.model.Ueba
import com.pelvinex.mobileEnablement.dms.model.UebaSource
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import app.strings.StringDecoder

import java.lang.reflect.Method

import kotlin.NoWhenBranchMatchedException
import kotlin.collections.emptyMap

private const val DECODE_MASK = -1738296429789489351L

/**
 * Decodes an obfuscated string. The per-character transform and the index step are
 * resolved reflectively and cached in [ResourceLoader.methodCache].
 */
private fun decodeString(encoded: String, key: Int): String {
    val chars = encoded.toCharArray()
    val state = Span()
    state.key = key
    val mixed = LongArray(chars.size)
    state.index = 0
    while (state.index < chars.size) {
        val index = state.index
        val transformed = try {
            var transform = ResourceLoader.methodCache[-157907169]
            if (transform == null) {
                transform = (ResourceLoader.loadClass(Char(40018), 47, 2304) as Class<*>)
                    .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                ResourceLoader.methodCache.put(-157907169, transform)
            }
            (transform as Method).invoke(null, chars[index].code, state, state) as Long
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        mixed[index] = transformed xor (DECODE_MASK xor -0x26678f097a453cL)
        advanceIndex(state)
    }
    val decoded = CharArray(chars.size)
    state.index = 0
    while (state.index < chars.size) {
        val index = state.index
        decoded[index] = mixed[index].toInt().toChar()
        advanceIndex(state)
    }
    return String(decoded)
}

/**
 * Moves [state] on to the next character through the reflectively resolved step method.
 */
private fun advanceIndex(state: Span) {
    try {
        var step = ResourceLoader.methodCache[-1193313705]
        if (step == null) {
            step = (ResourceLoader.loadClass(Char(9456), 47, 94) as Class<*>)
                .getMethod(StringDecoder.decode(""), Any::class.java, Any::class.java)
            ResourceLoader.methodCache.put(-1193313705, step)
        }
        (step as Method).invoke(null, state, state)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Returns the result decrypted into type `T` with the default `cryptoClient`.
 */
inline fun <reified T : Any> NetworkResult<BaseEncDataModel>.decrypt(): NetworkResult<T> {
    return if (this is NetworkResult.Success) {
        NetworkResult.Success(
            statusCode = statusCode,
            headers = headers,
            result = Registry.lookup().fromJson(result.encryptedData, object : TypeToken<T>() {}.type)
        )
    } else if (this is NetworkResult.SuccessEmpty<*>) {
        NetworkResult.SuccessEmpty(
            statusCode = statusCode,
            headers = headers
        )
    } else if (this is NetworkResult.Failure) {
        NetworkResult.Failure(error = error)
    } else {
        throw NoWhenBranchMatchedException()
    }

}

/**
 * Returns the result decrypted into type `T` with the default `cryptoClient`.
 *
 * @param em The class of the decrypted result.
 */
fun <T> NetworkResult<BaseEncDataModel>.decode(em: Class<T>): NetworkResult<T> {
    return when (this) {
        is NetworkResult.Success -> NetworkResult.Success(
            statusCode = statusCode,
            headers = headers,
            result = Registry.lookup().fromJson(result.encryptedData, em)
        )
        is NetworkResult.SuccessEmpty -> NetworkResult.SuccessEmpty(
            statusCode = statusCode,
            headers = headers
        )
        is NetworkResult.Failure -> NetworkResult.Failure(error = error)
    }
}

/**
 * Builds a [Content] body for the cryptoClient attached to the receiver of type [BaseService].
 *
 * @param requestBody The [Any] request body to be encrypted with the `cryptoClient.renderDetails`
 * method and returned as [Content].
 */
fun BaseService.encryptBodyForArm(requestBody: Any): Content {
    return Registry.lookup(environmentConfig.cryptoClientId).renderDetails(requestBody)
}

/**
 * Builds a [Content] body for the cryptoClient attached to the receiver of type [BaseService].
 *
 * @param requestBody The [Any] request body to be encrypted with the `cryptoClient.renderPreview`
 * method and returned as [Content].
 */
fun BaseService.encryptBody(requestBody: Any): Content {
    return Registry.lookup(environmentConfig.cryptoClientId).renderPreview(requestBody)
}

/**
 * Returns a [Content] body encrypted with the default cryptoClient.
 *
 * @param requestBody The [Any] request body to be encrypted with the `cryptoClient.renderCard`
 * method and returned as [Content].
 */
fun BaseService.encryptRequestBody(requestBody: Any): Content {
    return Registry.lookup().renderCard(requestBody)
}

/**
 * Returns a [BaseEncARMDataModel] for the cryptoClient attached to the receiver of type [BaseService].
 *
 * @param requestBody The [Any] request body to be encrypted with the `cryptoClient.formatValue`
 * method and returned as [BaseEncARMDataModel].
 */
fun BaseService.encryptIdentity(requestBody: Any): BaseEncARMDataModel {
    return BaseEncARMDataModel(
        Registry.lookup(environmentConfig.cryptoClientId).formatValue(requestBody)
    )
}

/**
 * Returns the default [Headers] of the receiver of type [BaseService] with the authorization header added.
 *
 * @param method The method to be used in the authorization header (ex: "GET")
 * @param url The URL to be used in the authorization header.
 * @param body Optional request body to be used in the authorization header.
 * @param date Optional date to be used in the authorization header. Defaults to null.
 * @param password Optional password to be used in the authorization header. Defaults to null.
 */
fun BaseService.defaultWithAuthHeaders(
    method: String,
    url: String,
    body: String = StringDecoder.decode(""),
    date: String? = null,
    password: String? = null
): Headers {
    return defaultHeaders
        .newBuilder()
        .add(decodeString("", 63727).intern(), createAuthHeader(method, url, body, date, password))
        .build()
}

/**
 * Returns the default [Headers] of the receiver of type [BaseService] with the authorization header
 * and the headers of the environment's test header interceptor added.
 *
 * @param method The method to be used in the authorization header (ex: "GET")
 * @param url The URL to be used in the authorization header.
 * @param body Optional request body to be used in the authorization header.
 * @param date Optional date to be used in the authorization header. Defaults to null.
 * @param password Optional password to be used in the authorization header. Defaults to null.
 */
fun BaseService.defaultWithAuthHeadersAndEnvTestInterceptor(
    method: String,
    url: String,
    body: String = "",
    date: String? = null,
    password: String? = null
): Headers {
    val authHeaderIntercept = defaultHeaders
        .newBuilder()
        .add(decodeString(StringDecoder.decode(""), 63727).intern(), createAuthHeader(method, url, body, date, password))

    (environmentConfig.testHeaderInterceptor?.invoke() ?: emptyMap())
        .forEach { (name, value) ->
            authHeaderIntercept.add(name, value)
        }

    return authHeaderIntercept.build()
}

/**
 * Generates the authorization header with the cryptoClient attached to the receiver of type [BaseService].
 *
 * @param method The method to be used in the authorization header (ex: "GET")
 * @param url The URL to be used in the authorization header.
 * @param body Optional request body to be used in the authorization header.
 * @param date Optional date to be used in the authorization header. Defaults to null.
 * @param password Optional password to be used in the signature. Defaults to null.
 * @return the authorization header
 */
fun BaseService.createAuthHeader(
    method: String,
    url: String,
    body: String = StringDecoder.decode(""),
    date: String? = null,
    password: String? = null
): String {
    return Registry.lookup(environmentConfig.cryptoClientId).buildUrl(
        method,
        url,
        body,
        date,
        password
    )
}

/**
 * Returns the SoftwareStatementClaimset built from the environment config of the receiver.
 *
 * @param tenancyType Optional tenancy type placed in the [TenancyContext].
 */
fun BaseService.createSoftwareStatementClaimset(tenancyType: String? = null): SoftwareStatementClaimset {
    return SoftwareStatementClaimset(
        tenancyContext = TenancyContext(environmentConfig.productCode, tenancyType, environmentConfig.appId),
        uebas = if (!environmentConfig.isDfpSessionIdNotDefined) {
            listOf(Ueba(UebaSource.THREAT_METRIX, environmentConfig.dfpSessionId))
        } else {
            null
        },
        softwareVersion = environmentConfig.softwareVersion,
        softwareId = environmentConfig.softwareId
    )
}

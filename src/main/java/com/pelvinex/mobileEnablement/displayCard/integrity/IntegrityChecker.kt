/*
 * Runs a device-integrity check in three steps: fetch a nonce from a backend, ask Google Play
 * Integrity for a token bound to that nonce, then send the token to a backend for verification.
 * requestNonce starts the chain, and each stage hands its result to the next through a coroutine
 * launch or a Play task listener, so the steps always run in that order. Network calls run on
 * Dispatchers.IO, while coroutines are launched on the injected dispatcher. Callers learn the
 * outcome only through the ServiceSettings callback: onIntegrityPassed after successful
 * verification, or onIntegrityFailed when a stage reports failure.
 */
package com.pelvinex.mobileEnablement.displayCard.integrity

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse

import com.pelvinex.mobileEnablement.displayCard.session.ClientSession
import com.pelvinex.mobileEnablement.displayCard.session.ServiceSettings
import com.pelvinex.mobileEnablement.displayCard.verification.IntegrityVerifier
import com.pelvinex.mobileEnablement.displayCard.verification.NonceService
import com.pelvinex.mobileEnablement.displayCard.al.AppDeviceInfo
import com.pelvinex.mobileEnablement.displayCard.al.GetNonceRequest
import com.pelvinex.mobileEnablement.displayCard.al.VerifyTokenRequest
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode

import app.strings.StringUtil2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class IntegrityChecker(
    private val context: Context,
    private val environment: EnvironmentConfiguration,
    private val httpConfig: HttpConfiguration,
    val callback: ServiceSettings,
    private val dispatcher: CoroutineDispatcher,
) : ClientSession {

    private val tag = this::class.java.name

    /**
     * Both services are built once from the same environment and HTTP configuration and reused for
     * every check.
     */
    private var nonceService = NonceService(environment, httpConfig)

    private var tokenService = IntegrityVerifier(environment, httpConfig)

    /**
     * Handles a failed Play Integrity task; unlike the network failure paths, it calls
     * onIntegrityFailed without an error argument.
     */
    private fun handleIntegrityError(exception: Exception) {
        Logger.log(tag + StringUtil2.lookup("17560") + exception.message + " ")
        callback.onIntegrityFailed()
    }

    private fun onIntegrityToken(nonce: String, packageName: String, response: IntegrityTokenResponse) {
        Logger.log(" " + tag + StringUtil2.lookup("17562") + response + ".token()")
        // Play task listeners do not run inside a coroutine, so a scope on the injected dispatcher
        // is created here to call the suspending verifyToken.
        val coroutineScope = CoroutineScope(dispatcher)
        coroutineScope.launch {
            verifyToken(response.token(), nonce, packageName)
        }
    }

    @VisibleForTesting
    internal suspend fun verifyToken(token: String, nonce: String, packageName: String) {
        // Sends the token together with the same nonce and package name that were used to request
        // it.
        val tokenRequest = VerifyTokenRequest(token, nonce, packageName)
        val result = withContext(Dispatchers.IO) {
            tokenService.verify(tokenRequest)
        }
        // Outcomes other than Success and Failure are only logged, so neither callback method is
        // called for them.
        when (result) {
            is NetworkResult.Success -> {
                Logger.log(StringUtil2.lookup("17518"))
                callback.onIntegrityPassed()
            }
            is NetworkResult.Failure -> {
                Logger.log("VERIFY TOKEN FAILURE")
                callback.onIntegrityFailed(result.error)
            }
            else -> Logger.log(StringUtil2.lookup("17519"))
        }
    }

    @VisibleForTesting
    internal fun requestIntegrityToken(nonce: String, packageName: String) {
        Logger.log("$tag NONCE $nonce")
        // Only starts the Play request and returns at once; the result arrives later in one of the
        // listeners below.
        val integrityManager = IntegrityManagerFactory.create(context)
        val integrityTokenResponse = integrityManager.requestIntegrityToken(
            IntegrityTokenRequest.builder()
                .setCloudProjectNumber(588155881361L)
                .setNonce(nonce)
                .build(),
        )
        // Only one of these listeners fires, and it determines whether verification runs or the
        // failure callback is called.
        integrityTokenResponse
            .addOnSuccessListener {
                onIntegrityToken(nonce, packageName, it)
            }
            .addOnFailureListener {
                handleIntegrityError(it)
            }
    }

    override fun requestNonce(clientInfo: AppDeviceInfo) {
        val coroutineScope = CoroutineScope(dispatcher)
        coroutineScope.launch {
            // The package name from the client info is carried through to both the token request
            // and the verification request.
            val nonceRequest = GetNonceRequest(clientInfo.appId, clientInfo.packageName, clientInfo.deviceId)
            val result = withContext(Dispatchers.IO) {
                nonceService.fetchNonce(nonceRequest)
            }
            when (result) {
                is NetworkResult.Success -> {
                    val nonce = result.result.nonce
                    Logger.log(StringUtil2.lookup("18594") + nonce)
                    // The nonce returned by the backend is the one embedded in the Play Integrity
                    // request.
                    requestIntegrityToken(nonce, nonceRequest.packageName)
                }
                is NetworkResult.Failure -> {
                    Logger.log("GET NONCE API FAILED WITH ${result.error.getStatusCode()}")
                    callback.onIntegrityFailed(result.error)
                }
                else -> Logger.log(StringUtil2.lookup("18595"))
            }
        }
    }
}

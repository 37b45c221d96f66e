package com.pelvinex.mobileEnablement.module.inAppCore

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.delay

class SuspendCallbacks internal constructor() : InAppSessionController, SessionTimerCallbacks  {
    override suspend fun startInAppSession()
    {
        Analytics.record("")
    }

    override suspend fun stopInAppSession()
    {
        if (InAppCoreInitializer.isActive() || InAppCoreInitializer.isInitializing())
        {
            InAppCoreInitializer.callback.dismiss()
        }
    }

    // Ends the in-app session; a failure to end it is the refresh's failure.
    override suspend fun refreshToken(): Result<*> = runCatching { stopInAppSession() }

    override suspend fun isOnline(): Boolean {
        val manager = ApplicationContextProvider.context.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun getTimerDelay(): Long = InAppSdkManager.listener?.getExpiresAt() ?: 0L

    // Waits for the network, then runs the timer again.
    override suspend fun suspendCheckLoop() {
        while (!isOnline()) {
            delay(ONLINE_CHECK_MILLIS)
        }
        InAppCoreInitializer.startTimer(getTimerDelay())
    }

    // The session can no longer be refreshed: drop it, so that the next initialization starts a new one.
    override suspend fun onSessionInvalid(error: Throwable?) {
        InAppSdkManager.clearMerchantId()
    }

    private companion object {
        const val ONLINE_CHECK_MILLIS = 5000L
    }
}
